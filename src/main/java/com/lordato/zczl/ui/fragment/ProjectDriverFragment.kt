/*
 * Shows one project for a driver: a header with the project's name, address and on-duty status,
 * and a swipeable pager with one page per task, while the map follows the car of the page on
 * screen. initData starts two separate requests. info fills the header. appList builds the pages
 * and sets the map. The pager position is taken from the shared currentDriverTaskId once the list
 * loads, and again whenever an RX_H5_CAPTURE event arrives on the bus. registerRxBus subscribes
 * from initView, and onDestroy removes that subscription.
 */
package com.lordato.zczl.ui.fragment

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.GsonUtils
import com.lordato.zczl.R
import com.lordato.zczl.adapter.ProjectAdapter
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.bus.RxSubscriptions
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.response.AppListResponse
import com.lordato.zczl.okhttp.response.InfoResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_driver_project.*

class ProjectDriverFragment : MapFragment() {
    // Child pages in response order, given to ProjectAdapter; page index i matches mIdList[i] and
    // the response entry t[i].
    private val fragments: ArrayList<Fragment> = ArrayList()

    private var driverAdapter: ProjectAdapter? = null

    // Task ids kept in step with fragments, so a task id can be turned into a pager index.
    private var mIdList: ArrayList<String?> = ArrayList()

    companion object {
        // Kept in the companion, so every instance reads the same value; this fragment only reads
        // it, to choose which page to open.
        var currentDriverTaskId: String? = null
    }

    override fun initView() {
        super.initView()
        registerRxBus()
    }

    override fun initData() {
        info()
        appList()
    }

    private fun appList() {
        // Sends the session id, builds one page per returned task, then installs the adapter and
        // page listener. Results are handled on the main thread because they touch views.
        RetrofitClient.getInstance().create(ApiService::class.java).appList(LocalUtils.getSID())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {

            }.subscribe(object : ApiObserver<AppListResponse>(lifecycle) {
                override fun onSuccess(t: AppListResponse?) {
                    super.onSuccess(t)
                    t?.let {
                        for (i in t.indices) {
                            mIdList.add(t[i].id)
                            val fragment = ProjectDriverItemFragment()
                            val bundle = Bundle().apply {
                                // Each page gets its whole entry as JSON under the "data" key.
                                putString("data", GsonUtils.toJson(t[i]))
                            }
                            fragment.arguments = bundle
                            fragments.add(fragment)
                        }
                        // The pager opens on page 0, so the map starts on the first task's car; an
                        // empty list leaves the map as it was.
                        if (t.size > 0) {
                            renewMap(t[0].car_id?.toInt())
                        }
                        driverAdapter = ProjectAdapter(childFragmentManager, fragments)
                        vpDriver.adapter = driverAdapter
                        vpDriver.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                            override fun onPageScrollStateChanged(state: Int) {
                            }

                            override fun onPageScrolled(
                                position: Int,
                                positionOffset: Float,
                                positionOffsetPixels: Int
                            ) {
                            }

                            override fun onPageSelected(position: Int) {
                                // The position indexes t safely because pages were created from t
                                // in the same order.
                                renewMap(t[position].car_id?.toInt())
                                KLog.d("dddddddddddddddddddd>${position}")
                                vpDriver.requestLayout()
                            }

                        })
                        // Setting the limit to the page count keeps every page alive, so swiping
                        // never rebuilds a page.
                        vpDriver.offscreenPageLimit = driverAdapter!!.count
                        // Example: ids [a, b, c] with currentDriverTaskId b gives currentItem 1.
                        // The listener is already attached, so onPageSelected moves the map to b's
                        // car. With no match the pager stays on page 0.
                        currentDriverTaskId?.let {
                            for (i in t.indices) {
                                // mIdList holds one id per page, null included, so its
                                // positions are the pager's.
                                if (mIdList[i] == currentDriverTaskId) {
                                    vpDriver.currentItem = i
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
        RetrofitClient.getInstance().create(ApiService::class.java)
            .info(LocalUtils.getSID(), LocalUtils.projectId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Paired with dismissDialog in onFinish, so the dialog is hidden after success or
                // failure.
                showDialog()
            }
            .subscribe(object : ApiObserver<InfoResponse>(lifecycle) {
                override fun onSuccess(t: InfoResponse?) {
                    super.onSuccess(t)
                    t?.let {
                        tvDriverProjectName.text = t.name
                        tvDriverLocation.text = t.address
                        // Working hours come back as ints. Four values are one start/end window
                        // and eight are two windows; being inside either window sets "at work".
                        // Any other size, a null result or being outside the windows leaves the
                        // status text unchanged.
                        val timeArrayInt = LocalUtils.getTimeArrayInt(t.worktime)
                        if (timeArrayInt?.size == 4) {
                            if (LocalUtils.isCurrentInTimeScope(
                                    timeArrayInt[0],
                                    timeArrayInt[1],
                                    timeArrayInt[2],
                                    timeArrayInt[3]
                                )
                            ) {
                                tvDriverWorkStatus.text = getString(R.string.txt_at_work)
                            }
                        } else if (timeArrayInt?.size == 8) {
                            if (LocalUtils.isCurrentInTimeScope(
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
                                )
                            ) {
                                tvDriverWorkStatus.text = getString(R.string.txt_at_work)
                            }
                        }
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

    private var disposable: Disposable? = null
    // Listens for capture events so the pager can jump to the current task while the fragment is
    // open.
    fun registerRxBus() {
        disposable = RxBus.getDefault()
            ?.toObservable(RxEventEntity::class.java)?.subscribe(object :
                Consumer<RxEventEntity> {
                override fun accept(t: RxEventEntity) {
                    // Other event types are ignored. Before appList has loaded, mIdList is empty
                    // and the loop does nothing.
                    if (t.tpye == ConstantOther.RX_H5_CAPTURE) {
                        currentDriverTaskId?.let {
                            for (i in mIdList.indices) {
                                if (mIdList[i] == currentDriverTaskId) {
                                    vpDriver.currentItem = i
                                    break
                                }
                            }
                        }
                        KLog.d("ffffffffff>${currentDriverTaskId}")
                    }
                }
            })
        // Registered so the matching remove in onDestroy can find this subscription.
        RxSubscriptions.add(disposable)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_driver_project

    override fun onDestroy() {
        super.onDestroy()

        // Removing the subscription here stops bus events from moving vpDriver after the fragment
        // is destroyed.
        RxSubscriptions.remove(disposable)
        KLog.d("iiiiiiiiiiiiiii")

    }

}
