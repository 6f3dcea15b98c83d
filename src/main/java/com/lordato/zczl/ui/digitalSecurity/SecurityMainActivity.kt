package com.lordato.zczl.ui.digitalSecurity

import androidx.fragment.app.Fragment
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseTabActivity
import com.lordato.zczl.okhttp.SecRetrofitClient
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.ui.digitalStirring.SecurityMessageFragment
import com.lordato.zczl.ui.fragment.HouseKeeperFragment
import com.lordato.zczl.utils.LocalUtils

/**
 * The safety module's tabs: home, project, work, message and me, with the unread count on the message tab.
 */
class SecurityMainActivity : BaseTabActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_module_main

    override fun initData() {
        switchTab(0)
        notreadcount()
    }

    override fun fragment(tag: String): Fragment = when (tag) {
        // LocalUtils.userType 0 is a driver, who gets his task pages
        "project" -> if (LocalUtils.userType == 0) SecurityProjectDriverFragment() else SecurityProjectFragment()
        "work" -> HouseKeeperFragment(HouseKeeperFragment.SEC)
        "message" -> SecurityMessageFragment()
        "me" -> SecurityMeFragment()
        else -> SecurityHomeFragment()
    }

    fun notreadcount() {
        notreadcount(SecRetrofitClient.getInstance().create(ApiService::class.java).notreadcount(LocalUtils.lwSeSID))
    }
}
