/*
 * Shows a project to its applicant on top of a map: the project name, address and an at-work
 * status, a horizontal strip of progress items, and a pager with one page per entry from the app
 * list. initData starts three independent requests keyed by the session id, and each result is
 * applied on the main thread. Changing the pager page redraws the map for that page's car_id, and
 * a scanned code can jump the pager to a matching page. mIdList and fragments are filled in the
 * same order, so a list index is also a page index.
 */
package com.lordato.zczl.ui.fragment

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.huangl.permission.Permission
import com.android.huangl.permission.PermissionResult
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.lordato.zczl.R
import com.lordato.zczl.adapter.ProgressAdapter
import com.lordato.zczl.adapter.ProjectAdapter
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.response.AppListResponse
import com.lordato.zczl.okhttp.response.GetProgressResponse
import com.lordato.zczl.okhttp.response.InfoResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.ui.activity.CaptureActivity
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import com.lordato.zczl.views.AutoHeightViewPager
import com.lordato.zczl.views.recyclerview.RecycleViewDivider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ProjectApplicantFragment :MapFragment(null) {
    /**
     * Stays null until appList succeeds, then serves the pager.
     */
    private var driverAdapter:ProjectAdapter?=null
    /**
     * One ProjectApplicantItemFragment per app list entry, appended in the same order as mIdList.
     */
    private val fragments = ArrayList<Fragment>()

    override fun initView() {
        super.initView()
        view!!.findViewById<AppCompatImageView>(R.id.imgDriverScanning).setOnClickListener {
            // Request code 100 is used both for the camera permission and for the CaptureActivity
            // result read in onActivityResult.
            Permission.with(this)
                .addRequestCode(100)
                .addPermissions(Manifest.permission.CAMERA)
                .addInterface(object : PermissionResult{
                    override fun result(code: Int) {
                        val intent = Intent(activity, CaptureActivity::class.java)
                        intent.putExtra("type",2)
                        startActivityForResult(intent, 100)
                    }

                    // Without camera permission only a toast is shown and the scanner does not
                    // open.
                    override fun faild(code: Int) {
                        ToastUtils.showShort(R.string.picture_camera)
                    }

                }).submit()

        }
        view!!.findViewById<RecyclerView>(R.id.rlv).layoutManager=LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // The adapter holds the progressResponse instance itself, so getProgress refills that same
        // list in place and then only needs to notify the adapter.
        progressAdapter=ProgressAdapter(requireActivity(),progressResponse,R.layout.item_project_progress)
        // Puts a white 16dp gap between progress items.
        view!!.findViewById<RecyclerView>(R.id.rlv).addItemDecoration(
            RecycleViewDivider(
                activity,
                LinearLayoutManager.HORIZONTAL,
                SizeUtils.dp2px(16.0F),
                resources.getColor(R.color.white)
            )
        )
        view!!.findViewById<RecyclerView>(R.id.rlv).adapter=progressAdapter

    }

    override fun getLayoutResId(): Int=R.layout.fragment_applicant_project

    /**
     * The three calls run independently, so their results may arrive and be applied in any order.
     */
    override fun initData() {
        info()
        getProgress()
        appList()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Progress is fetched again each time the page becomes visible. Before initView runs,
        // progressAdapter is null, so only progressResponse is filled.
        if(isVisibleToUser){
            getProgress()
        }

    }

    /**
     * Never reassigned, because the adapter keeps a reference to this exact instance.
     */
    private var progressResponse=GetProgressResponse()
    private var progressAdapter:ProgressAdapter?=null
    private fun getProgress(){
        RetrofitClient.getInstance().create(ApiService::class.java)
            .getProgress(LocalUtils.getSID())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .subscribe(object : ApiObserver<GetProgressResponse>(lifecycle){
                override fun onSuccess(t: GetProgressResponse?) {
                    super.onSuccess(t)
                    // A null body leaves the current items as they are. Otherwise the old items
                    // are cleared before the new ones are added, so nothing is duplicated.
                    t?.let {
                        progressResponse.clear()
                        progressResponse.addAll(it)
                        progressAdapter?.notifyDataSetChanged()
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


    /**
     * Holds the car_id of each page by index, including null ids, for the scan lookup.
     */
    private var mIdList=ArrayList<String?>()
    private fun appList(){
        RetrofitClient.getInstance().create(ApiService::class.java)
            .appList(LocalUtils.getSID())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .subscribe(object : ApiObserver<AppListResponse>(lifecycle){
                override fun onSuccess(t: AppListResponse?) {
                    super.onSuccess(t)
                    t?.let {
                        for (i in 0 until it.size){
                            mIdList.add(it[i].car_id)
                            val fragment = ProjectApplicantItemFragment()
                            val bundle=Bundle()
                            // Each item page gets its entry serialized to JSON under the "data"
                            // argument.
                            bundle.putString("data",GsonUtils.toJson(it[i]))
                            fragment.arguments = bundle
                            fragments.add(fragment)
                        }
                        if(it.size>0){
                            // The first page is shown without a page-change event, so the map for
                            // index 0 is set here. A null car_id passes null, while a non-numeric
                            // one makes toInt throw.
                            renewMap(it[0].car_id?.toInt())
                        }
                        driverAdapter = ProjectAdapter(childFragmentManager,fragments)
                        view!!.findViewById<AutoHeightViewPager>(R.id.vpDriver).adapter = driverAdapter
                        view!!.findViewById<AutoHeightViewPager>(R.id.vpDriver).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
                            override fun onPageScrollStateChanged(state: Int) {
                            }
                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                            }
                            override fun onPageSelected(position: Int) {
                                KLog.d("dddddddddddddddddddd2>"+position)
                                // it is the response list captured from onSuccess, so the position
                                // picks the entry behind that page.
                                renewMap(it[position].car_id?.toInt())
                                // Makes the pager measure and lay out again for the newly selected
                                // page.
                                view!!.findViewById<AutoHeightViewPager>(R.id.vpDriver).requestLayout()
                            }
                        })
                        // Sets the off-screen limit to the page count, so every item page is kept
                        // alive.
                        view!!.findViewById<AutoHeightViewPager>(R.id.vpDriver).offscreenPageLimit=driverAdapter!!.count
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


    private fun info(){
        RetrofitClient.getInstance().create(ApiService::class.java)
            .info(LocalUtils.getSID(),LocalUtils.projectId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<InfoResponse>(lifecycle){
                override fun onSuccess(t: InfoResponse?) {
                    super.onSuccess(t)
                    t?.let {
                        view!!.findViewById<AppCompatTextView>(R.id.tvDriverProjectName).text=it.name
                        view!!.findViewById<AppCompatTextView>(R.id.tvDriverLocation).text=it.address

                        // Each group of four numbers is one period, checked against the current
                        // time. A null result or any other count leaves the status text unchanged.
                        val listTime=LocalUtils.getTimeArrayInt(it.worktime)
                        listTime?.let {
                            // 4 values: one work period, 8 values: two work periods
                            if (it.size==4){
                                if(LocalUtils.isCurrentInTimeScope(it[0],it[1],it[2],it[3])){
                                    // The status is only ever set to at work here and is never
                                    // reset by this code.
                                    view!!.findViewById<AppCompatTextView>(R.id.tvDriverWorkStatus).text=getString(R.string.txt_at_work)
                                }
                            }else if(it.size==8){
                                // The status shows at work if the current time falls in either
                                // period.
                                if(LocalUtils.isCurrentInTimeScope(it[0],it[1],it[2],it[3])||
                                    LocalUtils.isCurrentInTimeScope(it[4],it[5],it[6],it[7])){
                                    view!!.findViewById<AppCompatTextView>(R.id.tvDriverWorkStatus).text=getString(R.string.txt_at_work)
                                }
                            }
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // Closes the dialog from doOnSubscribe whether the request succeeded or
                    // failed.
                    dismissDialog()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matches the code passed to startActivityForResult from the scan button.
        if(requestCode==100){
            // The scanned value is compared as a string with the stored car_ids. A missing extra
            // or a value with no match leaves the pager where it is.
            val result = data?.getStringExtra("first_param")
            result?.let {
                // The index in mIdList is used as the page index: it holds one car_id per page,
                // null included.
                for (i in mIdList.indices){
                    // The first matching index wins when car_ids repeat.
                    if(mIdList[i]==it){
                        // Moving to a different page fires onPageSelected, which also redraws the
                        // map. If the page is already current, nothing changes.
                        view!!.findViewById<AutoHeightViewPager>(R.id.vpDriver).currentItem=i
                        break
                    }
                }
            }

        }
    }
    /**
     * Only logs and then defers to the superclass.
     */
    override fun onDestroy() {
        super.onDestroy()
        KLog.d("iiiiiiiiiiiiiii")
    }
}
