package com.lordato.zczl.base

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lordato.zczl.R
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.bus.RxSubscriptions
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.response.BaseResponse
import com.lordato.zczl.okhttp.response.NotreadcountResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * A screen of tabs, home 0 and project 1 first: each tab's fragment is made on its first show and kept
 * under its tag. The codes the fragments post switch tabs (RX_SWITCH_WORK, RX_SWITCH_MESSAGE) or rebuild
 * the project tab (RX_SWITCH_PROJECT).
 */
abstract class BaseTabActivity : BaseActivity() {
    private var disposable: Disposable? = null

    protected abstract val tags: Array<String>
    protected abstract val tabs: List<TextView>
    protected abstract val messageTab: Int
    /** -1 where there is no work tab. */
    protected open val workTab = -1

    protected abstract fun fragment(tab: Int): Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragments pad their own status bar, so the default bar is skipped.
        isShowBar = false
        super.onCreate(savedInstanceState)
    }

    override fun initImmersionBar() {
        transStatusBar(this, true)
    }

    override fun initView() {
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { switchTab(index) } }
        disposable = RxBus.getDefault().toObservable(RxEventEntity::class.java).subscribe { onEvent(it) }
        RxSubscriptions.add(disposable)
    }

    protected fun switchTab(index: Int) {
        val tab = if (index in tabs.indices) index else 0
        tabs.forEachIndexed { i, view ->
            view.setTextColor(ContextCompat.getColor(this, if (i == tab) R.color.c_3D6BC4 else R.color.c_81858F))
        }
        showFragment(supportFragmentManager.findFragmentByTag(tags[tab]) ?: fragment(tab), tags[tab], R.id.container)
    }

    protected open fun onEvent(event: RxEventEntity) {
        when (event.tpye) {
            ConstantOther.RX_SWITCH_WORK -> if (workTab >= 0) switchTab(workTab)
            ConstantOther.RX_SWITCH_PROJECT -> {
                // The project changed: the old page goes at once (state loss allowed, as this arrives while
                // the change screen is on top), and a new one is shown.
                supportFragmentManager.findFragmentByTag(tags[1])?.let { old ->
                    supportFragmentManager.beginTransaction().remove(old).commitNowAllowingStateLoss()
                }
                switchTab(1)
            }
            ConstantOther.RX_SWITCH_MESSAGE -> switchTab(messageTab)
        }
    }

    /**
     * Asks a module's backend for its unread counts and shows their sum on the message tab.
     */
    protected fun notreadcount(request: Observable<BaseResponse<NotreadcountResponse>>) {
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<NotreadcountResponse>(lifecycle) {
                override fun onSuccess(t: NotreadcountResponse?) {
                    super.onSuccess(t)
                    showUnread(t?.sumOf { it.count } ?: 0)
                }
            })
    }

    protected fun showUnread(count: Int) {
        val unread = findViewById<TextView>(R.id.tabMessageCount)
        unread.text = if (count > 99) "99+" else count.toString()
        unread.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        RxSubscriptions.remove(disposable)
    }
}
