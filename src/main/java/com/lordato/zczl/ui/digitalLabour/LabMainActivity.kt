package com.lordato.zczl.ui.digitalLabour

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.bus.RxSubscriptions
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.LwRetrofitClient
import com.lordato.zczl.okhttp.response.NotreadcountResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_lab_main.*

/**
 * The labour module's tabs: home 0, project 1, message 2, me 3, with the unread count on the
 * message tab.
 */
class LabMainActivity : BaseActivity() {
    private var disposable: Disposable? = null
    private val tags = arrayOf("lab_home", "lab_project", "lab_message", "lab_me")
    private val tabs by lazy { listOf(tabHome, tabProject, tabMessage, tabMe) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragments pad their own status bar, so the default bar is skipped.
        isShowBar = false
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutResId(): Int = R.layout.activity_lab_main

    override fun initImmersionBar() {
        transStatusBar(this, true)
    }

    override fun initView() {
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { switchTab(index) } }
        registerRxBus()
    }

    override fun initData() {
        switchTab(0)
        notreadcount()
    }

    private fun switchTab(tab: Int) {
        tabs.forEachIndexed { i, view ->
            view.setTextColor(ContextCompat.getColor(this, if (i == tab) R.color.c_3D6BC4 else R.color.c_81858F))
        }
        val fragment = supportFragmentManager.findFragmentByTag(tags[tab]) ?: when (tab) {
            1 -> projectFragment()
            2 -> LabMessageFragment()
            3 -> LabMeFragment()
            else -> LabHomeFragment()
        }
        showFragment(fragment, tags[tab], R.id.container)
    }

    // A driver (LocalUtils.userType 0) gets his task pages; everyone else the project page.
    private fun projectFragment(): Fragment =
        if (LocalUtils.userType == 0) LabProjectDriverFragment() else LabProjectFragment()

    /**
     * Asks the labour backend for the unread counts and shows their sum on the message tab.
     */
    fun notreadcount() {
        LwRetrofitClient.getInstance().create(ApiService::class.java)
            .notreadcount(LocalUtils.lwSeSID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<NotreadcountResponse>(lifecycle) {
                override fun onSuccess(t: NotreadcountResponse?) {
                    super.onSuccess(t)
                    showUnread(t?.sumOf { it.count } ?: 0)
                }
            })
    }

    private fun showUnread(count: Int) {
        tabMessageCount.text = if (count > 99) "99+" else count.toString()
        tabMessageCount.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    private fun registerRxBus() {
        // Code 3 (the home page's "all" tile) has no tab here: this module has no work tab.
        disposable = RxBus.getDefault().toObservable(RxEventEntity::class.java).subscribe {
            when (it.tpye) {
                ConstantOther.RX_SWITCH_PROJECT -> {
                    // The project changed: the old page goes at once (state loss allowed, as this
                    // arrives while the change screen is on top), and a new one is shown.
                    supportFragmentManager.findFragmentByTag(tags[1])?.let { old ->
                        supportFragmentManager.beginTransaction().remove(old).commitNowAllowingStateLoss()
                    }
                    switchTab(1)
                }
                ConstantOther.RX_SWITCH_MESSAGE -> switchTab(2)
            }
        }
        RxSubscriptions.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxSubscriptions.remove(disposable)
    }
}
