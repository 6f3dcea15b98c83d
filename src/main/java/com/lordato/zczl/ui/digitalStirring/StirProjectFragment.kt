/*
 * Shows a project dashboard built on StirMapFragment. initData starts three independent requests:
 * one fills the three summary counters, one turns the pour-task list into a swipeable pager of
 * item fragments, and one fills a three-column grid of vehicle types. Tapping one of three header
 * blocks requests pour-task info again with type "0", "1" or "2" and shows the result in a
 * ProjectPourTaskWindow. Both pourTasksInfo overloads share the isClick flag, so only one of those
 * requests runs at a time. An RxBus subscription, made in initView and removed in onDestroy, moves
 * the driver pager to the page of StirProjectDriverFragment.currentDriverTaskId.
 */
package com.lordato.zczl.ui.digitalStirring

import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.lordato.zczl.R
import com.lordato.zczl.adapter.ProjectManagerCarAdapter
import com.lordato.zczl.adapter.StirProjectAdapter
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.bus.RxSubscriptions
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.StirRetrofitClient
import com.lordato.zczl.okhttp.response.InfoResponse
import com.lordato.zczl.okhttp.response.PourTaskInfo
import com.lordato.zczl.okhttp.response.PourTaskResponse
import com.lordato.zczl.okhttp.response.PourTasksListResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import com.lordato.zczl.views.AutoHeightViewPager
import com.lordato.zczl.views.popupwindow.ProjectPourTaskWindow
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class StirProjectFragment : StirMapFragment(null) {
    var requestId: String = "0"

    private var pourTaskInfoList: ArrayList<PourTaskInfo>? = null
    var position: Int = 0
    private var status = true

    override fun initView() {
        super.initView()
        // Sizes the statusBar spacer view to the device's status-bar height so the content below
        // starts under the system bar.
        requireView().findViewById<TextView>(R.id.statusBar).height = BarUtils.getStatusBarHeight()
        registerRxBus()
        // The three blocks differ only in the type string they send, and the popup from each of
        // them is anchored under llt1, whichever one was tapped.
        requireView().findViewById<ConstraintLayout>(R.id.llt1).setOnClickListener {
            pourTasksInfo("0")
        }
        requireView().findViewById<ConstraintLayout>(R.id.llt2).setOnClickListener {
            pourTasksInfo("1")
        }
        requireView().findViewById<ConstraintLayout>(R.id.llt3).setOnClickListener {
            pourTasksInfo("2")
        }
    }

    /**
     * Requests pour-task info for the given type and opens it in a ProjectPourTaskWindow. A tap
     * made while isClick is false is ignored, not queued, until onFinish restores the flag. For
     * example, tapping llt2 while the initial load from initData is still running does nothing.
     */
    private fun pourTasksInfo(type: String) {
        if (isClick) {
            isClick = false
            StirRetrofitClient.getInstance().create(ApiService::class.java).pourTasksInfo(type, LocalUtils.getSID(), (1).toString(), 1000.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    showDialog()
                }
                .subscribe(object : ApiObserver<PourTaskResponse>(lifecycle) {
                    override fun onSuccess(t: PourTaskResponse?) {
                        super.onSuccess(t)
                        KLog.d("ffffffffffaaaaa>"+t?.data?.size)
                        // The window receives the type together with the whole response, which may
                        // be null.
                        ProjectPourTaskWindow(
                            activity!!,type,t
                        ).showAsDropDown(requireView().findViewById<ConstraintLayout>(R.id.llt1), 0, 0)

                    }

                    override fun onFinish() {
                        super.onFinish()
                        dismissDialog()
                        isClick = true
                    }

                    override fun onFailed(e: Throwable) {
                        super.onFailed(e)
                    }

                })
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_stir_project
    }

    /**
     * The three requests start back to back without waiting on each other, so their results may
     * arrive in any order. Each result updates a separate part of the view.
     */
    override fun initData() {
        info()
        pourTasksInfo()
        getPourTasksList()
    }


    private var disposable: Disposable? = null

    /**
     * Keeps the subscription in disposable and registers it with RxSubscriptions so that onDestroy
     * can remove it. Events whose tpye does not match are ignored.
     */
    fun registerRxBus() {
        // Event type 6 switches the driver pager to the currently selected driver task
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)?.subscribe({ rxEventEntity: RxEventEntity? ->
            if (rxEventEntity?.tpye == ConstantOther.RX_H5_CAPTURE) {
                if (StirProjectDriverFragment.currentDriverTaskId != null) {
                    // Scans mIdList for the first entry equal to the current driver task id and
                    // uses its index as the pager page. If no entry matches, the page stays where
                    // it is.
                    for (i in 0 until mIdList.size) {
                        if (mIdList[i] == StirProjectDriverFragment.currentDriverTaskId) {
                            requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver).setCurrentItem(i)
                            break
                        }
                    }
                }
                KLog.d("ffffffffff>" + StirProjectDriverFragment.currentDriverTaskId)
            }
        })
        RxSubscriptions.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxSubscriptions.remove(disposable)
        KLog.d("iiiiiiiiiiiiiii")
    }

    /**
     * Loads the type "0" summary and writes the this-month, this-year and all-time totals into
     * tvNum1, tvNum2 and tvNum3. It shares isClick with the tap handler, so a header tap made
     * while this request runs is dropped. A null response or null taskhead leaves the counters
     * unchanged.
     */
    private fun pourTasksInfo() {
        if (isClick) {
            isClick = false
            StirRetrofitClient.getInstance().create(ApiService::class.java)
                .pourTasksInfo("0", LocalUtils.getSID(), (1).toString(), 1000.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    showDialog()
                }
                .subscribe(object : ApiObserver<PourTaskResponse>(lifecycle) {
                    override fun onSuccess(t: PourTaskResponse?) {
                        super.onSuccess(t)
                        t?.let {
                            it.taskhead?.let { taskhead ->
                                requireView().findViewById<AppCompatTextView>(R.id.tvNum1).text =
                                    taskhead.thismonth
                                requireView().findViewById<AppCompatTextView>(R.id.tvNum2).text =
                                    taskhead.thisyear
                                requireView().findViewById<AppCompatTextView>(R.id.tvNum3).text =
                                    taskhead.all
                            }

                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        dismissDialog()
                        isClick = true
                    }

                    override fun onFailed(e: Throwable) {
                        super.onFailed(e)
                    }

                })
        }
    }

    private var page = 1
    /**
     * Fetches the pour-task list for the current page and hands the tasks to bindPourTaskData.
     * Unlike pourTasksInfo, it has no isClick guard. A null response skips binding, but the
     * response is still logged as JSON.
     */
    fun getPourTasksList() {
        StirRetrofitClient.getInstance().create(ApiService::class.java)
            .pourTasksList(LocalUtils.getSID(), 1, page, 100)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
            .subscribe(object : ApiObserver<PourTasksListResponse>(lifecycle) {
                override fun onSuccess(t: PourTasksListResponse?) {
                    super.onSuccess(t)
                    t?.let {
                        // Kept in a field because onPageSelected reads task ids from it by page
                        // index.
                        pourTaskInfoList = it.data
                        bindPourTaskData()
                    }
                    KLog.e("onFinish -> getPourTasksList" + GsonUtils.toJson(t))
                }


                // Each of the three requests from initData calls showDialog when it subscribes and
                // dismissDialog in its own onFinish.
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
     * One item fragment per pour task, added in the same order as pourTaskInfoList, so page i
     * shows task i.
     */
    private val pourTaskFragments: ArrayList<StirProjectPourTaskItemFragment> = arrayListOf()
    private var mIdList: ArrayList<String> = arrayListOf()
    private var isClick = true

    /**
     * Builds the pour-task pager: one StirProjectPourTaskItemFragment per task, an adapter over
     * them on childFragmentManager, and a listener that loads details when a page is selected.
     * Nothing happens if the list is null, and an empty list adds no fragments.
     */
    private fun bindPourTaskData() {
        pourTaskInfoList?.let {
            it.forEach { pourTaskInfo ->
                pourTaskFragments.add(
                    StirProjectPourTaskItemFragment(pourTaskInfo)
                )
            }
            val adapter = StirProjectAdapter(childFragmentManager, pourTaskFragments)
            requireView().findViewById<AutoHeightViewPager>(R.id.vpPourTask).adapter = adapter
            requireView().findViewById<AutoHeightViewPager>(R.id.vpPourTask).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    // Requests a new layout pass so the pager is measured again for the newly
                    // selected page.
                    requireView().findViewById<AutoHeightViewPager>(R.id.vpPourTask).requestLayout()
                    // Selecting page 2, for example, makes the third fragment load the task whose
                    // id is pourTaskInfoList[2].id.
                    pourTaskFragments[position].getPourTaskInfo(pourTaskInfoList!![position].id)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

            })
            // With the limit set to the page count, ViewPager keeps every page's fragment in
            // place, so no page is destroyed when it is swiped out of view.
            requireView().findViewById<AutoHeightViewPager>(R.id.vpPourTask).setOffscreenPageLimit(adapter.count)
        }
    }

    /**
     * Loads project info through RetrofitClient, not StirRetrofitClient, using the SID and
     * LocalUtils.projectId, then fills the vehicle-type grid. If the response, count or
     * cartypelist is null, the grid is left without an adapter.
     */
    private fun info() {
        RetrofitClient.getInstance().create(ApiService::class.java).info(LocalUtils.getSID(), LocalUtils.projectId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
            .subscribe(object : ApiObserver<InfoResponse>(lifecycle) {
                override fun onSuccess(t: InfoResponse?) {
                    super.onSuccess(t)
                    t?.let { infoResponse ->
                        LocalUtils.getTimeArrayInt(t.worktime)


                        infoResponse.count?.let { count ->
                            count.cartypelist?.let { cartypelist ->
                                requireView().findViewById<RecyclerView>(R.id.rlv).layoutManager =
                                    GridLayoutManager(activity, 3)

                                val adapter = ProjectManagerCarAdapter(
                                    activity!!,
                                    cartypelist,
                                    R.layout.item_project_manager_car
                                )
                                requireView().findViewById<RecyclerView>(R.id.rlv).adapter = adapter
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

}
