/*
 * Shows one car record and keeps it current while the page lives. setViewShow draws whatever is in
 * data and chooses which views appear from the number LocalUtils.getCarStatus returns for
 * data.status. usedetailInfo fetches the record again, replaces data and redraws. Refreshes come
 * from a repeating timer (statuses 1 to 3), from the page becoming visible, from the
 * CaptureActivity result, from a matching RxBus event and after returnCar succeeds. The timer is
 * held in composite and the bus subscription in disposable, and onDestroy releases both.
 */
package com.lordato.zczl.ui.digitalStirring

import android.Manifest
import android.content.Intent
import android.text.Html
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.android.huangl.permission.Permission
import com.android.huangl.permission.PermissionResult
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
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * data starts as an empty Data and is a var because each successful usedetailInfo call replaces
 * it. Every view and every request reads it, so data.id decides which record the network calls
 * target.
 */
class StirProjectDriverItemFragment(private var data: AppListResponse.Data = AppListResponse.Data()) : BaseFragment(), View.OnClickListener {
    /**
     * Holds the polling timer started by cycleRequest. It is cleared before each reschedule and
     * again in onDestroy.
     */
    private val composite = CompositeDisposable()
    override fun getLayoutResId(): Int {
        return R.layout.viewpager_stir_project_driver
    }

    /**
     * Order matters here: setOnClickListener makes a view clickable, so setViewShow must run after
     * the listeners are attached. Otherwise its isClickable = false for btnStatus would be undone.
     */
    override fun initView() {
        registerRxBus()
        requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvApplicant).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.btnStatus).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.imgDown).setOnClickListener(this)
        setViewShow()
    }

    override fun initData() {
        cycleRequest()
    }

    /**
     * Starts, restarts or stops polling to match the current status. Clearing composite first
     * drops the timer from any earlier call, so at most one timer runs. For statuses outside 1 to
     * 3 nothing is rescheduled, so polling simply stops.
     */
    private fun cycleRequest() {
        composite.clear()
        when(LocalUtils.getCarStatus(data.status)) {
            1, 2, 3 -> {
                // The initial delay is 0L, so the first silent refresh fires right away. It then
                // repeats with period 30L until composite is cleared. Example: status 2 gives a
                // timer; status 5 leaves composite empty.
                RxJavaIntervalManager.getInstance().interval(composite, 0L, 30L) { usedetailInfo(0) }
            }
        }
    }

    override fun onClick(v: View) {
        when {
            // Each click finds the view again and compares it by identity, so the branches depend
            // only on the view ids.
            v === requireView().findViewById<AppCompatButton?>(R.id.btnLeadCar) -> {
                Permission.with(this)
                    .addRequestCode(100)
                    .addPermissions(Manifest.permission.CAMERA)
                    .addInterface(object : PermissionResult {
                        override fun result(requestCode: Int) {
                            // The scanner opens only after CAMERA is granted. Its result returns
                            // through onActivityResult with request code 100.
                            qRCode()
                        }

                        override fun faild(requestCode: Int) {
                            ToastUtils.showShort(R.string.picture_camera)
                        }
                    })
                    .submit()
            }
            v === requireView().findViewById<AppCompatTextView?>(R.id.tvApplicant) -> {
                Permission.with(this)
                    .addRequestCode(100)
                    .addPermissions(Manifest.permission.CALL_PHONE)
                    .addInterface(object : PermissionResult {
                        override fun result(requestCode: Int) {
                            // Nothing happens when apply_phone is null. The call goes through
                            // PhoneUtils only once CALL_PHONE is granted.
                            data.apply_phone?.let { PhoneUtils.call(it) }
                        }

                        override fun faild(requestCode: Int) {
                            ToastUtils.showShort(R.string.toast_need_call_permission)
                        }
                    })
                    .submit()
            }
            v === requireView().findViewById<AppCompatButton?>(R.id.btnStatus) -> {
                // Whether this can fire depends on isClickable, which setViewShow turns off for
                // statuses 1, 2, 3 and 6 and on for status 5.
                returnCar()
            }
            v === requireView().findViewById<AppCompatImageView?>(R.id.imgDown) -> {
                // Toggles cltContent. The arrow shows icon_case_up while the content is collapsed
                // and icon_case_down while it is expanded.
                if (requireView().findViewById<ConstraintLayout?>(R.id.cltContent).getVisibility() ==
                    View.VISIBLE) {
                    requireView().findViewById<ConstraintLayout?>(R.id.cltContent).setVisibility(View.GONE)
                    requireView().findViewById<AppCompatImageView?>(R.id.imgDown).setImageResource(
                        R.mipmap.icon_case_up)
                } else {
                    requireView().findViewById<ConstraintLayout?>(R.id.cltContent).setVisibility(View.VISIBLE)
                    requireView().findViewById<AppCompatImageView?>(R.id.imgDown).setImageResource(
                        R.mipmap.icon_case_down)
                }
            }
        }
    }

    /**
     * Redraws every field from data and runs again on each refresh. A view that a branch below
     * does not touch keeps whatever an earlier call set.
     */
    private fun setViewShow() {
        requireView().findViewById<AppCompatTextView>(R.id.tvCarName).text = data.car_name
        requireView().findViewById<AppCompatTextView>(R.id.tvCarNumber).text = data.carno
        // tvTask is written only when have_num has text; otherwise it keeps its previous text.
        // Html.fromHtml renders any markup in the format string.
        if (!data.have_num.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tvTask).text =
                Html.fromHtml(String.format(getString(R.string.txt_shengyu_task), data.have_num))
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvTaskNumber).text =
            String.format(getString(R.string.txt_tast_number), data.no)
        // The applicant line joins name and phone with two spaces, and adds the company in
        // parentheses only when it is non-empty. Example: name A, phone 123, company C gives "A
        // 123  (C)".
        if (data.apply_company.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tvApplicant).text =
                String.format(getString(R.string.txt_applicant),
                    data.apply_truename + "  " + data.apply_phone)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvApplicant).text =
                String.format(getString(R.string.txt_applicant),
                    data.apply_truename + "  " +
                            data.apply_phone + "  (" + data.apply_company + ")")
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvAddress).text = data.area
        // tvWorkshopNumber is hidden while the number is blank. Its text is still set below in both cases.
        requireView().findViewById<AppCompatTextView>(R.id.tvWorkshopNumber).visibility =
            if (data.carroom_no.isNullOrBlank()) View.GONE else View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tvWorkshopNumber).text = data.carroom_no
        requireView().findViewById<AppCompatTextView>(R.id.tvCause).text = data.reason
        // Each avatar below passes icon_case_time for both drawable arguments of picShow, together
        // with its own CircleImageView.
        GlideUtils.getInstance()
            .picShow(activity, data.avatar, R.mipmap.icon_case_time, R.mipmap.icon_case_time,
                requireView().findViewById<CircleImageView>(R.id.imgTaskLeadCar))
        GlideUtils.getInstance()
            .picShow(activity, data.start_admin_avatar, R.mipmap.icon_case_time,
                R.mipmap.icon_case_time, requireView().findViewById<CircleImageView>(R.id.imgTaskStart))
        GlideUtils.getInstance()
            .picShow(activity, data.end_admin_avatar, R.mipmap.icon_case_time, R.mipmap.icon_case_time,
                requireView().findViewById<CircleImageView>(R.id.imgTaskEnd))
        GlideUtils.getInstance()
            .picShow(activity, data.back_admin_avatar, R.mipmap.icon_case_time, R.mipmap.icon_case_time,
                requireView().findViewById<CircleImageView>(R.id.imgTaskBackCar))

        // Statuses 0, 4 and 7 show only the plan area or hide it. Statuses 1, 2, 3, 5 and 6 show
        // cltTasking, and each later status fills in one more timestamp in place of "--" and
        // darkens it with c_262425.
        when (LocalUtils.getCarStatus(data.status)) {
            0 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).setVisibility(View.VISIBLE)
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.cltTasking).visibility = View.GONE
                // Both plan times must be non-null and must contain a space; the token after the
                // first space is used. Example: "<day> 08:00" and "<day> 17:30" become
                // "08:00-17:30".
                if (data.plan_starttime != null && data.plan_endtime != null) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).text = String.format(
                        getString(R.string.txt_plan),
                        data.plan_starttime!!.split(" ")[1] + "-" + data.plan_endtime!!.split(" ")[1])
                }
            }
            1 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).setVisibility(View.GONE)
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cltTasking).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text = String.format(
                    getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text = String.format(
                    getString(R.string.txt_task_start_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text = String.format(
                    getString(R.string.txt_task_end_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text = String.format(
                    getString(R.string.txt_task_back_car_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = String.format(
                    getString(R.string.txt_task_apply_sure), data.apply_truename)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text = getString(R.string.txt_task_to_start)
                // Set after the text so the button shows a label but ignores taps while the task
                // waits to start.
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = false
            }
            2 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).setVisibility(View.GONE)
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cltTasking).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text = String.format(
                    getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text = String.format(
                    getString(R.string.txt_task_start_time), data.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(
                    requireActivity().getResources().getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text = String.format(
                    getString(R.string.txt_task_end_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text = String.format(
                    getString(R.string.txt_task_back_car_time), "--")
                // The duration comes from LocalUtils.getTaskDuration(starttime, endtime) and is
                // passed through Html.fromHtml, because the format string may carry markup.
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = Html.fromHtml(String.format(
                    getString(R.string.txt_work_duration),
                    LocalUtils.getTaskDuration(data.starttime, data.endtime)))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text = getString(R.string.txt_task_delayed_review)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = false
            }
            3 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).setVisibility(View.GONE)
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cltTasking).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text = String.format(
                    getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text = String.format(
                    getString(R.string.txt_task_start_time), data.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(
                    requireActivity().getResources().getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text = String.format(
                    getString(R.string.txt_task_end_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text = String.format(
                    getString(R.string.txt_task_back_car_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = Html.fromHtml(String.format(
                    getString(R.string.txt_work_duration),
                    LocalUtils.getTaskDuration(data.starttime, data.endtime)))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text = getString(R.string.txt_task_to_end)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = false
            }
            // Hides only the lead-car button and plan time; cltTasking and btnStatus stay as an
            // earlier call left them.
            4 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).setVisibility(View.GONE)
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
            }
            5 -> {//待还车
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).setVisibility(View.GONE)
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cltTasking).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text = String.format(
                    getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text = String.format(
                    getString(R.string.txt_task_start_time), data.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(
                    requireActivity().getResources().getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text = String.format(
                    getString(R.string.txt_task_end_time), data.endtime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).setTextColor(
                    requireActivity().getResources().getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text = String.format(
                    getString(R.string.txt_task_back_car_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = Html.fromHtml(String.format(
                    getString(R.string.txt_work_duration),
                    LocalUtils.getTaskDuration(data.starttime, data.endtime)))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text = getString(R.string.txt_task_back_car)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).setTextColor(
                    requireActivity().getResources().getColor(R.color.white))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).setBackgroundResource(
                    R.mipmap.icon_login_bg1)
                // This is the one status that turns btnStatus clickable again, with white text on
                // icon_login_bg1, so a tap reaches returnCar.
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = true

            }
            6 -> {//完成
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).setVisibility(View.GONE)
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cltTasking).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text = String.format(
                    getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text = String.format(
                    getString(R.string.txt_task_start_time), data.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(
                    requireActivity().getResources().getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text = String.format(
                    getString(R.string.txt_task_end_time), data.endtime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).setTextColor(
                    requireActivity().getResources().getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text = String.format(
                    getString(R.string.txt_task_back_car_time), data.backtime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).setTextColor(
                    requireActivity().getResources().getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = Html.fromHtml(String.format(
                    getString(R.string.txt_work_duration),
                    LocalUtils.getTaskDuration(data.starttime, data.endtime)))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text = getString(R.string.txt_task_end)
                // The finished state shows a grey label on icon_login_bg2 and turns clicks off.
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).setTextColor(
                    requireActivity().getResources().getColor(R.color.c_81858F))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).setBackgroundResource(
                    R.mipmap.icon_login_bg2)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = false
            }
            // Like status 4, this only hides the lead-car button and plan time.
            7 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).setVisibility(View.GONE)
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
            }
        }
    }

    /**
     * Passes the record id, carno and car_number, plus type 0, to CaptureActivity as extras.
     */
    private fun qRCode() {
        val intent = Intent(activity, CaptureActivity::class.java)
        intent.putExtra("type", 0)
        intent.putExtra("first_param", data.id)
        intent.putExtra("second_param", data.carno)
        intent.putExtra("third_param", data.car_number)
        // Request code 100 is what onActivityResult checks before refreshing.
        startActivityForResult(intent, 100)
    }

    /**
     * The Intent parameter shadows the field data; the refresh below reads the field through
     * usedetailInfo, not the Intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so returning from the scanner triggers a refresh even when
        // the scan was cancelled.
        if (requestCode == 100) {
            usedetailInfo(1)
        }
    }

    /**
     * type 0 is a silent refresh, used by the timer and by visibility changes. type 1 shows a
     * loading dialog, dismisses it when the call finishes and re-evaluates polling afterwards.
     */
    private fun usedetailInfo(type: Int) {
        RetrofitClient.getInstance().create(ApiService::class.java)
            .usedetailInfo(LocalUtils.getSID(), data.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable -> if (type == 1) showDialog() }
            .subscribe(object : ApiObserver<AppListResponse.Data>(lifecycle) {
                override fun onSuccess(t: AppListResponse.Data?) {
                    super.onSuccess(t)
                    // A null body leaves data and the views as they were.
                    if (t != null) {
                        data = t
                        setViewShow()
                        // Only type 1 reschedules, since the status may have changed after a scan,
                        // a bus event or a return. Calling this from a poll tick would clear
                        // composite, and with it the running timer itself.
                        if (type == 1) {
                            cycleRequest()
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    if (type == 1) {
                        dismissDialog()
                    }
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }

    /**
     * Sends the return request for data.id behind a loading dialog.
     */
    private fun returnCar() {
        RetrofitClient.getInstance().create(ApiService::class.java)
            .returnCar(LocalUtils.getSID(), data.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable -> showDialog() }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    // On success the record is fetched again with type 1. That shows another
                    // dialog, redraws the new status and restarts or stops polling to match it.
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
     * Each time the page becomes visible to the user it refreshes silently, and polling is left as
     * it was.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {//可见时再刷
            usedetailInfo(0)
        }
    }

    private var disposable: Disposable? = null
    /**
     * Listens on the shared RxBus for RX_H5_CAPTURE events. The subscription is also added to
     * RxSubscriptions, and onDestroy removes it from there.
     */
    fun registerRxBus() {
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)
            ?.subscribe(Consumer { rxEventEntity ->
                when (rxEventEntity.tpye) {
                    ConstantOther.RX_H5_CAPTURE -> {
                        // The event payload is cast to String, so RX_H5_CAPTURE events must carry
                        // a String id.
                        val id: String = rxEventEntity.`object` as String
                        KLog.d("ffffaaaaaa>" + id + "  >" + data.id)
                        // Only the fragment whose record id matches the event refreshes; other
                        // pages ignore it.
                        if (id.equals(data.id)) {
                            usedetailInfo(1)
                        }
                    }
                }
            })
        RxSubscriptions.add(disposable)
    }

    /**
     * Removes the bus subscription and clears composite, which stops polling once the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxSubscriptions.remove(disposable)
        composite.clear()
    }
}
