/*
 * Shows a titled page with a back button and the installed app's version name, which AppUtils
 * reads and the txt_about_version string formats.
 */
package com.lordato.zczl.ui.activity

import com.blankj.utilcode.util.AppUtils
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseActivity
import kotlinx.android.synthetic.main.activity_about.*

/**
 * The app's name and version.
 */
class AboutActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_about

    override fun initImmersionBar() {

    }

    override fun initView() {
        tvTitle.text = getString(R.string.txt_about)
        imgBack.setOnClickListener {
            finish()
        }
        tvVersion.text = getString(R.string.txt_about_version, AppUtils.getAppVersionName())
    }

    override fun initData() {

    }
}
