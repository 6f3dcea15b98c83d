package com.lordato.zczl.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.text.Html
import android.widget.TextView
import com.lordato.zczl.R
import com.lordato.zczl.utils.GlideUtils
import java.lang.ref.WeakReference

/**
 * 解析图片的标签，转成为实际的图
 */
class MyImageGetter(context: Context, textView: TextView?) : Html.ImageGetter {

    /**
     * Holds the application context, so pending load tasks do not keep an Activity reachable
     * through this getter.
     */
    var mContext: Context = context.applicationContext
    /**
     * Held weakly so a pending download does not keep the TextView alive; if the reference has
     * been cleared, the refresh is skipped.
     */
    var mTextViewReference: WeakReference<TextView?> = WeakReference(textView)

    /**
     * Placeholder that is handed back to Html at once. draw paints whatever inner drawable it
     * currently holds, so replacing that field changes the image shown.
     */
    inner class URLDrawable(context: Context) : BitmapDrawable() {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            if (drawable != null) {
                drawable!!.draw(canvas)
            }
        }

        // Starts as a 100x100 box showing the default icon until a loaded image replaces it.
        init {
            val rect: Rect = Rect(0, 0, 100, 100)
            bounds = rect

            drawable = context.resources.getDrawable(R.mipmap.icon_default05)
            if (drawable != null) {
                drawable!!.bounds = rect
            }
        }
    }

    /**
     * Called for each image tag. It returns immediately and loads in the background, so the text
     * renders before the images arrive.
     */
    override fun getDrawable(url: String): Drawable {
        val urlDrawable: URLDrawable = URLDrawable(mContext)
        val task: ImageGetterAsyncTask = ImageGetterAsyncTask(url, urlDrawable)
        task.execute()
        return urlDrawable
    }

    inner class ImageGetterAsyncTask(url: String, drawable: URLDrawable?) :
        AsyncTask<String?, Void?, Drawable?>() {

        var mURLDrawableReference: WeakReference<URLDrawable> = WeakReference(drawable)
        var mUrl: String = url

        override fun doInBackground(vararg params: String?): Drawable? {

            var drawable: Drawable? = null

            val bitmap = GlideUtils.getInstance().url2bitmap(mContext, mUrl)

            if (bitmap != null) {
                drawable = BitmapDrawable(mContext.resources, bitmap)
                // The bounds match the bitmap's pixel size. For example, a 640x360 bitmap gives
                // Rect(0, 0, 640, 360) on both the loaded drawable and the placeholder wrapper, so
                // the relayout reserves that space.
                val rect: Rect = Rect(0, 0, bitmap.width, bitmap.height)

                if (mURLDrawableReference.get() != null) {
                    mURLDrawableReference.get()!!.bounds = rect
                }
                drawable.bounds = rect
            }

            return drawable
        }

        /**
         * Runs on the main thread; a null result leaves the default icon in place.
         */
        override fun onPostExecute(result: Drawable?) {
            if (result != null) {
                if (mURLDrawableReference.get() != null) {
                    mURLDrawableReference.get()!!.drawable = result
                }
                // Re-setting the text makes the TextView lay out again with the loaded image
                if (mTextViewReference.get() != null) {
                    mTextViewReference.get()!!.text = mTextViewReference.get()!!.text
                }
            }
        }
    }
}
