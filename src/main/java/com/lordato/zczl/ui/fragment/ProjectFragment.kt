/*
 * Shows one project's vehicle dashboard on top of the map behavior inherited from MapFragment.
 * initData starts two requests. info fills the header: name, address, work status, the three car
 * counts and a car-type grid. appList builds one pager page per returned entry and re-centers the
 * map on the car of the page being viewed. mIdList is kept in the same order as the pages, so both
 * appList and the RxBus handler can turn ProjectDriverFragment.currentDriverTaskId into a page
 * index. The bus subscription is made in initView and removed in onDestroy.
 */
package com.lordato.zczl.ui.fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.lordato.zczl.R
import com.lordato.zczl.adapter.ProjectAdapter
import com.lordato.zczl.adapter.ProjectManagerCarAdapter
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.bus.RxSubscriptions
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.response.AppListResponse
import com.lordato.zczl.okhttp.response.CarListInfoResponse
import com.lordato.zczl.okhttp.response.InfoResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import com.lordato.zczl.views.popupwindow.ProjectCarWindow
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import android.os.Bundle
import kotlinx.android.synthetic.main.fragment_project.*

class ProjectFragment : MapFragment(null) {

    //标志位
    private var status = true
    // Pages for vpDriver, appended in appList in response order, so index i here matches
    // mIdList[i] and entry t[i] of the response.
    private val fragments = ArrayList<Fragment>()
    // Stays null until the app list response arrives; it is then wrapped around fragments and
    // attached to vpDriver.
    private var driverAdapter: ProjectAdapter? = null

    // Ids from the app list response, one per page in response order, null included.
    private var mIdList = ArrayList<String?> ()


    // Calls super first, then sizes the status bar spacer, subscribes to the bus and wires the
    // click listeners; the view texts are filled later by the requests from initData.
    override fun initView() {

        super.initView()
        // Gives the spacer view the system status bar's height, so the content below it starts
        // under the bar.
        statusBar.height = BarUtils.getStatusBarHeight()

        registerRxBus()

        //下拉箭头图片
        imgDown.setOnClickListener {
            // When status is true the car-type list is hidden: the first tap shows rlv with the up
            // arrow, the next tap hides it again, because the flag flips after every tap.
            if (status) {
                rlv.visibility = View.VISIBLE
                imgDown.setImageResource(R.mipmap.icon_case_up)
            } else {
                rlv.visibility = View.GONE
                imgDown.setImageResource(R.mipmap.icon_case_down)
            }
            status = !status
        }
        // Each tile asks for the car list with its own type code, 1, 2 or 3, which are the three
        // states listed in the comment on carListInfo.
        llt1.setOnClickListener {
            carListInfo("1")
        }
        llt2.setOnClickListener {
            carListInfo("2")
        }
        llt3.setOnClickListener {
            carListInfo("3")
        }
        // When LocalUtils.userType is 4, the header shows the all-car label and hides the project
        // name, location and work status. INVISIBLE keeps their space in the layout.
        if (4 == LocalUtils.userType) {
            tvAllCar.text = getString(R.string.txt_all_car)
            tvDriverProjectName.visibility = View.INVISIBLE
            tvDriverLocation.visibility = View.INVISIBLE
            tvDriverWorkStatus.visibility = View.INVISIBLE
        }


    }

    /**
     * 获取项目车辆状态列表
     *
     * type: 1:作业中 2:空闲中 3:故障中
     */
    private var isClick = true
    // isClick lets only one request run at a time. Taps made while a request is pending are
    // dropped, and only onFinish sets the flag back to true.
    private fun carListInfo(type: String) {
        if (isClick){
            isClick = false
            RetrofitClient.getInstance().create(ApiService::class.java)
                .carListInfo(LocalUtils.getSID(),LocalUtils.projectId,type,"1","1000")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showDialog() }
                .subscribe(object : ApiObserver<CarListInfoResponse>(lifecycle) {
                    override fun onSuccess(t: CarListInfoResponse?) {
                        super.onSuccess(t)
                        KLog.d("ffffffffffaaaaa>${t?.data?.size}")
                        // The popup gets the tapped type code and the whole response. It always
                        // drops down from llt1, whichever tile was tapped, and activity!! throws
                        // if the fragment is detached.
                        val projectCarWindow = ProjectCarWindow(activity!!,type,t)

                        projectCarWindow.showAsDropDown(llt1,0,0)
                    }
                    // Closes the dialog opened in doOnSubscribe and reopens the tap guard. Because
                    // the guard is reset only here, a request that never reaches onFinish would
                    // block every later tap.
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



    // Both requests are started back to back and run concurrently, so their callbacks may arrive
    // in either order.
    override fun initData() {
        info()
        appList()
    }

    // Loads the user's entries and turns each one into a pager page. It then links page selection
    // to the map and restores the previously chosen task.
    private fun appList() {

        RetrofitClient.getInstance().create(ApiService::class.java)
            .appList(LocalUtils.getSID())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .subscribe(object : ApiObserver<AppListResponse>(lifecycle) {
                override fun onSuccess(t: AppListResponse?) {
                    super.onSuccess(t)

                    if (t != null) {

                        // Each entry's id goes into mIdList, including a null id. The entry itself
                        // is serialized to JSON under the "data" key for its page fragment.
                        for ( i in t.indices){
                            mIdList.add(t[i].id)

                            // Only the exact string "1" picks the applicant page; any other value,
                            // null included, gives a driver page.
                            if (t[i].is_apply_user == "1") {
                                //申请人
                                val projectApplicantItemFragment = ProjectApplicantItemFragment()
                                val bundle = Bundle()
                                bundle.putString("data", GsonUtils.toJson(t[i]))
                                projectApplicantItemFragment.arguments = bundle
                                fragments.add(projectApplicantItemFragment)
                            } else {
                                //司机
                                val projectDriverItemFragment = ProjectDriverItemFragment()
                                val bundle = Bundle()
                                bundle.putString("data", GsonUtils.toJson(t[i]))
                                projectDriverItemFragment.arguments = bundle
                                fragments.add(projectDriverItemFragment)
                            }

                        }
                        // The map starts on the first entry's car because the pager opens at page
                        // 0. A null car_id passes null to renewMap.
                        if (t.size > 0){
                            val carId = t[0].car_id
                            renewMap(carId?.toInt())
                        }

                        driverAdapter = ProjectAdapter(childFragmentManager, fragments)
                        vpDriver.adapter = driverAdapter
                        vpDriver.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                            override fun onPageScrollStateChanged(state: Int) {

                            }

                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                            }

                            // The position indexes the response t directly, which works because
                            // the pages were created in the same order.
                            override fun onPageSelected(position: Int) {
                                val carId = t[position].car_id
                                renewMap(carId?.toInt())
                                KLog.d("dddddddddddddddddddd>$position")
                                vpDriver.requestLayout()

                            }
                        })
                        // Setting the limit to the page count keeps every page alive instead of
                        // rebuilding it on swipe; with 5 entries the limit is 5.
                        vpDriver.offscreenPageLimit = driverAdapter!!.count
                        // If the stored task id matches an entry, the pager jumps to the first
                        // such index. The listener is already attached, so moving to another page
                        // also re-centers the map. If nothing matches, page 0 stays selected.
                        val currentDriverTaskId = ProjectDriverFragment.currentDriverTaskId
                        if (currentDriverTaskId != null){
                            for (i in t.indices){
                                if (mIdList[i] == currentDriverTaskId){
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

    // Fills the project header. Its loading dialog is closed in onFinish.
    private fun info() {
        RetrofitClient.getInstance().create(ApiService::class.java)
            .info(LocalUtils.getSID(), LocalUtils.projectId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<InfoResponse>(lifecycle) {
                override fun onSuccess(t: InfoResponse?) {
                    super.onSuccess(t)
                    if (t != null) {
                        tvDriverProjectName.text = t.name
                        tvDriverLocation.text = t.address
                        // An 8-value array is read as two time windows of four values each, and a
                        // 4-value array as one window. The work-status text is set only when the
                        // current time falls inside a window; otherwise, and for any other array
                        // size, the text is left unchanged.
                        val timeArrayInt = LocalUtils.getTimeArrayInt(t.worktime)
                        if (timeArrayInt != null) {
                            if (timeArrayInt.size == 8) {
                                if (LocalUtils.isCurrentInTimeScope(
                                        timeArrayInt[0],
                                        timeArrayInt[1],
                                        timeArrayInt[2],
                                        timeArrayInt[3]
                                    )
                                ) {
                                    tvDriverWorkStatus.text = getString(R.string.txt_at_work)
                                } else if (LocalUtils.isCurrentInTimeScope(
                                        timeArrayInt[4],
                                        timeArrayInt[5],
                                        timeArrayInt[6],
                                        timeArrayInt[7]
                                    )
                                ) {
                                    tvDriverWorkStatus.text = getString(R.string.txt_at_work)
                                }
                            } else if (timeArrayInt.size == 4) {
                                if (LocalUtils.isCurrentInTimeScope(
                                        timeArrayInt[0],
                                        timeArrayInt[1],
                                        timeArrayInt[2],
                                        timeArrayInt[3]
                                    )
                                ) {
                                    tvDriverWorkStatus.text = getString(R.string.txt_at_work)
                                }
                            }
                        }
                        // Each level of the count data is null-checked on its own, so a missing
                        // assigntypecount still lets the car-type grid be built.
                        val count = t.count
                        if (count != null) {
                            val assign = count.assigntypecount
                            if (assign != null) {
                                tvNum1.text = assign.workcar
                                tvNum2.text = assign.freecar
                                tvNum3.text = assign.faultcar
                            }


                            val carType = count.cartypelist

                            if (carType != null) {
                                // The car types are shown three per row in rlv, the list that the
                                // arrow button shows and hides.
                                rlv.layoutManager = GridLayoutManager(activity, 3)
                                val projectCarAdapter = ProjectManagerCarAdapter(
                                    activity!!,
                                    carType,
                                    R.layout.item_project_manager_car
                                )
                                rlv.adapter = projectCarAdapter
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

    // Holds the bus subscription so that onDestroy can hand the same object to
    // RxSubscriptions.remove.
    private var disposable: Disposable? = null
    fun registerRxBus() {

        // On an RX_H5_CAPTURE event the pager moves to the page whose id equals the current driver
        // task id. If the event arrives before appList has filled mIdList, nothing matches and the
        // page stays as it is.
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)?.subscribe(Consumer {
            if (ConstantOther.RX_H5_CAPTURE == it.tpye){
                val currentDriverTaskId = ProjectDriverFragment.currentDriverTaskId
                if (currentDriverTaskId != null){
                    for (i in mIdList.indices){
                        if (mIdList[i] == currentDriverTaskId){
                            vpDriver.currentItem = i
                            break
                        }
                    }
                }
                KLog.d("ffffffffff>$currentDriverTaskId")
            }

        })
        // The subscription is registered with RxSubscriptions here and removed again in onDestroy.
        RxSubscriptions.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxSubscriptions.remove(disposable)
        KLog.d("iiiiiiiiiiiiiii")
    }

    // Layout whose synthetic views, such as vpDriver, rlv and llt1, are used throughout this
    // class.
    override fun getLayoutResId() = R.layout.fragment_project

}
