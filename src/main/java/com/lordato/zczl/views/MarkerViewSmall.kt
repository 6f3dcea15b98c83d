/*
 * Builds an image-only map-marker view from view_amap_marker_small, with the same constructor
 * chain and loading flow as the titled marker. setData and setSecData differ only in the fallback
 * icon, either the car icon or the default head icon. The callback gets 0 after the fallback is
 * set and 1 after a delivered drawable is shown.
 */
package com.lordato.zczl.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.lordato.zczl.R
import com.lordato.zczl.utils.GlideUtils

class MarkerViewSmall : LinearLayout {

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
     * Assigned in initView; its null initializer runs before the constructor body, so it is not
     * reset afterwards.
     */
    private var img: AppCompatImageView? = null

    private lateinit var mContext: Context

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_amap_marker_small, this)
        img = findViewById(R.id.img)
    }

    fun setData(url: String?,callback:(Int)->Unit) {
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

    fun setSecData(url: String?,callback:(Int)->Unit) {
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
