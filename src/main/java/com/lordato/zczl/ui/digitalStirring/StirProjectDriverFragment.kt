/*
 * Shows a driver's project screen: the project's name, address and work status, plus one pager
 * page per entry from the app list, with the map following the selected page's car. initData calls
 * info and then appList; both run the request on the io scheduler and handle the result on the
 * main thread through lifecycle-bound ApiObserver callbacks. The pages in fragments and the ids in
 * mIdList share the response's order, so one index addresses both. The shared currentDriverTaskId
 * picks which page to show, both after the list loads and when an RX_H5_CAPTURE event arrives on
 * RxBus. That bus subscription starts in initView and is removed in onDestroy.
 */
package com.lordato.zczl.ui.digitalStirring

import android.annotation.SuppressLint
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager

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
import com.lordato.zczl.views.AutoHeightViewPager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class StirProjectDriverFragment : StirMapFragment() {

    private var driverAdapter: ProjectAdapter? = null
    /**
     * Pages handed to ProjectAdapter, built from the list entries in response order.
     */
    private val fragments: ArrayList<androidx.fragment.app.Fragment> = ArrayList()
    /**
     * Each page's id at that page's index, looked up to find the page for currentDriverTaskId.
     */
    private var mIdList: ArrayList<String?> = ArrayList()
    /**
     * The RxBus subscription, kept so that onDestroy can remove it from RxSubscriptions.
     */
    private var disposable: Disposable?=null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_stir_driver_project
    }

    override fun initView() {
        super.initView()
        // Subscribes here so capture events that arrive after the view is built can switch the
        // page.
        registerRxBus()
    }

    override fun initData() {
        // Only info shows the progress dialog; appList loads without one.
        info()
        appList()
    }

    private fun appList() {
        RetrofitClient.getInstance().create(ApiService::class.java)
            .appList(LocalUtils.getSID())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .subscribe(object : ApiObserver<AppListResponse>(lifecycle) {
                override fun onSuccess(t: AppListResponse?) {
                    super.onSuccess(t)
                    t?.let {
                        // Builds one page per entry, in response order, and collects each page's
                        // id, null included, in mIdList.
                        for (i in 0..<t.size) {
                            mIdList.add(t[i]?.id)
                            fragments.add(StirProjectDriverItemFragment(t[i]))
                        }
                        // Guards an empty list; otherwise the map first centres on the first
                        // entry's car.
                        if(t.size>0){
                            renewMap(t[0].car_id?.toInt())
                        }
                        driverAdapter = ProjectAdapter(childFragmentManager, fragments)
                        requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver).adapter =
                            driverAdapter
                        requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver)
                            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                override fun onPageScrolled(
                                    positon: Int,
                                    positionOffset: Float,
                                    positionOffsetPixels: Int
                                ) {

                                }

                                override fun onPageSelected(positon: Int) {
                                    // Pages were built from t in order, so position i maps to
                                    // t[i]; for example, selecting page 2 renews the map with
                                    // t[2].car_id.
                                    renewMap(t[positon].car_id?.toInt())
                                    KLog.d("dddddddddddddddddddd>" + positon)
                                    // Asks the pager to lay out again once the selected page has
                                    // changed.
                                    requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver)
                                        .requestLayout()
                                }

                                override fun onPageScrollStateChanged(state: Int) {

                                }
                            })
                        // Setting the limit to the page count keeps every page alive; with 3
                        // entries the limit is 3, so no page is destroyed while swiping.
                        requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver)
                            .offscreenPageLimit = driverAdapter!!.count

                        // Opens the page whose id equals the shared task id; with mIdList [a, b,
                        // c] and id b the pager moves to item 1. The return ends onSuccess at the
                        // first match, and with no match the pager stays on item 0.
                        currentDriverTaskId?.let {
                            for(i in 0..<t.size){
                                if (mIdList[i]==it){
                                    requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver).currentItem=i

                                    return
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
            // Loads the project by the session id and LocalUtils.projectId; showDialog runs on
            // subscribe and dismissDialog runs in onFinish.
            RetrofitClient.getInstance().create(ApiService::class.java).info(LocalUtils.getSID(),LocalUtils.projectId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    showDialog()
                }
                .subscribe(object : ApiObserver<InfoResponse>(lifecycle) {
                    override fun onSuccess(t: InfoResponse?) {
                        super.onSuccess(t)
                        t?.let {
                            requireView().findViewById<AppCompatTextView>(R.id.tvDriverProjectName).text = it.name
                            requireView().findViewById<AppCompatTextView>(R.id.tvDriverLocation).text = it.address
                            // The worktime values come back as integers: 4 values form one start
                            // and end range, and 8 values form two ranges. Any other count, or a
                            // time outside every range, leaves the status text unchanged.
                            LocalUtils.getTimeArrayInt(t?.worktime)?.let {
                                if (it.size==4){
                                    // Destructured in the order start hour, start minute, end
                                    // hour, end minute.
                                    val (beforeStartH, beforeStartM, beforeEndH, beforeEndM) = it
                                    if (LocalUtils.isCurrentInTimeScope(beforeStartH,beforeStartM,beforeEndH,beforeEndM)){
                                        requireView().findViewById<AppCompatTextView>(R.id.tvDriverWorkStatus).text=getString(R.string.txt_at_work)
                                    }
                                }else if (it.size==8){
                                    // two shifts: start/end hour and minute of each
                                    if (LocalUtils.isCurrentInTimeScope(it[0],it[1],it[2],it[3])||LocalUtils.isCurrentInTimeScope(it[4], it[5], it[6], it[7])){
                                        requireView().findViewById<AppCompatTextView>(R.id.tvDriverWorkStatus).text=getString(R.string.txt_at_work)
                                    }
                                }

                            }
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Closes the dialog opened on subscribe; it runs after this observer's
                        // success or failure handling.
                        dismissDialog()
                    }

                    override fun onFailed(e: Throwable) {
                        super.onFailed(e)
                    }
                })

    }


    /**
     * 注册 RxBus
     */
    @SuppressLint("CheckResult")
    fun registerRxBus() {
        // Receives every RxEventEntity posted to the default bus; only the RX_H5_CAPTURE type is
        // handled.
        disposable=RxBus.getDefault()
            ?.toObservable(RxEventEntity::class.java)
            ?.subscribe {
                    if (it.tpye==ConstantOther.RX_H5_CAPTURE){
                        // The fragment can outlive its view, so the event is dropped when there is
                        // no view to update.
                        val root = view ?: return@subscribe
                        currentDriverTaskId?.let {
                            // Searches mIdList because the response list is not in scope here, and
                            // stops at the first matching id.
                            for(i in 0..<mIdList.size){
                                if (mIdList[i]==it){
                                    root.findViewById<AutoHeightViewPager>(R.id.vpDriver).currentItem=i
                                    break
                                }
                            }
                        }

                        KLog.d("ffffffffff>"+ currentDriverTaskId)
                    }
            }

        RxSubscriptions.add(disposable)
    }


    companion object{
        /**
         * Shared by all instances of this fragment; it is read after the list loads and on each
         * capture event.
         */
        public var currentDriverTaskId:String?=null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the bus subscription with the fragment itself rather than with its view, which is
        // why the handler checks for a null view.
        RxSubscriptions.remove(disposable)
        KLog.d("iiiiiiiiiiiiiii")
    }

}
