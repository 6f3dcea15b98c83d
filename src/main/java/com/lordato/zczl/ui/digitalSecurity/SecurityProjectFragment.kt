/*
 * Loads project info and the task list from the security API off the main thread, then fills the
 * header and a pager whose page type is chosen for each task. initView sizes the status-bar spacer
 * and subscribes to RxBus before initData starts both requests. Which page opens is decided by
 * SecurityProjectDriverFragment.currentDriverTaskId, both after appList succeeds and on each
 * RX_H5_CAPTURE event. mIdList and fragments are filled together, so a page index equals the
 * task's position in the response.
 */
package com.lordato.zczl.ui.digitalSecurity

import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.BarUtils
import com.lordato.zczl.R
import com.lordato.zczl.adapter.ProjectAdapter
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.bus.RxSubscriptions
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.SecRetrofitClient
import com.lordato.zczl.okhttp.response.AppListResponse
import com.lordato.zczl.okhttp.response.InfoResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import com.lordato.zczl.views.AutoHeightViewPager

import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

/**
 * Shows the project name and address, with the all-cars label changed for user type 4, and one pager page
 * per car task from appList, keeping the map on the car of the selected page.
 */
class SecurityProjectFragment() : SecurityMapFragment(null) {
    /**
     * The bus subscription from registerRxBus, added to RxSubscriptions there and removed in
     * onDestroy.
     */
    private var disposable: Disposable? = null

    /**
     * Task ids in response order, null ids kept, index-aligned with fragments so that indexOf
     * gives a page number.
     */
    private var mIdList = ArrayList<String?>()
    private val fragments = ArrayList<Fragment>()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_security_project
    }

    override fun initView() {
        super<SecurityMapFragment>.initView()
        // Sizes the spacer view to the system status bar height.
        requireView().findViewById<TextView>(R.id.statusBar)
            .height = BarUtils.getStatusBarHeight()
        registerRxBus()
        if (LocalUtils.userType == 4) {
            requireView().findViewById<AppCompatTextView>(R.id.tvAllCar)
                .text = getString(R.string.txt_all_user)
        }
    }

    override fun initData() {
        info()
        appList()
    }

    /**
     * The applicant's page where is_apply_user is "1", else the driver's, in response order; the pager
     * opens on the current driver task when there is one.
     */
    private fun appList() {
        SecRetrofitClient.getInstance().create(ApiService::class.java)
            .appList(LocalUtils.lwSeSID).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<AppListResponse>(lifecycle) {
                override fun onSuccess(t: AppListResponse?) {
                    super.onSuccess(t)
                    // Returning on an empty or null list leaves the pager without an adapter and
                    // the map unchanged; past this line t is known to be non-null.
                    if (t.isNullOrEmpty()) return
                    val vpDriver = requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver)
                    t.forEach {
                        mIdList.add(it.id)
                        // The comparison is on the string "1", so a null or any other value gives
                        // a driver page.
                        fragments.add(if (it.is_apply_user == "1") SecurityProjectApplicantItemFragment(it) else SecurityProjectDriverItemFragment(it))
                    }
                    renewMap(t[0].car_id?.toInt())
                    vpDriver.adapter = ProjectAdapter(childFragmentManager, fragments)
                    // SimpleOnPageChangeListener lets only onPageSelected be overridden; position
                    // indexes t because the pages follow response order.
                    vpDriver.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                        override fun onPageSelected(position: Int) {
                            renewMap(t[position].car_id?.toInt())
                            vpDriver.requestLayout()
                        }
                    })
                    // Keeps every page alive once created; with 3 tasks the limit is 3.
                    vpDriver.offscreenPageLimit = fragments.size
                    // indexOf returns the first matching position, or -1 when there is none; a
                    // null task id also gives -1. With ids [a, b, a] and current id "a", the pager
                    // opens on page 0.
                    val current = SecurityProjectDriverFragment.currentDriverTaskId?.let { mIdList.indexOf(it) } ?: -1
                    if (current >= 0) vpDriver.currentItem = current
                }
            })
    }

    private fun info() {
        SecRetrofitClient.getInstance().create(ApiService::class.java)
            .info(LocalUtils.lwSeSID, LocalUtils.projectId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Shown on subscribe and hidden in onFinish, so it covers only the info request.
                showDialog()
            }.subscribe(object : ApiObserver<InfoResponse>(lifecycle) {
                override fun onSuccess(t: InfoResponse?) {
                    super.onSuccess(t)
                    t?.let {
                        requireView().findViewById<AppCompatTextView>(R.id.tvDriverProjectName)
                            .text = it.name
                        requireView().findViewById<AppCompatTextView>(R.id.tvDriverLocation)
                            .text = it.address
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissDialog()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }

    /**
     * 监听RxBus
     */
    fun registerRxBus() {
        // Registered in initView, so an event that arrives before appList succeeds scans an empty
        // mIdList and changes nothing.
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)?.subscribe { t ->
            // event type 6: switch to the page of the current driver task
            if (t.tpye == ConstantOther.RX_H5_CAPTURE) {
                // Reads the driver fragment's shared task id, so both fragments switch to the same
                // task's page.
                SecurityProjectDriverFragment.currentDriverTaskId?.let {
                    for (i in 0 until mIdList.size) {
                        if (mIdList[i] == it) {
                            requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver)
                                .setCurrentItem(i)
                            break
                        }
                    }
                }
                KLog.d("ffffffffff>" + SecurityProjectDriverFragment.currentDriverTaskId)
            }
        }
        RxSubscriptions.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the RxSubscriptions.add in registerRxBus.
        RxSubscriptions.remove(disposable)
        KLog.d("iiiiiiiiiiiiiii")
    }
}
