/*
 * Shows one car-use task to a driver and keeps it up to date. The task comes from a JSON "data"
 * argument, parsed into AppListResponse.Data and held in the data field. Every redraw in
 * setViewShow and every request reads that one field, and each successful detail response replaces
 * it. initView parses the task, listens on RxBus, wires the clicks and draws the page. initData
 * then starts cycleRequest, which polls usedetailInfo while the status is 1, 2 or 3. Scanning to
 * lead the car, returning the car and matching bus events all end in usedetailInfo(1), which
 * redraws and then restarts or stops polling for the new status.
 */
package com.lordato.zczl.ui.fragment

import android.Manifest
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.android.huangl.permission.Permission
import com.android.huangl.permission.PermissionResult
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.ToastUtils
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseFragment
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.bus.RxSubscriptions
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.response.AppListResponse
import com.lordato.zczl.rxjava.RxJavaIntervalManager
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.ui.activity.CaptureActivity
import com.lordato.zczl.utils.GlideUtils
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import com.lordato.zczl.views.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * One fragment serves as the click listener for four views; onClick tells them apart by comparing
 * the clicked view with each view found by id.
 */
class ProjectDriverItemFragment : BaseFragment(), View.OnClickListener {

    /**
     * Current task, replaced wholesale on each successful detail response; stays null when the
     * argument is missing or empty, and then every displayed field reads as null.
     */
    private var data: AppListResponse.Data? = null
    /**
     * Handle of the RxBus subscription made in registerRxBus, kept so onDestroy can remove it from
     * RxSubscriptions.
     */
    private var disposable: Disposable? = null
    /**
     * Holds the polling timer; cycleRequest and onDestroy clear it, and CompositeDisposable stays
     * reusable after clear, so polling can be restarted.
     */
    private val composite = CompositeDisposable()

    /**
     * 初始化View
     */
    override fun initView() {
        // TextUtils.isEmpty treats null and "" the same, so a missing bundle, a missing key or an
        // empty string all leave data as null.
        val json = arguments?.getString("data")
        if (!TextUtils.isEmpty(json)) {
            data = GsonUtils.fromJson(json, AppListResponse.Data::class.java)
        }
        // Subscribes before the first draw so a scan event is not missed; the subscription lives
        // until onDestroy.
        registerRxBus()
        requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).setOnClickListener(this)      //领车
        requireView().findViewById<AppCompatTextView>(R.id.tvApplicant).setOnClickListener(this)      //拨打电话
        requireView().findViewById<AppCompatButton>(R.id.btnStatus).setOnClickListener(this)         //还车
        requireView().findViewById<AppCompatImageView>(R.id.imgDown).setOnClickListener(this)        //下拉按钮
        // Runs after parsing, so the first render already uses the argument's fields.
        setViewShow()

    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // cycleRequest reads the status from data, so polling starts only if the task held at this
        // point is in status 1, 2 or 3.
        cycleRequest()
    }

    /**
     * 循环请求：状态为1、2、3时定时刷新详情
     */
    private fun cycleRequest() {
        // Clearing first stops any earlier timer, so repeated calls from usedetailInfo(1) never
        // stack several pollers. A status outside 1 to 3 therefore also stops polling.
        composite.clear()
        val carStatus = LocalUtils.getCarStatus(data?.status)
        // Example: a refresh that returns status 5 reaches here, clears the old timer and starts
        // none, so refreshing stops until another usedetailInfo(1) call.
        if (carStatus == 1 || carStatus == 2 || carStatus == 3)
            // The tick passes type 0, so polled refreshes show no dialog and never call
            // cycleRequest again, which would reset the timer on every tick.
            RxJavaIntervalManager.getInstance().interval(composite, 0, 30) { usedetailInfo(0) }
    }

    /**
     * 页面点击监听
     */
    override fun onClick(v: View?) {
        // Each branch looks its view up again by id. View equality is identity, so only those four
        // views match, and any other view falls through and does nothing.
        when (v) {
            requireView().findViewById<AppCompatButton>(R.id.btnLeadCar) -> {            //领车
                // Camera permission is needed before CaptureActivity opens; on grant qRCode
                // launches the scan, on denial only a toast is shown.
                Permission.with(this).addRequestCode(100).addPermissions(Manifest.permission.CAMERA)
                    .addInterface(object : PermissionResult {
                        override fun result(requestCode: Int) {
                            qRCode()
                        }

                        override fun faild(requestCode: Int) {
                            ToastUtils.showShort(R.string.picture_camera)
                        }
                    })
                    .submit()
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvApplicant) -> {
                Permission.with(this).addRequestCode(100).addPermissions(Manifest.permission.CALL_PHONE)
                    .addInterface(object : PermissionResult {
                        override fun result(requestCode: Int) {
                            // With no applicant phone the grant does nothing and no call is
                            // placed.
                            data?.apply_phone?.let {
                                PhoneUtils.call(it)
                            }
                        }

                        override fun faild(requestCode: Int) {
                            ToastUtils.showShort(R.string.toast_need_call_permission)
                        }
                    })
                    .submit()
            }
            requireView().findViewById<AppCompatButton>(R.id.btnStatus) -> {            //还车
                // No permission step here; whether the button reacts depends on isClickable, which
                // setViewShow sets per status.
                returnCar()
            }
            requireView().findViewById<AppCompatImageView>(R.id.imgDown) -> {           //下拉按钮
                // Toggles the details panel, showing the up icon while it is collapsed and the
                // down icon while it is expanded.
                if (requireView().findViewById<ConstraintLayout>(R.id.cltContent).visibility == View.VISIBLE) {
                    requireView().findViewById<ConstraintLayout>(R.id.cltContent).visibility = View.GONE
                    requireView().findViewById<AppCompatImageView>(R.id.imgDown).setImageResource(R.mipmap.icon_case_up)
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.cltContent).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.imgDown).setImageResource(R.mipmap.icon_case_down)
                }
            }
        }
    }

    /**
     * 设置页面显示
     */
    private fun setViewShow() {

        // Fills the text every status shares, then switches on the status for the task timeline
        // and buttons. It is called again after each refresh, so views that no branch touches keep
        // their earlier values.
        requireView().findViewById<AppCompatTextView>(R.id.tvCarName).text = data?.car_name
        requireView().findViewById<AppCompatTextView>(R.id.tvCarNumber).text = data?.carno
        //显示剩余任务
        if (!TextUtils.isEmpty(data?.have_num)) {
            // The formatted string is parsed as HTML; when have_num is empty, tvTask keeps
            // whatever text it had before.
            requireView().findViewById<AppCompatTextView>(R.id.tvTask).text = Html.fromHtml(String.format(getString(R.string.txt_shengyu_task), data?.have_num))
        }

        //显示任务单号
        requireView().findViewById<AppCompatTextView>(R.id.tvTaskNumber).text = String.format(getString(R.string.txt_tast_number), data?.no)

        //显示申请人
        if (TextUtils.isEmpty(data?.apply_company)) {
            // Kotlin string concatenation turns null into "null", so a missing name or phone shows
            // that way. Example: name "A", phone "123" gives "A  123", and with company "C" the
            // else branch gives "A  123  (C)".
            requireView().findViewById<AppCompatTextView>(R.id.tvApplicant).text = String.format(getString(R.string.txt_applicant), data?.apply_truename + "  " + data?.apply_phone)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvApplicant).text = String.format(getString(R.string.txt_applicant), data?.apply_truename + "  " + data?.apply_phone + "  (" + data?.apply_company + ")")
        }
        //显示用车区域
        requireView().findViewById<AppCompatTextView>(R.id.tvAddress).text = data?.area
        //显示车间编号
        requireView().findViewById<AppCompatTextView>(R.id.tvWorkshopNumber).visibility = if (data?.carroom_no.isNullOrBlank()) View.GONE else View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tvWorkshopNumber).text = data?.carroom_no
        //显示用车事由
        requireView().findViewById<AppCompatTextView>(R.id.tvCause).text = data?.reason
        //显示头像
        GlideUtils.getInstance().picShow(activity, data?.avatar, R.mipmap.icon_case_time, R.mipmap.icon_case_time, requireView().findViewById<CircleImageView>(R.id.imgTaskLeadCar))
        GlideUtils.getInstance().picShow(activity, data?.start_admin_avatar, R.mipmap.icon_case_time, R.mipmap.icon_case_time, requireView().findViewById<CircleImageView>(R.id.imgTaskStart))
        GlideUtils.getInstance().picShow(activity, data?.end_admin_avatar, R.mipmap.icon_case_time, R.mipmap.icon_case_time, requireView().findViewById<CircleImageView>(R.id.imgTaskEnd))
        GlideUtils.getInstance().picShow(activity, data?.back_admin_avatar, R.mipmap.icon_case_time, R.mipmap.icon_case_time, requireView().findViewById<CircleImageView>(R.id.imgTaskBackCar))

        // Status comes from LocalUtils.getCarStatus; a value with no branch here leaves the
        // status-specific views as they were.
        when (LocalUtils.getCarStatus(data?.status)) {
            0 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.cltTasking).visibility = View.GONE
                val planStartTime = data?.plan_starttime
                val planEndTime = data?.plan_endtime
                if (planStartTime != null && planEndTime != null) {
                    // Keeps the token after the first space of each plan time, so the strings are
                    // expected to hold a date part, a space and a time part. Example: "<date>
                    // 08:00" and "<date> 17:30" render as "08:00-17:30". If either time is null,
                    // tvPlanTime keeps its old text.
                    val start = planStartTime.split(" ")[1]
                    val end = planEndTime.split(" ")[1]
                    requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).text = String.format(getString(R.string.txt_plan), "$start-$end")
                }
            }
            // Only the lead-car time is known at this status; the other timeline times show "--",
            // and the status button is disabled.
            1 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cltTasking).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text = String.format(getString(R.string.txt_task_lead_car_time), data?.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text = String.format(getString(R.string.txt_task_start_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text = String.format(getString(R.string.txt_task_end_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text = String.format(getString(R.string.txt_task_back_car_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = String.format(getString(R.string.txt_task_apply_sure), data?.apply_truename)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text = getString(R.string.txt_task_to_start)
                // Clearing clickable after setOnClickListener keeps the listener but stops taps
                // from reaching it, so returnCar cannot run in this status.
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = false
            }
            2 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cltTasking).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text = String.format(getString(R.string.txt_task_lead_car_time), data?.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text = String.format(getString(R.string.txt_task_start_time), data?.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text = String.format(getString(R.string.txt_task_end_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text = String.format(getString(R.string.txt_task_back_car_time), "--")
                // The duration text comes from LocalUtils.getTaskDuration with starttime and
                // endtime, and that string is parsed as HTML.
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = Html.fromHtml(String.format(getString(R.string.txt_work_duration), LocalUtils.getTaskDuration(data?.starttime, data?.endtime)))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text = getString(R.string.txt_task_delayed_review)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = false
            }
            3 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cltTasking).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text = String.format(getString(R.string.txt_task_lead_car_time), data?.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text = String.format(getString(R.string.txt_task_start_time), data?.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text = String.format(getString(R.string.txt_task_end_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text = String.format(getString(R.string.txt_task_back_car_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = Html.fromHtml(String.format(getString(R.string.txt_work_duration), LocalUtils.getTaskDuration(data?.starttime, data?.endtime)))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text = getString(R.string.txt_task_to_end)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = false
            }
            // Statuses 4 and 7 only hide the lead button and the plan time; the timeline panel and
            // status button keep whatever an earlier render set.
            4 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
            }
            5 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cltTasking).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text = String.format(getString(R.string.txt_task_lead_car_time), data?.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text = String.format(getString(R.string.txt_task_start_time), data?.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text = String.format(getString(R.string.txt_task_end_time), data?.endtime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text = String.format(getString(R.string.txt_task_back_car_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = Html.fromHtml(String.format(getString(R.string.txt_work_duration), LocalUtils.getTaskDuration(data?.starttime, data?.endtime)))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text = getString(R.string.txt_task_back_car)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).setTextColor(requireActivity().resources.getColor(R.color.white))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).setBackgroundResource(R.mipmap.icon_login_bg1)
                // This is the only branch that re-enables btnStatus, so returnCar runs only from
                // status 5.
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = true
            }
            6 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cltTasking).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text = String.format(getString(R.string.txt_task_lead_car_time), data?.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text = String.format(getString(R.string.txt_task_start_time), data?.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text = String.format(getString(R.string.txt_task_end_time), data?.endtime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text = String.format(getString(R.string.txt_task_back_car_time), data?.backtime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = Html.fromHtml(String.format(getString(R.string.txt_work_duration), LocalUtils.getTaskDuration(data?.starttime, data?.endtime)))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text = getString(R.string.txt_task_end)
                // Grey text with the second background marks the button as finished, and it is
                // disabled as well.
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).setTextColor(requireActivity().resources.getColor(R.color.c_81858F))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).setBackgroundResource(R.mipmap.icon_login_bg2)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = false
            }
            7 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
            }
        }
    }

    /**
     * 跳转扫描二维码页面
     */
    private fun qRCode() {
        // Type 0 plus the task id, plate and car number go to CaptureActivity as its three
        // parameters.
        val intent = Intent(activity, CaptureActivity::class.java)
        intent.putExtra("type", 0)
        intent.putExtra("first_param", data?.id)
        intent.putExtra("second_param", data?.carno)
        intent.putExtra("third_param", data?.car_number)
        // Request code 100 is the one onActivityResult checks.
        startActivityForResult(intent, 100)
    }

    /**
     * resultCode and the returned intent are not read, so even a cancelled scan triggers a
     * refresh. The parameter named data is the result intent and hides the field; usedetailInfo
     * still reads the field.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                // Type 1 shows the dialog and re-evaluates polling for the new status.
                usedetailInfo(1)
            }
        }
    }

    /**
     * 任务订单详情
     */
    private fun usedetailInfo(type: Int) {
        // type 0 is a silent refresh (polling, tab shown); type 1 shows a dialog and afterwards
        // calls cycleRequest to restart or stop polling.
        val apiService = RetrofitClient.getInstance().create(ApiService::class.java)
        val sid = LocalUtils.getSID()
        // A null data passes a null id to the request.
        apiService.usedetailInfo(sid, data?.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                if (type == 1)
                    showDialog()
            }
            .subscribe(object : ApiObserver<AppListResponse.Data>(lifecycle) {
                override fun onSuccess(t: AppListResponse.Data?) {
                    super.onSuccess(t)
                    // A null body keeps the old task and view unchanged and does not touch
                    // polling.
                    t?.let {
                        data = t
                        setViewShow()
                        if (type == 1)
                            // Only type 1 re-runs cycleRequest; a polled refresh leaves the
                            // current timer running even if the status changed.
                            cycleRequest()
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // Dismisses only for type 1, which is the only type that showed the dialog in
                    // doOnSubscribe.
                    if (type == 1)
                        dismissDialog()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }

    /**
     * 还车
     */
    private fun returnCar() {
        val apiService = RetrofitClient.getInstance().create(ApiService::class.java)
        val sid = LocalUtils.getSID()
        // Sends the return request for the current task id with a dialog shown while it runs.
        apiService.returnCar(sid, data?.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    // On success the page refreshes with type 1, so the new status is drawn and
                    // polling is set for it.
                    usedetailInfo(1)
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
     * When this page becomes visible to the user, it runs a silent refresh so its data is current.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            usedetailInfo(0)
        }
    }

    //注册RxBus
    fun registerRxBus() {
        // If RxBus.getDefault() returns null, disposable stays null and no event is received.
        disposable = RxBus.getDefault()?.run {
            toObservable(RxEventEntity::class.java)
                ?.subscribe { rxBean ->
                    when (rxBean.tpye) {
                        ConstantOther.RX_H5_CAPTURE -> {
                            // The event payload is cast to String as a task id. Only an id equal
                            // to this page's task id triggers a refresh, so other pages ignore
                            // scans of other tasks.
                            val id = rxBean.`object` as String
                            KLog.d("ffffaaaaaa>$id  >${data?.id}")
                            if (id == data?.id) {
                                // Refreshes with type 1, which shows the dialog and re-evaluates
                                // polling.
                                usedetailInfo(1)
                            }
                        }

                    }
                }
        }
        // The subscription is tracked in RxSubscriptions until onDestroy removes it.
        RxSubscriptions.add(disposable)
    }

    /**
     * 注销RxBus
     */
    override fun onDestroy() {
        super.onDestroy()
        // Ends the bus subscription, so events no longer reach this fragment.
        RxSubscriptions.remove(disposable)
        // Disposes the polling timer, so no further refresh ticks run for this fragment.
        composite.clear()
    }


    /**
     * 设置布局
     */
    override fun getLayoutResId(): Int = R.layout.viewpager_project_driver
}
