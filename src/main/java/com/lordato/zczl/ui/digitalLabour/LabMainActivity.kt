package com.lordato.zczl.ui.digitalLabour

import androidx.fragment.app.Fragment
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseTabActivity
import com.lordato.zczl.okhttp.LwRetrofitClient
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import kotlinx.android.synthetic.main.activity_module_main.*

/**
 * The labour module's tabs: home 0, project 1, message 2, me 3, with the unread count on the message tab.
 */
class LabMainActivity : BaseTabActivity() {
    override val tags = arrayOf("lab_home", "lab_project", "lab_message", "lab_me")
    override val tabs by lazy { listOf(tabHome, tabProject, tabMessage, tabMe) }
    override val messageTab = 2

    override fun getLayoutResId(): Int = R.layout.activity_module_main

    override fun initData() {
        switchTab(0)
        notreadcount()
    }

    override fun fragment(tab: Int): Fragment = when (tab) {
        // LocalUtils.userType 0 is a driver, who gets his task pages
        1 -> if (LocalUtils.userType == 0) LabProjectDriverFragment() else LabProjectFragment()
        2 -> LabMessageFragment()
        3 -> LabMeFragment()
        else -> LabHomeFragment()
    }

    fun notreadcount() {
        notreadcount(LwRetrofitClient.getInstance().create(ApiService::class.java).notreadcount(LocalUtils.lwSeSID))
    }
}
