/*
 * Loads the current project's details and the user's job-project list, shows one swipeable page
 * per project, and keeps the map on the car of the page in view. initData starts both requests,
 * and their results can arrive in either order. info fills the name, address and work-status
 * labels, while appList builds the pages, the id list and the adapter, then jumps to the page
 * whose id equals currentDriverTaskId. A bus subscription made in initView does the same jump on
 * every RX_H5_CAPTURE event, and onDestroy removes it. Both callbacks use view!!, so they expect
 * the view to exist when a response lands.
 */
package com.lordato.zczl.ui.digitalLabour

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
import com.lordato.zczl.okhttp.LwRetrofitClient
import com.lordato.zczl.okhttp.response.AppListResponse
import com.lordato.zczl.okhttp.response.InfoResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import com.lordato.zczl.views.AutoHeightViewPager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 司机端首页轮播
 */
class LabProjectDriverFragment : LabMapFragment(null) {
    /**
     * Pages in response order; they are handed to ProjectAdapter, so this order fixes each page's
     * position.
     */
    private val fragments: ArrayList<Fragment> = ArrayList<Fragment>()
    /**
     * Project ids kept in the same order as fragments, so the index of a matching id is the page
     * position to select.
     */
    private var mIdList: ArrayList<String?> = ArrayList<String?>()
    private var disposable: Disposable? = null
    private var driverAdapter: ProjectAdapter? = null

    companion object {
        /**
         * Held in the companion, so every instance shares one value, and LabProjectFragment reads
         * it too; while it is null, no page is forced.
         */
        var currentDriverTaskId: String? = null
    }

    override fun initView() {
        super.initView()
        registerRxBus()
    }

    override fun initData() {
        // Neither request waits for the other: info shows the loading dialog, and only info's
        // onFinish dismisses it.
        info()
        appList()
    }

    /**
     * 用户拥有的作业项目列表
     */
    private fun appList() {
        LwRetrofitClient.getInstance()
            .create(ApiService::class.java)
            .appList(LocalUtils.lwSeSID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {

            }
            .subscribe(object : ApiObserver<AppListResponse>(lifecycle) {
                override fun onSuccess(t: AppListResponse?) {
                    super.onSuccess(t)
                    if (t != null) {
                        for (data in t) {
                            mIdList.add(data.id)
                            // Each response entry gets a page and an id, null included, so a page
                            // position is also an index into t and mIdList.
                            val fragment = LabProjectDriverItemFragment(data)
                            fragments.add(fragment)
                        }
                        // An empty list leaves the map as it was; otherwise it starts on the first
                        // project's car, and a null car_id reaches renewMap as null.
                        if (t.size > 0)
                            renewMap(t[0].car_id?.toInt())
                        driverAdapter = ProjectAdapter(childFragmentManager, fragments)
                        // The adapter is set before the listener and the page limit, and the
                        // listener is added before currentItem is set below, so a jump to another
                        // page also goes through onPageSelected.
                        view!!.findViewById<AutoHeightViewPager>(R.id.vpDriver).adapter = driverAdapter
                        view!!.findViewById<AutoHeightViewPager>(R.id.vpDriver).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                            override fun onPageScrollStateChanged(position: Int) {
                            }

                            override fun onPageScrolled(
                                position: Int, positionOffset: Float, positionOffsetPixels: Int
                            ) {
                            }

                            override fun onPageSelected(position: Int) {
                                // position is also an index into t, so swiping to page 2 calls
                                // renewMap with t[2].car_id converted by toInt.
                                renewMap(t[position].car_id?.toInt())
                                KLog.d("dddddddddddddddddddd>" + position)
                                // Asks for a new measure and layout pass after the page changes.
                                view!!.findViewById<AutoHeightViewPager>(R.id.vpDriver).requestLayout()
                            }
                        })
                        // The limit equals the page count, so with 3 projects all 3 page fragments
                        // stay alive off-screen instead of being destroyed and rebuilt.
                        view!!.findViewById<AutoHeightViewPager>(R.id.vpDriver).offscreenPageLimit = driverAdapter!!.count
                        // Copying to a local lets the null check smart-cast a mutable shared
                        // property.
                        val taskId = currentDriverTaskId
                        if (taskId != null) {
                            for (i in t.indices) {
                                // The first matching id wins. With no match, or a null id, the
                                // pager stays on page 0.
                                if (mIdList[i] == taskId) {
                                    view!!.findViewById<AutoHeightViewPager>(R.id.vpDriver).currentItem = i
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

    override fun getLayoutResId(): Int {
        return R.layout.fragment_security_driver_project
    }

    /**
     * 作业项目详情
     */
    private fun info() {
        LwRetrofitClient.getInstance()
            .create(ApiService::class.java)
            .info(LocalUtils.lwSeSID, LocalUtils.projectId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
            .subscribe(object : ApiObserver<InfoResponse>(lifecycle) {
                override fun onSuccess(t: InfoResponse?) {
                    super.onSuccess(t)
                    if (t != null) {
                        view!!.findViewById<AppCompatTextView>(R.id.tvDriverProjectName).text = t.name
                        view!!.findViewById<AppCompatTextView>(R.id.tvDriverLocation).text = t.address
                        // Four values are checked as one start–end range and eight values as two
                        // ranges; any other size, or null, leaves the status label unchanged.
                        val timeArrayInt = LocalUtils.getTimeArrayInt(t.worktime)
                        if (timeArrayInt?.size == 4) {
                            if (LocalUtils.isCurrentInTimeScope(
                                    timeArrayInt[0],
                                    timeArrayInt[1],
                                    timeArrayInt[2],
                                    timeArrayInt[3]
                                )
                            )
                                // Outside the range the label is not set, so it keeps the text the
                                // layout gives it.
                                view!!.findViewById<AppCompatTextView>(R.id.tvDriverWorkStatus).text = getString(R.string.txt_at_work)
                        } else if (timeArrayInt?.size == 8) {
                            // Being inside either of the two ranges counts as at work.
                            if ((LocalUtils.isCurrentInTimeScope(
                                    timeArrayInt[0],
                                    timeArrayInt[1],
                                    timeArrayInt[2],
                                    timeArrayInt[3]
                                )
                                        || LocalUtils.isCurrentInTimeScope(
                                    timeArrayInt[4],
                                    timeArrayInt[5],
                                    timeArrayInt[6],
                                    timeArrayInt[7]
                                ))
                            ) {
                                view!!.findViewById<AppCompatTextView>(R.id.tvDriverWorkStatus).text = getString(R.string.txt_at_work)
                            }
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // Closes the dialog opened in doOnSubscribe.
                    dismissDialog()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }

    /**
     * Receives every RxEventEntity on the bus but acts only on RX_H5_CAPTURE. If such an event
     * comes before appList has filled mIdList, nothing matches and the page does not change.
     */
    fun registerRxBus() {
        // If RxBus.getDefault() returns null, the safe calls leave disposable null, and that null
        // is what gets added and removed.
        disposable =
            RxBus.getDefault()?.toObservable(RxEventEntity::class.java)?.subscribe { entity ->
                if (entity.tpye == ConstantOther.RX_H5_CAPTURE) {
                    val taskId = currentDriverTaskId
                    if (taskId != null) {
                        for (i in mIdList.indices) {
                            if (mIdList[i] == taskId) {
                                view!!.findViewById<AutoHeightViewPager>(R.id.vpDriver).currentItem = i
                                break
                            }
                        }
                    }
                    KLog.d("ffffffffff>" + currentDriverTaskId)
                }
            }
        // Pairs with the remove in onDestroy.
        RxSubscriptions.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the add made in registerRxBus when this fragment is destroyed.
        RxSubscriptions.remove(disposable)
        KLog.d("iiiiiiiiiiiiiii")
    }
}
