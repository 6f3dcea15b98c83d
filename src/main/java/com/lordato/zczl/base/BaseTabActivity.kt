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
 * A screen of tabs: those of home, project, work, message and me that its layout has, in that order. Each
 * tab's fragment is made on its first show and kept under the tab's name. The codes the fragments post switch
 * tabs (RX_SWITCH_WORK, RX_SWITCH_MESSAGE) or rebuild the project tab (RX_SWITCH_PROJECT).
 */
abstract class BaseTabActivity : BaseActivity() {
    private var disposable: Disposable? = null
    private val tabs by lazy { TABS.filter { findViewById<View>(it.first) != null } }

    /** The fragment of the tab named [tag]. */
    protected abstract fun fragment(tag: String): Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragments pad their own status bar, so the default bar is skipped.
        isShowBar = false
        super.onCreate(savedInstanceState)
    }

    override fun initImmersionBar() {
        transStatusBar(this, true)
    }

    override fun initView() {
        tabs.forEachIndexed { index, tab -> findViewById<View>(tab.first).setOnClickListener { switchTab(index) } }
        disposable = RxBus.getDefault().toObservable(RxEventEntity::class.java).subscribe { onEvent(it) }
        RxSubscriptions.add(disposable)
    }

    protected fun switchTab(index: Int) {
        val tab = if (index in tabs.indices) index else 0
        tabs.forEachIndexed { i, (id, _) ->
            findViewById<TextView>(id).setTextColor(ContextCompat.getColor(this, if (i == tab) R.color.c_3D6BC4 else R.color.c_81858F))
        }
        val tag = tabs[tab].second
        showFragment(supportFragmentManager.findFragmentByTag(tag) ?: fragment(tag), tag, R.id.container)
    }

    /** Nothing happens where this screen has no such tab. */
    private fun switchTab(tag: String) {
        val index = tabs.indexOfFirst { it.second == tag }
        if (index >= 0) switchTab(index)
    }

    protected open fun onEvent(event: RxEventEntity) {
        when (event.tpye) {
            ConstantOther.RX_SWITCH_WORK -> switchTab("work")
            ConstantOther.RX_SWITCH_PROJECT -> {
                // The project changed: the old page goes at once (state loss allowed, as this arrives while
                // the change screen is on top), and a new one is shown.
                supportFragmentManager.findFragmentByTag("project")?.let { old ->
                    supportFragmentManager.beginTransaction().remove(old).commitNowAllowingStateLoss()
                }
                switchTab("project")
            }
            ConstantOther.RX_SWITCH_MESSAGE -> switchTab("message")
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

    companion object {
        private val TABS = listOf(R.id.tabHome to "home", R.id.tabProject to "project", R.id.tabWork to "work",
            R.id.tabMessage to "message", R.id.tabMe to "me")
    }
}
