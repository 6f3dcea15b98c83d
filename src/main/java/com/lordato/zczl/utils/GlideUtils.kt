/*
 * Loads images into ImageViews through Glide, using one shared, lazily created instance. Most
 * public loaders first return early for a null context or a finishing or destroyed Activity. They
 * then build RequestOptions, mostly from getRequestOptions, which adds the placeholder, the error
 * drawable and full disk caching, and start the Glide request. downloadPicOrShow also keeps its
 * own copy of each image under FileUtils.getSDCachePath, so FileUtils.init must have run first.
 * url2bitmap does not use Glide; it reads a URL over a plain HttpURLConnection.
 */
package com.lordato.zczl.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.widget.ImageView

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import com.blankj.utilcode.util.EncryptUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import java.io.BufferedInputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlin.LazyThreadSafetyMode

/**
 * Instances keep no fields, so getInstance() and a new instance behave the same.
 */
class GlideUtils {

    /**
     * 加载本地图片
     *
     * @param mContext
     * @param url
     * @param placeholder
     * @param error
     * @param imageView
     */
    fun picShow(
        mContext: Context?,
        url: Int?,
        placeholder: Int,
        error: Int,
        imageView: ImageView
    ) {
        // Glide.with throws for a destroyed Activity. isDestroyed only exists from API 17, which
        // is why the version is checked before it is called.
        if (mContext == null || mContext is Activity && mContext.isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mContext is Activity && mContext.isDestroyed) {
            return
        }
        // centerInside scales a large image down to fit the view and never crops it.
        val options =
            getRequestOptions(placeholder, error).centerInside()
        // Here url is a resource id, so this overload shows bundled drawables.
        Glide.with(mContext).asDrawable().load(url).apply(options)
            .into(imageView)
    }

    /**
     * 图片显示优化
     *
     * @param context
     * @param imageView
     */
    fun picShow(
        context: Context?, url: String?, placeholder: Int, error: Int,
        imageView: ImageView
    ) {
        // Shadows the parameter so that an empty value can be replaced below.
        var url: String? = url
        if (context == null || context is Activity && context.isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context is Activity && context.isDestroyed) {
            return
        }
        // An empty or null url is swapped for the fixed string "w". Without this, display would
        // return early on an empty url and the request, with its placeholder and error drawables,
        // would never reach Glide.
        if (TextUtils.isEmpty(url)) {
            url = "w"
        }
        // fitCenter scales the whole image to fit inside the view and keeps its aspect ratio.
        val options = getRequestOptions(placeholder, error)
            .fitCenter()
        display(context, url, imageView, options)
    }

    /**
     * 获取加载结果回调
     *
     * @param context
     * @param url
     * @param placeholder
     * @param error
     * @param imageView
     * @param onFailed
     * @param onReady
     */
    fun picShowListener(
        context: Context?, url: String?, placeholder: Int, error: Int,
        imageView: ImageView, onFailed: () -> Unit, onReady: (Drawable) -> Unit
    ) {
        var url: String? = url
        if (context == null || context is Activity && context.isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context is Activity && context.isDestroyed) {
            return
        }
        if (TextUtils.isEmpty(url)) {
            url = "w"
        }
        // centerCrop fills the view and cuts off whatever overflows, unlike the fitCenter used by
        // picShow.
        val options = getRequestOptions(placeholder, error)
            .centerCrop()
        Glide.with(context).asDrawable().load(url).apply(options)
            .listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>?, isFirstResource: Boolean
                ): Boolean {
                    onFailed.invoke()
                    // Returning false lets Glide still put the error drawable into the view;
                    // onFailed only observes the failure, without its cause.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?, model: Any?, target: Target<Drawable?>?,
                    dataSource: DataSource?, isFirstResource: Boolean
                ): Boolean {
                    onReady.invoke(resource!!)
                    // False keeps Glide's normal handling, so the drawable is still set on
                    // imageView after onReady runs.
                    return false
                }
            }).into(imageView)
    }

    /**
     * 图片显示下载之后本地的文件。
     *
     * @param mContext
     * @param url
     * @param placeholder
     * @param error
     * @param imageView
     */
    fun downloadPicOrShow(
        mContext: Context?, url: String, placeholder: Int,
        error: Int, imageView: ImageView
    ) {
        var url = url
        if (mContext == null || mContext is Activity && mContext.isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mContext is Activity && mContext.isDestroyed) {
            return
        }
        if (TextUtils.isEmpty(url)) {
            url = "w"
        }
        val options = getRequestOptions(placeholder, error)
            .centerCrop()
        // The same URL always gives the same file name, the 32-character MD5 hex of the URL plus
        // ".jpeg", so a later call can find the saved copy.
        val pictureName = EncryptUtils.encryptMD5ToString(url) + ".jpeg"
        val file = File(FileUtils.getSDCachePath(), pictureName)
        // Only a file that already exists is shown from disk, using the centerCrop options built
        // above.
        if (com.blankj.utilcode.util.FileUtils.isFileExists(file)) {
            Glide.with(mContext).load(file.absoluteFile).apply(options).into(
                imageView
            )
        } else {
            val finalUrl = url
            // downloadOnly(50, 50).get() blocks until Glide has the file, so it runs on its own
            // thread. The copy it saves is only used by a later call.
            val newThread: Thread = object : Thread() {
                override fun run() {
                    try {
                        val file_catch =
                            Glide.with(mContext).load(finalUrl).downloadOnly(50, 50).get()
                        // Copies the file out of Glide's cache to the path checked above, so the
                        // cached image and the FileUtils cache directory stay separate.
                        com.blankj.utilcode.util.FileUtils.copy(file_catch.absolutePath, file.absolutePath)
                    } catch (e: Exception) {
                        // A failed download or copy is only printed. No file is left, so the next
                        // call downloads again.
                        e.printStackTrace()
                    }
                }
            }
            newThread.start()
            // While the download runs, this call shows the image from the network through picShow.
            // That path uses fitCenter, not the centerCrop options above.
            picShow(mContext, url, placeholder, error, imageView)
        }
    }

    /**
     * 毛玻璃显示图
     *
     * @param context
     * @param url
     * @param error
     * @param imageView
     */
    fun picVagueShow(
        context: Context?,
        url: String,
        placeholder: Int,
        error: Int,
        imageView: ImageView
    ) {
        if (context == null || context is Activity && context.isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context is Activity && context.isDestroyed) {
            return
        }
        val realUrl = if (TextUtils.isEmpty(url)) "w" else url
        // BlurTransformation(25, 4) blurs with radius 25 after downsampling the bitmap by a factor
        // of 4. DiskCacheStrategy.ALL lets the blurred result be reused from disk.
        Glide.with(context)
            .load(realUrl)
            .centerCrop()
            .apply(
                RequestOptions.bitmapTransform(BlurTransformation(25, 4))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            )
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }

    /**
     * 设置加载链接
     * @param mContext
     * @param url
     * @param imageView
     * @param sharedOptions
     */
    private fun display(
        mContext: Context?, url: String?, imageView: ImageView,
        sharedOptions: RequestOptions
    ) {
        // Checked again so that display is safe whatever the caller has already checked.
        if (mContext == null || mContext is Activity && mContext.isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mContext is Activity && mContext.isDestroyed) {
            return
        }
        // An empty url returns before Glide is called, so not even the placeholder is set.
        if (TextUtils.isEmpty(url)) {
            return
        }
        Glide.with(mContext).asDrawable().load(url).apply(sharedOptions)
            .into(imageView)
    }

    /**
     * 统一图片默认加载图和缓存策略
     * @param placeholder
     * @param error
     * @return
     */
    private fun getRequestOptions(placeholder: Int, error: Int): RequestOptions {
        // Shared defaults: DiskCacheStrategy.ALL caches both the original data and the transformed
        // resource.
        return RequestOptions().placeholder(placeholder).error(error)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    /**
     * gif显示
     * @param mContext
     * @param url
     * @param imageView
     */
    fun gifShowOnce(
        mContext: Context?,
        url: Int?,
        imageView: ImageView,
        callback: () -> Unit
    ) {
        // Plays the GIF once and then calls callback when the animation ends.
        gifShow(mContext, url, imageView, false, callback)
    }

    fun gifShowOnce(
        mContext: Context?,
        url: Int?,
        imageView: ImageView
    ) {
        // Plays the GIF once with no callback.
        gifShow(mContext, url, imageView, false,null)
    }

    fun gifShow(mContext: Context?, url: Int?, imageView: ImageView) {
        // Loops the GIF with no end callback.
        gifShow(mContext, url, imageView, true,null)
    }

    fun gifShow(
        mContext: Context?, url: Int?, imageView: ImageView, isRepeat: Boolean,
        callback: (() -> Unit)?
    ) {
        if (mContext == null || mContext is Activity && mContext.isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mContext is Activity && mContext.isDestroyed) {
            return
        }
        Glide.with(mContext).asGif().load(url)
            .listener(object : RequestListener<GifDrawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GifDrawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: GifDrawable?, model: Any?, target: Target<GifDrawable?>?,
                    dataSource: DataSource?, isFirstResource: Boolean
                ): Boolean {
                    // With a loop count of 1 the animation ends after a single pass, which is what
                    // lets onAnimationEnd fire.
                    if (!isRepeat && resource != null) {
                        resource.setLoopCount(1)
                    }
                    // The callback runs when the animation ends; when callback is null, nothing
                    // happens.
                    resource?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable?) {
                            callback?.invoke()
                        }

                        override fun onAnimationStart(drawable: Drawable?) {
                        }
                    })
                    // Returning false lets Glide set the GifDrawable on imageView and start it.
                    return false
                }
            }).into(imageView)
    }

    /**
     * 图片圆角
     * @param context
     * @param url
     * @param placeholder
     * @param error
     * @param imageView
     */
    fun picShowCircular(
        context: Context?, url: String, placeholder: Int,
        error: Int, imageView: ImageView
    ) {
        // Unlike the other loaders, this method does not check the Activity state. An empty url
        // returns before any placeholder is shown.
        if (TextUtils.isEmpty(url)) {
            return
        }
        if (context == null) {
            return
        }
        val options = RequestOptions()
            .placeholder(placeholder)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(RoundedCorners(20))
            .error(error)
        Glide.with(context).asDrawable().load(url).apply(options).into(imageView)
    }

    /**
     * url 转成bitmap
     * @param mContext
     * @param url
     * @return
     */
    fun url2bitmap(mContext: Context?, url: String?): Bitmap? {
        var bitmap: Bitmap? = null
        // A null context returns null before any connection is opened.
        if (mContext == null) {
            return null
        }
        var conn: HttpURLConnection? = null
        try {
            // A null or malformed url throws here; the catch handles it and the method returns
            // null.
            val u = URL(url)
            conn = u.openConnection() as HttpURLConnection
            conn.connect()
            val input = conn.inputStream
            val bis = BufferedInputStream(input)
            // decodeStream returns null when the response cannot be decoded as an image.
            bitmap = BitmapFactory.decodeStream(bis)
            bis.close()
            input.close() // close() 方法也可以直接关闭输入流
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // disconnect runs in finally, so the connection is released on both success and
            // failure.
            conn?.disconnect()
        }
        return bitmap
    }

    companion object {
        /**
         * SYNCHRONIZED makes threads calling getInstance() at the same time all get the same
         * single instance.
         */
        private val singleton: GlideUtils by lazy (mode = LazyThreadSafetyMode.SYNCHRONIZED){
            GlideUtils();
        }

        @JvmStatic
        fun getInstance() = singleton

    }
}
