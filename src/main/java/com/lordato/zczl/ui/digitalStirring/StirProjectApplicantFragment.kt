/*
 * Shows one project's details, a horizontal list of its progress entries, and a pager with one
 * page per item from the app list. It also passes the selected page's car_id to the inherited
 * renewMap. initView wires the camera-scan button and the progress list, then initData starts
 * three independent requests whose results are handled on the main thread. progressResponse is
 * shared with ProgressAdapter and refilled in place. appList fills mIdList and fragments side by
 * side, so a scanned id returned to onActivityResult can be matched to a pager index.
 */
package com.lordato.zczl.ui.digitalStirring

import android.Manifest
import android.content.Intent
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.huangl.permission.Permission
import com.android.huangl.permission.PermissionResult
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

class StirProjectApplicantFragment : StirMapFragment() {

    /**
     * Stays null until appList succeeds; it is built from fragments and set on the pager there.
     */
    private var driverAdapter : ProjectAdapter?=null


    /**
     * Pager pages in response order, appended in the same loop as mIdList so both lists share
     * indices.
     */
    private val fragments = ArrayList<Fragment>()

    private var progressAdapter:ProgressAdapter?=null
    /**
     * car_id of each page, kept even when null so an index here is also a pager index.
     */
    private var mIdList=ArrayList<String?>()
    /**
     * The one instance handed to ProgressAdapter; getProgress clears and refills it instead of
     * reassigning it, so the adapter keeps seeing current data.
     */
    private var progressResponse=GetProgressResponse()

    override fun getLayoutResId() = R.layout.fragment_stir_applicant_project



    override fun initView() {
        super.initView()
        // Asks for camera permission first; only when it is granted does the scanner open, with
        // request code 100, which onActivityResult checks.
        requireView().findViewById<AppCompatImageView>(R.id.imgDriverScanning).setOnClickListener {
            Permission.with(this@StirProjectApplicantFragment)
                    .addRequestCode(100)
                    .addPermissions(Manifest.permission.CAMERA)
                    .addInterface(object : PermissionResult {
                        override fun result(code: Int) {
                            val intent = Intent(activity, CaptureActivity::class.java).apply {
                                putExtra("type", 2)
                            }
                            startActivityForResult(intent, 100)
                        }

                        // When the permission is refused, only a toast is shown and no scanner is
                        // started.
                        override fun faild(code: Int) {
                            ToastUtils.showShort(R.string.picture_camera)
                        }
                    })
                    .submit()
        }
        requireView().findViewById<RecyclerView>(R.id.rlv).layoutManager = LinearLayoutManager(
            activity, RecyclerView.HORIZONTAL,false
        )
        // Built with the still-empty shared response; rows appear once getProgress fills it and
        // notifies.
        progressAdapter= ProgressAdapter(requireActivity(), progressResponse, R.layout.item_project_progress)
        // Puts a 16dp white divider between the horizontal progress items.
        requireView().findViewById<RecyclerView>(R.id.rlv).addItemDecoration(
            RecycleViewDivider(
                activity,
                LinearLayoutManager.HORIZONTAL,
                SizeUtils.dp2px(16f),
                resources.getColor(R.color.white)
            )
        )

        requireView().findViewById<RecyclerView>(R.id.rlv).adapter = progressAdapter

    }

    /**
     * The three requests run with no ordering between them, and each one updates only its own
     * views.
     */
    override fun initData() {

        info()
        getProgress()
        appList()

    }


    /**
     * Refreshes progress every time the fragment becomes visible, on top of the load done in
     * initData.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
           getProgress()

        }
    }

    private fun getProgress(){
        RetrofitClient.getInstance().create(ApiService::class.java)
            .getProgress(LocalUtils.getSID())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {

            }
            .subscribe(object : ApiObserver<GetProgressResponse>(lifecycle) {
                override fun onSuccess(t: GetProgressResponse?) {
                    super.onSuccess(t)
                    // A null body leaves the previously shown progress unchanged.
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

    private fun appList(){
        RetrofitClient.getInstance().create(ApiService::class.java)
            .appList(LocalUtils.getSID())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .subscribe(object : ApiObserver<AppListResponse>(lifecycle) {
                override fun onSuccess(t: AppListResponse?) {
                    super.onSuccess(t)
                    t?.let {
                        // Element i yields mIdList[i] and fragments[i], so both lists grow by one
                        // per response item.
                        for(index in t.indices){
                            mIdList.add(t[index]?.car_id)
                            fragments.add(StirProjectApplicantItemFragment(t[index]))
                        }
                        // The pager opens on page 0, so the first item's car_id drives the map
                        // initially; for an empty list renewMap is not called.
                        if(t.size>0){
                            renewMap(t[0]?.car_id?.toInt())
                        }

                        driverAdapter = ProjectAdapter(childFragmentManager, fragments)
                        requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver).adapter = driverAdapter
                        requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver).addOnPageChangeListener(object :
                            ViewPager.OnPageChangeListener {
                            override fun onPageScrollStateChanged(state: Int) {

                            }

                            override fun onPageScrolled(
                                position: Int,
                                positionOffset: Float,
                                positionOffsetPixels: Int
                            ) {

                            }

                            // On each page change, renewMap gets that item's car_id (null if the
                            // id is null) and the pager is asked to lay out again for the new
                            // page.
                            override fun onPageSelected(position: Int) {
                                KLog.d("dddddddddddddddddddd2>"+position)
                                renewMap(t[position]?.car_id?.toInt())
                                requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver).requestLayout()
                            }
                        })
                        // Sets the offscreen limit to the page count, so every page's fragment is
                        // kept instead of being recreated while swiping.
                        requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver).offscreenPageLimit=driverAdapter!!.count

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
        RetrofitClient.getInstance()
            .create(ApiService::class.java)
            .info(LocalUtils.getSID(),LocalUtils.projectId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<InfoResponse>(lifecycle) {
                override fun onSuccess(t: InfoResponse?) {
                    super.onSuccess(t)
                    t?.let {
                        requireView().findViewById<AppCompatTextView>(R.id.tvDriverProjectName).text=it.name
                        requireView().findViewById<AppCompatTextView>(R.id.tvDriverLocation).text=it.address
                        // worktime becomes a list of ints read in groups of four. A size of 4
                        // gives one window and a size of 8 gives two, and with 8 the status is at
                        // work if the current time falls in either the first four or the last four
                        // values. A null result or any other size leaves the status text as it
                        // was.
                        val timeArrayInt = LocalUtils.getTimeArrayInt(it.worktime)
                        timeArrayInt?.let {
                            when(it.size){
                                4->{
                                    if(LocalUtils.isCurrentInTimeScope(
                                            timeArrayInt[0],
                                            timeArrayInt[1],
                                            timeArrayInt[2],
                                            timeArrayInt[3]
                                        )){

                                        // Only the at-work text is ever set here; outside the
                                        // window the view keeps whatever text it already had.
                                        requireView().findViewById<AppCompatTextView>(R.id.tvDriverWorkStatus).text=getString(R.string.txt_at_work)
                                    }



                                }
                                8->{
                                    if(LocalUtils.isCurrentInTimeScope(
                                            timeArrayInt[0],
                                            timeArrayInt[1],
                                            timeArrayInt[2],
                                            timeArrayInt[3]
                                        ) || LocalUtils.isCurrentInTimeScope(
                                            timeArrayInt[4],
                                            timeArrayInt[5],
                                            timeArrayInt[6],
                                            timeArrayInt[7]
                                        )){

                                        requireView().findViewById<AppCompatTextView>(R.id.tvDriverWorkStatus).text=getString(R.string.txt_at_work)
                                    }


                                }
                            }

                        }


                    }
                }

                // Closes the dialog opened in doOnSubscribe.
                override fun onFinish() {
                    super.onFinish()
                    dismissDialog()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)

                }
            })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 100){
            // The scanner returns its text under "first_param"; it is compared as a string with
            // each stored car_id.
            val stringExtra = data?.getStringExtra("first_param")
            stringExtra?.let {
                // mIdList and fragments are filled in the same loop, one car_id (null included)
                // per page, so a list index equals a pager index. An unknown id or a missing extra
                // leaves the current page as it is.
                for (index in 0 until mIdList.size){
                    if(mIdList[index]==stringExtra){
                        requireView().findViewById<AutoHeightViewPager>(R.id.vpDriver).currentItem=index
                        return
                    }
                }
            }

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        KLog.d("iiiiiiiiiiiiiii")
    }
}
