/*
 * Shows one vehicle-use task, held in an AppListResponse.Data record, as a page and moves it
 * through its numbered status stages. initView attaches the click handlers, subscribes to the
 * RxBus and draws the first view, and initData starts a repeating refresh. Every refresh goes
 * through usedetailInfo, which replaces the shared `data` field with the server's copy and redraws
 * everything through setViewShow. A QR scan result, a successful car return, a matching capture
 * event on the bus and the page becoming visible all end in that same refresh path. The bus
 * subscription and the polling subscription are both released in onDestroy.
 */
package com.lordato.zczl.ui.digitalLabour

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
import io.reactivex.schedulers.Schedulers

/**
 * The record passed in is only the starting state. Each successful detail request replaces it, so
 * every later render and request reads the newest server copy.
 */
class LabProjectDriverItemFragment(d:AppListResponse.Data) : BaseFragment(), View.OnClickListener {
    /**
     * Holds the RxBus subscription made in registerRxBus. The same reference is registered with
     * RxSubscriptions and removed again in onDestroy.
     */
    private var disposable: Disposable? = null
    /**
     * Shared by all methods: setViewShow renders from it, the requests send its id, and onSuccess
     * reassigns it. Reads after a refresh therefore see the new record, including its id.
     */
    private var data : AppListResponse.Data = d
    /**
     * Owns only the polling subscription. cycleRequest clears it before each start, and onDestroy
     * clears it at the end.
     */
    private var composite: CompositeDisposable = CompositeDisposable()

    override fun getLayoutResId(): Int {
        return R.layout.viewpager_security_project_driver
    }

    /**
     * registerRxBus runs before the first render, so a capture event that arrives from now on can
     * already refresh this page. setViewShow runs last because it needs the inflated view that
     * requireView returns.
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

    // Periodically refresh the details while the task is in status 1, 2 or 3
    private fun cycleRequest() {
        // Clearing first means repeated calls, such as one after each type-1 refresh, never leave
        // two intervals running. If the new status is outside 1–3, nothing restarts, so polling
        // stops. Polling refreshes use type 0, which never calls this method, so a running
        // interval lasts until a type-1 refresh or onDestroy.
        composite.clear()
        // getCarStatus turns the raw status into the 0–7 codes that setViewShow switches on. Only
        // codes 1, 2 and 3 start polling.
        if (LocalUtils.getCarStatus(data.status) == 1 || LocalUtils.getCarStatus(data.status) == 2 || LocalUtils.getCarStatus(data.status) == 3) {
            // The interval is started with the arguments 0 and 30 and is added to composite. Each
            // tick runs a silent type-0 refresh, which shows no dialog.
            RxJavaIntervalManager.getInstance().interval(composite,0,30){
                usedetailInfo(0)
            }
        }
    }

    /**
     * The clicked view is matched by identity against views found again by id on each click. Only
     * the four views that initView registered can arrive here.
     */
    override fun onClick(p0: View?) {
        if (p0 == requireView().findViewById<AppCompatButton>(R.id.btnLeadCar)) {
            // Request code 100 asks for the camera permission. Only when it is granted does qRCode
            // open the scanner; a refusal shows a toast.
            Permission.with(this).addRequestCode(100).addPermissions(Manifest.permission.CAMERA).addInterface(object : PermissionResult {
                override fun result(code: Int) {
                    qRCode()
                }

                override fun faild(code: Int) {
                    ToastUtils.showShort(R.string.picture_camera)
                }
            }).submit()
        } else if (p0 == requireView().findViewById<AppCompatTextView>(R.id.tvApplicant)) {
            // When the call permission is granted, the applicant's phone is dialled. A null
            // apply_phone skips the call without any message.
            Permission.with(this).addRequestCode(100).addPermissions(Manifest.permission.CALL_PHONE).addInterface(object : PermissionResult {
                override fun result(code: Int) {
                    data.apply_phone?.let { PhoneUtils.call(it) }

                }

                override fun faild(code: Int) {
                    ToastUtils.showShort(R.string.toast_need_call_permission)
                }
            }).submit()
        } else if (p0 == requireView().findViewById<AppCompatButton>(R.id.btnStatus)) {
            // setViewShow makes this button clickable only for status code 5. Codes 1, 2, 3 and 6
            // set it unclickable, and codes 0, 4 and 7 leave it as it was.
            returnCar()
        } else if (p0 == requireView().findViewById<AppCompatImageView>(R.id.imgDown)) {
            // Toggles the details section. The icon shows icon_case_up while the section is
            // collapsed and icon_case_down while it is expanded.
            if (requireView().findViewById<ConstraintLayout>(R.id.cltContent).visibility == View.VISIBLE) {
                requireView().findViewById<ConstraintLayout>(R.id.cltContent).visibility = View.GONE
                requireView().findViewById<AppCompatImageView>(R.id.imgDown).setImageResource(R.mipmap.icon_case_up)
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.cltContent).visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.imgDown).setImageResource(R.mipmap.icon_case_down)
            }
        }
    }

    /**
     * Draws every field from the current `data` and runs again after each refresh. Views that a
     * status branch does not touch keep whatever an earlier call set on them.
     */
    private fun setViewShow() {
        requireView().findViewById<AppCompatTextView>(R.id.tvCarName).text = data.car_name
        requireView().findViewById<AppCompatTextView>(R.id.tvCarNumber).text = data.carno
        // The remaining-task text is written only when have_num is non-empty. A later empty value
        // therefore leaves the previous text in place.
        if (!data.have_num.isNullOrEmpty()) {
            // The formatted string is parsed as HTML before display, so markup in the string
            // resource is rendered rather than shown literally.
            requireView().findViewById<AppCompatTextView>(R.id.tvTask).text = Html.fromHtml(String.format(getString(R.string.txt_shengyu_task), data.have_num))
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvTaskNumber).text = String.format(getString(R.string.txt_tast_number), data.no)
        // With a company, the applicant line is built as "name  phone  (company)", with two spaces
        // between parts. Without a company, the parenthesised part is dropped.
        if (data.apply_company.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tvApplicant).text = String.format(getString(R.string.txt_applicant), "${data.apply_truename}  ${data.apply_phone}")
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvApplicant).text = String.format(getString(R.string.txt_applicant), "${data.apply_truename}  ${data.apply_phone}  (${data.apply_company})")
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvAddress).text = data.area
        // The view is hidden for a blank carroom_no and shown again when a later refresh brings a
        // value.
        requireView().findViewById<AppCompatTextView>(R.id.tvWorkshopNumber).visibility =
            if (data.carroom_no.isNullOrBlank()) View.GONE else View.VISIBLE
        // The text is assigned even while the view is hidden, so it is already correct when a
        // later refresh makes the view visible again.
        requireView().findViewById<AppCompatTextView>(R.id.tvWorkshopNumber).text = data.carroom_no
        requireView().findViewById<AppCompatTextView>(R.id.tvCause).text = data.reason
        // The four avatar slots use the same image for the placeholder and the error image. Each
        // URL comes from its own field of `data`.
        GlideUtils.getInstance().picShow(activity, data.avatar, R.mipmap.icon_case_time, R.mipmap.icon_case_time, requireView().findViewById<CircleImageView>(R.id.imgTaskLeadCar))
        GlideUtils.getInstance().picShow(activity, data.start_admin_avatar, R.mipmap.icon_case_time, R.mipmap.icon_case_time, requireView().findViewById<CircleImageView>(R.id.imgTaskStart))
        GlideUtils.getInstance().picShow(activity, data.end_admin_avatar, R.mipmap.icon_case_time, R.mipmap.icon_case_time, requireView().findViewById<CircleImageView>(R.id.imgTaskEnd))
        GlideUtils.getInstance().picShow(activity, data.back_admin_avatar, R.mipmap.icon_case_time, R.mipmap.icon_case_time, requireView().findViewById<CircleImageView>(R.id.imgTaskBackCar))
        // Each branch sets the controls for one status code. A code outside 0–7 matches no branch
        // and leaves those controls unchanged.
        when (LocalUtils.getCarStatus(data.status)) {
            0 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.cltTasking).visibility = View.GONE
                // Only the part after the first space of each planned time is shown. For example,
                // "<day> 08:00" and "<day> 17:00" give "08:00-17:00". Both values must contain a
                // space; otherwise the [1] index throws.
                if (null != data.plan_starttime && null != data.plan_endtime) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).text = String.format(getString(R.string.txt_plan), "${data.plan_starttime?.split(" ")!![1]}-${data.plan_endtime?.split(" ")!![1]}")
                }
            }
            // Code 1 shows the task timeline with only the lead-car time filled in and the other
            // three times as "--". The status button is unclickable.
            1 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cltTasking).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text = String.format(getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text = String.format(getString(R.string.txt_task_start_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text = String.format(getString(R.string.txt_task_end_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text = String.format(getString(R.string.txt_task_back_car_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = String.format(getString(R.string.txt_task_apply_sure), "${data.apply_truename}")
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text = getString(R.string.txt_task_to_start)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = false
            }
            // Codes 2 and 3 fill in the same views the same way and differ only in the button
            // label. The duration text comes from LocalUtils.getTaskDuration with the start and
            // end times.
            2 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cltTasking).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text = String.format(getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text = String.format(getString(R.string.txt_task_start_time), data.starttime)
                // activity!! requires the fragment to be attached when a refresh result is drawn;
                // this holds for every setTextColor call in these branches.
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(activity!!.resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text = String.format(getString(R.string.txt_task_end_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text = String.format(getString(R.string.txt_task_back_car_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = Html.fromHtml(String.format(getString(R.string.txt_work_duration), LocalUtils.getTaskDuration(data.starttime, data.endtime)))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text = getString(R.string.txt_task_delayed_review)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = false
            }
            3 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cltTasking).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text = String.format(getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text = String.format(getString(R.string.txt_task_start_time), data.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(activity!!.resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text = String.format(getString(R.string.txt_task_end_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text = String.format(getString(R.string.txt_task_back_car_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = Html.fromHtml(String.format(getString(R.string.txt_work_duration), LocalUtils.getTaskDuration(data.starttime, data.endtime)))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text = getString(R.string.txt_task_to_end)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = false
            }
            // Codes 4 and 7 only hide the lead-car button and the plan time. The timeline, status
            // text and button keep whatever a previous render gave them.
            4 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
            }
            // Code 5 is the only state in which the status button is clickable. It gets white text
            // and the icon_login_bg1 background, so a tap there reaches returnCar.
            5 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cltTasking).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text = String.format(getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text = String.format(getString(R.string.txt_task_start_time), data.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(activity!!.resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text = String.format(getString(R.string.txt_task_end_time), data.endtime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).setTextColor(activity!!.resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text = String.format(getString(R.string.txt_task_back_car_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = Html.fromHtml(String.format(getString(R.string.txt_work_duration), LocalUtils.getTaskDuration(data.starttime, data.endtime)))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text = getString(R.string.txt_task_back_car)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).setTextColor(activity!!.resources.getColor(R.color.white))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).setBackgroundResource(R.mipmap.icon_login_bg1)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = true
            }
            // Code 6 fills in all four timeline times. The button turns grey on icon_login_bg2 and
            // is unclickable.
            6 -> {
                requireView().findViewById<AppCompatButton>(R.id.btnLeadCar).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cltTasking).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text = String.format(getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text = String.format(getString(R.string.txt_task_start_time), data.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(activity!!.resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text = String.format(getString(R.string.txt_task_end_time), data.endtime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).setTextColor(activity!!.resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text = String.format(getString(R.string.txt_task_back_car_time), data.backtime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).setTextColor(activity!!.resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = Html.fromHtml(String.format(getString(R.string.txt_work_duration), LocalUtils.getTaskDuration(data.starttime, data.endtime)))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text = getString(R.string.txt_task_end)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).setTextColor(activity!!.resources.getColor(R.color.c_81858F))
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
     * Opens CaptureActivity with type 0 and the task id, carno and car_number as three positional
     * extras. Request code 100 is the one onActivityResult handles.
     */
    private fun qRCode() {
        val intent = Intent(activity, CaptureActivity::class.java)
        intent.putExtra("type", 0)
        intent.putExtra("first_param", data.id)
        intent.putExtra("second_param", data.carno)
        intent.putExtra("third_param", data.car_number)
        startActivityForResult(intent, 100)
    }

    /**
     * Inside this method the parameter `data` hides the field and refers to the returned Intent.
     * Any result for code 100 starts a type-1 refresh, whatever the resultCode, including a
     * cancelled scan.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                usedetailInfo(1)
            }
        }
    }

    /**
     * Fetches the task's details by session id and task id on the io scheduler and handles the
     * reply on the main thread. With type 1, the fetch shows a loading dialog and then rechecks
     * polling. With type 0, it refreshes silently, which is what polling, becoming visible and
     * initial load use.
     */
    private fun usedetailInfo(type: Int) {
        RetrofitClient
                .getInstance()
                .create(ApiService::class.java)
                .usedetailInfo(LocalUtils.getSID(), data.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The dialog is shown only for type 1, so background polling does not
                    // interrupt the user.
                    if (type == 1) {
                        showDialog()
                    }
                }
                .subscribe(object : ApiObserver<AppListResponse.Data>(this.lifecycle) {
                    override fun onSuccess(t: AppListResponse.Data?) {
                        super.onSuccess(t)
                        // A null body leaves both `data` and the view unchanged. Otherwise the
                        // record is replaced before the redraw, so setViewShow reads the new
                        // values.
                        t?.let {
                            data = it
                            setViewShow()
                            if (type == 1) {
                                // A user-triggered change can move the status into or out of 1–3,
                                // so polling is restarted or stopped to match the new status.
                                cycleRequest()
                            }
                        }
                    }

                    // Dismisses the dialog that doOnSubscribe showed for type 1. Type 0 never
                    // showed one.
                    override fun onFinish() {
                        super.onFinish()
                        if (type == 1) {
                            dismissDialog()
                        }
                    }

                    // Failures are only passed to the base observer. The current view and `data`
                    // stay as they were.
                    override fun onFailed(e: Throwable) {
                        super.onFailed(e)
                    }
                })
    }

    /**
     * Sends the return-car request for the current task id and shows a dialog for the length of
     * the call. On success, a type-1 detail refresh follows.
     */
    private fun returnCar() {
        RetrofitClient
                .getInstance()
                .create(ApiService::class.java)
                .returnCar(LocalUtils.getSID(), data.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    showDialog()
                }
                .subscribe(object : ApiObserver<Any>(this.lifecycle) {
                    override fun onSuccess(t: Any?) {
                        super.onSuccess(t)
                        // The follow-up refresh redraws the view for the new status and lets
                        // cycleRequest decide whether polling continues.
                        usedetailInfo(1)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Closes this request's dialog. The follow-up refresh shows and dismisses
                        // its own dialog separately.
                        dismissDialog()
                    }

                    override fun onFailed(e: Throwable) {
                        super.onFailed(e)
                    }
                })
    }

    /**
     * Each time this page becomes the visible one, a silent type-0 refresh runs, so switching
     * pages shows fresh data without a dialog.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            usedetailInfo(0)
        }
    }
    /**
     * 注册RxBus
     */
    fun registerRxBus() {
        // Receives every RxEventEntity on the bus and acts only on RX_H5_CAPTURE events. The
        // payload is cast to String and compared with the current task id, so only the page whose
        // task matches runs a type-1 refresh, and other pages ignore the event.
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)?.subscribe {
            if (it.tpye == ConstantOther.RX_H5_CAPTURE) {
                val casePorjectId =  it.`object` as String
                KLog.d("ffffaaaaaa>"+ casePorjectId+"  >"+data.id)
                if (casePorjectId == data.id){
                    usedetailInfo(1)
                }
            }

        }
        // Registering the subscription with RxSubscriptions lets onDestroy remove the same
        // disposable again.
        RxSubscriptions.add(disposable)
    }

    /**
     * Removes the bus subscription and stops polling, so no interval tick or capture event reaches
     * this fragment after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxSubscriptions.remove(disposable)
        composite.clear()
    }


}
