/*
 * Loads the project info and the user's task list from the security API on an IO thread,
 * delivering results on the main thread to fill the header text and a pager with one
 * SecurityProjectDriverItemFragment per task. initData starts both requests together; only info
 * shows a progress dialog, and it also sets a work-status label from the parsed work times.
 * appList keeps task ids and pages in the same order, moves the inherited map to the selected
 * page's car, and opens on the page whose id matches the shared currentDriverTaskId. An RxBus
 * subscription made in initView repeats that jump on RX_H5_CAPTURE events and is removed in
 * onDestroy.
 */
package com.lordato.zczl.ui.digitalSecurity

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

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

class SecurityProjectDriverFragment() : SecurityMapFragment(null) {
    /**
     * Built once appList succeeds; its page count also sets the pager's offscreenPageLimit.
     */
    private var driverAdapter: ProjectAdapter? = null
    /**
     * Pages built in appList, in the same order as mIdList, so index i in both lists refers to the
     * same task.
     */
    private val fragments = ArrayList<Fragment>()

    companion object {
        // Shared by every instance and also read by SecurityProjectFragment; while it is null
        // neither appList nor the bus handler changes the page, so the pager stays on page 0.
        var currentDriverTaskId: String? = null
    }

    /**
     * The bus subscription from registerRxBus; it is added to RxSubscriptions there and removed in
     * onDestroy.
     */
    private var disposable: Disposable? = null

    /**
     * Task ids in response order, one per page (null ids included); a page index is found by
     * position in this list.
     */
    private var mIdList = ArrayList<String?>()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_security_driver_project
    }

    override fun initView() {
        super<SecurityMapFragment>.initView()
        // Subscribing here, before initData, means a bus event can arrive while mIdList is still
        // empty; the handler then finds no match and leaves the pager as it is.
        registerRxBus()
    }

    override fun initData() {
        // The two requests run independently, so the header and the pager can fill in either
        // order.
        info()
        appList()
    }

    private fun appList() {
        SecRetrofitClient.getInstance().create(ApiService::class.java)
            .appList(LocalUtils.lwSeSID).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
            }.subscribe(object : ApiObserver<AppListResponse>(lifecycle) {

                override fun onSuccess(t: AppListResponse?) {
                    super.onSuccess(t)
                    // A null response leaves the pager with no adapter and the map unchanged.
                    t?.let {
                        for (i in 0 until t.size) {
                            mIdList.add(it[i].id)
                            fragments.add(SecurityProjectDriverItemFragment(t[i]))
                        }
                        // The map first shows the first task's car; a null car_id passes null, and
                        // a car_id that is not a number makes toInt throw.
                        if (t.size > 0) {
                            renewMap(t[0].car_id?.toInt())
                        }
                        // childFragmentManager makes the pages children of this fragment.
                        driverAdapter = ProjectAdapter(childFragmentManager, fragments)
                        requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver)
                            .adapter = driverAdapter
                        requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver)
                            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                override fun onPageScrolled(
                                    position: Int,
                                    positionOffset: Float,
                                    positionOffsetPixels: Int,
                                ) {
                                }

                                // position indexes t directly, which holds because pages were
                                // added in response order; selecting page 2 renews the map with
                                // t[2].car_id.
                                override fun onPageSelected(position: Int) {
                                    renewMap(t[position].car_id?.toInt())
                                    KLog.d("dddddddddddddddddddd>" + position)
                                    // Asks the pager to measure and lay out again after the page
                                    // changes.
                                    requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver)
                                        .requestLayout()
                                }

                                override fun onPageScrollStateChanged(state: Int) {
                                }

                            })
                        // A limit equal to the page count keeps every page alive once created;
                        // with 3 tasks the limit is 3.
                        requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver)
                            .offscreenPageLimit = driverAdapter!!.count
                        // With ids [a, b, c] and currentDriverTaskId "b", the pager opens on page
                        // 1; with no match it stays on page 0.
                        if (currentDriverTaskId != null) {
                            for (i in 0 until it.size) {
                                if (mIdList[i] == currentDriverTaskId) {
                                    requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver)
                                        .setCurrentItem(i)
                                    break
                                }
                            }
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }

            })
    }

    private fun info() {
        SecRetrofitClient.getInstance().create(ApiService::class.java)
            .info(LocalUtils.lwSeSID, LocalUtils.projectId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The dialog is shown when the request is subscribed to and hidden in onFinish.
                showDialog()
            }.subscribe(object : ApiObserver<InfoResponse>(lifecycle) {
                override fun onSuccess(t: InfoResponse?) {
                    super.onSuccess(t)
                    t?.let {
                        requireView().findViewById<AppCompatTextView>(R.id.tvDriverProjectName)
                            .text = it.name
                        requireView().findViewById<AppCompatTextView>(R.id.tvDriverLocation)
                            .text = it.address
                        // A 4-value array is one time range passed as four arguments, and an
                        // 8-value array is two ranges checked in turn; a null array or any other
                        // size leaves the status label unchanged.
                        val timeArr = LocalUtils.getTimeArrayInt(it.worktime)

                        if (timeArr != null) {
                            if (timeArr.size == 4) {
                                if (LocalUtils.isCurrentInTimeScope(
                                        timeArr[0],
                                        timeArr[1],
                                        timeArr[2],
                                        timeArr[3]
                                    )
                                ) {
                                    // The label is only ever set to the at-work text; outside the
                                    // ranges it keeps whatever the layout gives it.
                                    requireView().findViewById<AppCompatTextView>(R.id.tvDriverWorkStatus)
                                        .text = getString(R.string.txt_at_work)
                                }
                            } else if (timeArr.size == 8) {
                                if (LocalUtils.isCurrentInTimeScope(
                                        timeArr[0],
                                        timeArr[1],
                                        timeArr[2],
                                        timeArr[3]
                                    ) || LocalUtils.isCurrentInTimeScope(
                                        timeArr[4],
                                        timeArr[5],
                                        timeArr[6],
                                        timeArr[7]
                                    )
                                ) {
                                    requireView().findViewById<AppCompatTextView>(R.id.tvDriverWorkStatus)
                                        .text = getString(R.string.txt_at_work)
                                }
                            }
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // Paired with showDialog in doOnSubscribe.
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
        // If RxBus.getDefault() returns null, disposable stays null and nothing is subscribed.
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)?.subscribe { t ->
            // event type 6: switch to the page of the current driver task
            if (t.tpye == ConstantOther.RX_H5_CAPTURE) {
                currentDriverTaskId?.let {
                    // Uses mIdList because the response is not in scope here; the first matching
                    // id wins.
                    for (i in 0 until mIdList.size) {
                        if (mIdList[i] == currentDriverTaskId) {
                            requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver)
                                .setCurrentItem(i)
                            break
                        }
                    }
                }
                KLog.d("ffffffffff>" + currentDriverTaskId)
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
