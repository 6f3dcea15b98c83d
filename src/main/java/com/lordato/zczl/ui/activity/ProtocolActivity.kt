/*
 * Shows a web page whose title comes from the "title" extra and whose address comes from the "url"
 * extra. WebViewManager loads that address into the layout's webView.
 */
package com.lordato.zczl.ui.activity

import android.view.View
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.manager.WebViewManager
import kotlinx.android.synthetic.main.activity_protocol.*

class ProtocolActivity : BaseActivity() {
    override fun initImmersionBar() {
    }

    override fun getLayoutResId() = R.layout.activity_protocol

    override fun initView() {
        tvTitle.text = intent.getStringExtra("title")
        imgMore.visibility = View.GONE
        imgBack.setOnClickListener { finish() }
        // The three callbacks are left empty, so this screen does nothing in response to them. A
        // missing "url" extra throws here.
        WebViewManager.getInstance().webConfiguration(this, findViewById(R.id.webView),  intent.getStringExtra("url")!!, {

        }, {

        }, {

        })
    }

    override fun initData() {
    }
}
