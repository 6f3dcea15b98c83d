/*
 * Shows one image full screen: Glide loads it from the "url" intent extra into a zoomable
 * PhotoView, and tapping the image closes the activity.
 */
package com.lordato.zczl.ui.digitalStirring

import android.os.Bundle
import com.bumptech.glide.Glide
import com.luck.picture.lib.photoview.PhotoView
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.utils.StatusBarUtils

class ViewBigImageActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        isShowBar = false
        super.onCreate(savedInstanceState)
        StatusBarUtils.with(this)
            .init()
    }

    override fun initImmersionBar() {
        setImmersionBar(R.color.black, true)
    }

    override fun initData() {
        val url = this.intent.getStringExtra("url")
        // If the load fails, bg_default_image is shown instead.
        Glide.with(this).load(url).error(R.drawable.bg_default_image).into(findViewById<PhotoView>(R.id.iv_big_image))
        findViewById<PhotoView>(R.id.iv_big_image).setOnClickListener {
            finish()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_view_big_image
    }

    override fun initView() {
    }
}
