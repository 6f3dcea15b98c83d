package com.lordato.zczl.ui.digitalStirring

import androidx.fragment.app.Fragment
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseTabActivity
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.okhttp.StirRetrofitClient
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.ui.digitalSecurity.StirHomeFragment
import com.lordato.zczl.ui.fragment.HouseKeeperFragment
import com.lordato.zczl.ui.fragment.MeFragment
import com.lordato.zczl.utils.LocalUtils

/**
 * The mixing module's tabs: home, project, work, message and me, with the unread count on the message
 * tab. The module has no "me" page of its own; it shares the portal's session, so the portal's
 * MeFragment serves.
 */
class StirMainActivity : BaseTabActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_module_main

    override fun initData() {
        switchTab(0)
        notreadcount()
    }

    // LocalUtils.userType: a driver (0) gets his task pages, an applicant (1) his requests, everyone
    // else the project page with the pour-task counts.
    override fun fragment(tag: String): Fragment = when (tag) {
        "project" -> when (LocalUtils.userType) {
            0 -> StirProjectDriverFragment()
            1 -> StirProjectApplicantFragment()
            else -> StirProjectFragment()
        }
        "work" -> HouseKeeperFragment(HouseKeeperFragment.STIR)
        "message" -> StirMessageFragment()
        "me" -> MeFragment()
        else -> StirHomeFragment()
    }

    fun notreadcount() {
        notreadcount(StirRetrofitClient.getInstance().create(ApiService::class.java).stirNotReadCount(LocalUtils.getSID()))
    }

    override fun onEvent(event: RxEventEntity) {
        super.onEvent(event)
        // the unread total StirHomeFragment counted
        if (event.tpye == ConstantOther.RX_CHANGE_MAIN_RED) (event.`object` as? Int)?.let { showUnread(it) }
    }
}
