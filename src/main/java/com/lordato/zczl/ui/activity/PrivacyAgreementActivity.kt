/*
 * Shows the privacy and user agreement screen with two links, each of which opens
 * ProtocolActivity. Each link passes a "title" and a "url" extra, which ProtocolActivity reads to
 * fill its title bar and load the page. tv1 takes its address from UrlRequest.getUserAagreement(),
 * and tv2 takes its address from UrlRequest.getPrivacy().
 */
package com.lordato.zczl.ui.activity

import android.content.Intent
import android.view.View
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.okhttp.UrlRequest
import kotlinx.android.synthetic.main.activity_privacy_agreement.*

class PrivacyAgreementActivity : BaseActivity() {
    override fun initImmersionBar() {
        setImmersionBar(R.color.white, true)
    }

    override fun getLayoutResId() = R.layout.activity_privacy_agreement

    override fun initView() {
        tvTitle.text = getString(R.string.txt_privacy_user_agreement)
        imgMore.visibility = View.GONE
        imgBack.setOnClickListener { finish() }
        cltBg.setBackgroundResource(R.color.white)
        tv1.setOnClickListener {
            // The extra keys must match what ProtocolActivity reads, and it asserts "url"
            // non-null, so a null URL here would crash it.
            startActivity(Intent(this, ProtocolActivity::class.java).apply {
                putExtra("title", getString(R.string.txt_user_agreement1))
                putExtra("url", UrlRequest.getUserAagreement())
            })
        }
        tv2.setOnClickListener {
            startActivity(Intent(this, ProtocolActivity::class.java).apply {
                putExtra("title", getString(R.string.txt_privacy_agreement1))
                putExtra("url", UrlRequest.getPrivacy())
            })
        }
    }

    override fun initData() {
    }

}
