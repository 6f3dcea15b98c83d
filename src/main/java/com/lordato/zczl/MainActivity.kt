package com.lordato.zczl

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.bus.RxSubscriptions
import com.lordato.zczl.ui.fragment.HomeFragment
import com.lordato.zczl.ui.fragment.MeFragment
import com.lordato.zczl.ui.fragment.MessageFragment
import com.lordato.zczl.ui.fragment.ProjectApplicantFragment
import com.lordato.zczl.ui.fragment.ProjectDriverFragment
import com.lordato.zczl.ui.fragment.ProjectFragment
import com.lordato.zczl.ui.fragment.ProjectManagerFragment
import com.lordato.zczl.ui.fragment.WorkFragment
import com.lordato.zczl.utils.LocalUtils
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The portal's tabs: home 0, project 1, work 2, message 3, me 4. The Int extra "first_param" picks
 * the tab it opens on. A tab's fragment is made on its first show and kept under its tag.
 */
class MainActivity : BaseActivity() {
    private var disposable: Disposable? = null
    private val tags = arrayOf("home", "project", "work", "message", "me")
    private val tabs by lazy { listOf(tabHome, tabProject, tabWork, tabMessage, tabMe) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragments pad their own status bar, so the default bar is skipped.
        isShowBar = false
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun initImmersionBar() {
        transStatusBar(this, true)
    }

    override fun initView() {
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { switchTab(index) } }
        registerRxBus()
    }

    override fun initData() {
        switchTab(intent.getIntExtra(ConstantOther.FIRST_PARAM, 0))
    }

    private fun switchTab(index: Int) {
        val tab = if (index in tabs.indices) index else 0
        tabs.forEachIndexed { i, view ->
            view.setTextColor(ContextCompat.getColor(this, if (i == tab) R.color.c_3D6BC4 else R.color.c_81858F))
        }
        val fragment = supportFragmentManager.findFragmentByTag(tags[tab]) ?: when (tab) {
            1 -> projectFragment()
            2 -> WorkFragment()
            3 -> MessageFragment()
            4 -> MeFragment()
            else -> HomeFragment()
        }
        showFragment(fragment, tags[tab], R.id.container)
    }

    /**
     * LocalUtils.userType: 0 driver, 1 applicant (fbs), 4 manager; 2 (zz) and 3 (other) get the
     * general page, which picks an applicant or driver page per task.
     */
    private fun projectFragment(): Fragment = when (LocalUtils.userType) {
        0 -> ProjectDriverFragment()
        1 -> ProjectApplicantFragment()
        4 -> ProjectManagerFragment()
        else -> ProjectFragment()
    }

    private fun registerRxBus() {
        disposable = RxBus.getDefault().toObservable(RxEventEntity::class.java).subscribe {
            when (it.tpye) {
                ConstantOther.RX_SWITCH_WORK -> switchTab(2)
                ConstantOther.RX_SWITCH_PROJECT -> {
                    // The project changed: the old page goes at once (state loss allowed, as this
                    // may arrive while another screen is on top), and a new one is shown.
                    supportFragmentManager.findFragmentByTag(tags[1])?.let { old ->
                        supportFragmentManager.beginTransaction().remove(old).commitNowAllowingStateLoss()
                    }
                    switchTab(1)
                }
                ConstantOther.RX_SWITCH_MESSAGE -> switchTab(3)
            }
        }
        RxSubscriptions.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxSubscriptions.remove(disposable)
    }
}
