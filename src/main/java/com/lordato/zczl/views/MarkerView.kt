/*
 * Builds a map-marker view from the view_amap_marker layout, holding a title text and an image.
 * All three constructors lead into the three-argument one, which inflates the layout and finds
 * both child views once. setData and setSecData then fill them and differ only in the fallback
 * icon they give GlideUtils. The callback gets 0 after the fallback icon is set and 1 after a
 * delivered drawable is shown.
 */
package com.lordato.zczl.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.lordato.zczl.R
import com.lordato.zczl.utils.GlideUtils

class MarkerView : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ){
        mContext = context
        initView()
    }

    /**
     * These null initializers run before the constructor body, so the references that initView
     * assigns are kept.
     */
    private var tv: AppCompatTextView? = null
    private var img: AppCompatImageView? = null

    private lateinit var mContext: Context

    private fun initView() {
        // Inflates into this view itself, so the layout's children become children of this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.view_amap_marker, this)
        tv = findViewById(R.id.tv)
        img = findViewById(R.id.img)
    }

    fun setData(url: String?, title: String?,callback:(Int)->Unit) {
        tv?.text = title

        // img!! throws if the inflated layout has no R.id.img view.
        GlideUtils.getInstance().picShowListener(mContext, url, R.mipmap.icon_car_default,
            R.mipmap.icon_car_default, img!!, {
                img?.setImageResource(R.mipmap.icon_car_default)
                callback(0)
            }, {
                img?.setImageDrawable(it)
                callback(1)
            })
    }

    fun setSecData(url: String?, title: String?,callback:(Int)->Unit) {
        tv?.text = title
        GlideUtils.getInstance().picShowListener(mContext, url, R.mipmap.icon_my_head_default,
            R.mipmap.icon_my_head_default, img!!, {
                img?.setImageResource(R.mipmap.icon_my_head_default)
                callback(0)
            }, {
                img?.setImageDrawable(it)
                callback(1)
            })
    }
}
