package com.lordato.zczl

import androidx.fragment.app.Fragment
import com.lordato.zczl.base.BaseTabActivity
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.ui.fragment.HomeFragment
import com.lordato.zczl.ui.fragment.MeFragment
import com.lordato.zczl.ui.fragment.MessageFragment
import com.lordato.zczl.ui.fragment.ProjectApplicantFragment
import com.lordato.zczl.ui.fragment.ProjectDriverFragment
import com.lordato.zczl.ui.fragment.ProjectFragment
import com.lordato.zczl.ui.fragment.ProjectManagerFragment
import com.lordato.zczl.ui.fragment.WorkFragment
import com.lordato.zczl.utils.LocalUtils

/**
 * The portal's tabs: home 0, project 1, work 2, message 3, me 4. The Int extra "first_param" picks
 * the tab it opens on.
 */
class MainActivity : BaseTabActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun initData() {
        switchTab(intent.getIntExtra(ConstantOther.FIRST_PARAM, 0))
    }

    /**
     * LocalUtils.userType: 0 driver, 1 applicant (fbs), 4 manager; 2 (zz) and 3 (other) get the
     * general page, which picks an applicant or driver page per task.
     */
    override fun fragment(tag: String): Fragment = when (tag) {
        "project" -> when (LocalUtils.userType) {
            0 -> ProjectDriverFragment()
            1 -> ProjectApplicantFragment()
            4 -> ProjectManagerFragment()
            else -> ProjectFragment()
        }
        "work" -> WorkFragment()
        "message" -> MessageFragment()
        "me" -> MeFragment()
        else -> HomeFragment()
    }
}
