/*
 * Shows one vehicle-use task as a card and keeps it current while the fragment lives. The
 * constructor's item is drawn by setViewShow, and every successful usedetailInfo call replaces
 * data and redraws the whole card. Refreshes come from a timer that runs only while the task's
 * status maps to 1, 2 or 3, from becoming visible, from returning from the scanner, from a
 * successful return-car call, and from a bus event carrying this item's id. The mapped status
 * decides which views show and whether the status button accepts taps. onDestroy releases both the
 * bus subscription and the timer.
 */
package com.lordato.zczl.ui.digitalSecurity

import android.annotation.SuppressLint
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
 * Holds one item from the list response and renders it. Clicks from the lead-car button, applicant
 * line, status button and collapse arrow all come back to the single onClick below.
 */
class SecurityProjectDriverItemFragment(d: AppListResponse.Data) :
    BaseFragment(),
    View.OnClickListener {

    /**
     * Bus subscription made in registerRxBus. It stays null until initView runs and is released in
     * onDestroy.
     */
    private var disposable: Disposable? = null
    /**
     * The item currently shown. It is replaced as a whole by each non-null detail response, and
     * every request, the scanner extras and the bus filter read their id from it.
     */
    private var data: AppListResponse.Data = d
    /**
     * Holds only the polling timer. cycleRequest empties it before starting a new timer, and
     * onDestroy empties it for good.
     */
    private var composite: CompositeDisposable =
        CompositeDisposable()

    /**
     * Subscribes to the bus first, then wires the clicks, then draws. Drawing must come after the
     * listeners, as explained below.
     */
    override fun initView() {
        registerRxBus()
        // setOnClickListener makes a view clickable. Because setViewShow runs after this, its
        // isClickable = false in states 1, 2, 3 and 6 overrides that and leaves btnStatus inert.
        requireView()!!.findViewById<AppCompatButton>(R.id.btnLeadCar).setOnClickListener(this)
        requireView()!!.findViewById<AppCompatTextView>(R.id.tvApplicant).setOnClickListener(this)
        requireView()!!.findViewById<AppCompatButton>(R.id.btnStatus).setOnClickListener(this)
        requireView()!!.findViewById<AppCompatImageView>(R.id.imgDown).setOnClickListener(this)

        // The first draw uses the constructor's item. Later draws come only from onSuccess in
        // usedetailInfo.
        setViewShow()
    }

    /**
     * Starts polling from the constructor item's status. An item in any state other than 1, 2 or 3
     * starts no timer here.
     */
    override fun initData() {
        cycleRequest()
    }

    // Poll the detail every 30 seconds while the task is in one of the active states
    private fun cycleRequest() {
        // Clearing first means at most one timer runs per fragment. A status outside 1–3 leaves
        // the fragment with none. Example: after returning the car, the status maps to 6, the
        // clear runs, the if fails, and polling stops.
        composite.clear()
        val status = LocalUtils.getCarStatus(data.status)
        if (status == 1
            || status == 2
            || status == 3
        ) {
            // The timer is handed composite, the same container emptied above and in onDestroy.
            RxJavaIntervalManager.getInstance()
                .interval(
                    composite,
                    0L,
                    30L,
                    {
                        // Ticks use type 0, so polling never shows or dismisses the progress
                        // dialog and never restarts this timer.
                        usedetailInfo(0)
                    }
                )
        }
    }

    /**
     * Matches the clicked view against each view looked up again by id. Only those four ids have
     * this listener, so no else branch is needed.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView()!!.findViewById<AppCompatButton>(R.id.btnLeadCar) -> {
                // Asks for CAMERA under request code 100. On grant it opens the scanner; on
                // refusal it only shows a toast, and the scanner is not opened.
                Permission.with(this)
                    .addRequestCode(100)
                    .addPermissions(android.Manifest.permission.CAMERA)
                    .addInterface(object :
                        PermissionResult {
                        override fun result(code: Int) {
                            // Launches CaptureActivity, whose result comes back through
                            // onActivityResult under the same code 100.
                            qRCode()
                        }

                        override fun faild(code: Int) {
                            ToastUtils.showShort(R.string.picture_camera)
                        }
                    })
                    .submit()
            }

            // Same permission pattern, but for CALL_PHONE, and it dials the applicant's number.
            requireView()!!.findViewById<AppCompatTextView>(R.id.tvApplicant) -> {
                Permission.with(this)
                    .addRequestCode(100)
                    .addPermissions(android.Manifest.permission.CALL_PHONE)
                    .addInterface(object :
                        PermissionResult {
                        override fun result(code: Int) {
                            // When apply_phone is null the grant does nothing, with no call and no
                            // message.
                            data.apply_phone?.let { PhoneUtils.call(it) }
                        }

                        override fun faild(code: Int) {
                            ToastUtils.showShort(R.string.toast_need_call_permission)
                        }
                    })
                    .submit()
            }

            // Taps only arrive here while btnStatus is clickable, which setViewShow allows in
            // state 5 alone.
            requireView()!!.findViewById<AppCompatButton>(R.id.btnStatus) -> {
                returnCar()
            }

            // Toggles the detail panel. The arrow shows icon_case_up while the panel is collapsed
            // and icon_case_down while it is expanded.
            requireView()!!.findViewById<AppCompatImageView>(R.id.imgDown) -> {
                if (requireView()!!.findViewById<ConstraintLayout>(R.id.cltContent).visibility == View.VISIBLE) {
                    requireView()!!.findViewById<ConstraintLayout>(R.id.cltContent).visibility =
                        View.GONE
                    requireView()!!.findViewById<AppCompatImageView>(R.id.imgDown)
                        .setImageResource(R.mipmap.icon_case_up)
                } else {
                    requireView()!!.findViewById<ConstraintLayout>(R.id.cltContent).visibility =
                        View.VISIBLE
                    requireView()!!.findViewById<AppCompatImageView>(R.id.imgDown)
                        .setImageResource(R.mipmap.icon_case_down)
                }
            }
        }
    }

    /**
     * Copies every displayed field from data into the layout, then applies the per-status
     * visibility, labels and button state. It is called again after each refresh, so views a
     * branch does not touch keep what an earlier draw set.
     */
    private fun setViewShow() {

        requireView()!!.findViewById<AppCompatTextView>(R.id.tvCarName).text = data.car_name

        requireView()!!.findViewById<AppCompatTextView>(R.id.tvCarNumber).text = data.carno

        // With an empty or null have_num, tvTask keeps its earlier text. The formatted resource
        // string is parsed as HTML so markup in it is rendered.
        if (!data.have_num.isNullOrEmpty()) {
            requireView()!!.findViewById<AppCompatTextView>(R.id.tvTask).text =
                Html.fromHtml(
                    String.format(
                        getString(R.string.txt_shengyu_task),
                        data.have_num
                    )
                )
        }

        requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskNumber).text =
            String.format(getString(R.string.txt_tast_number), data.no)

        // Builds the applicant line from name and phone separated by two spaces, adding the
        // company in parentheses when present. Example: name N, phone P, company C gives "N  P
        // (C)"; without a company it gives "N  P".
        if (data.apply_company.isNullOrEmpty()) {
            requireView()!!.findViewById<AppCompatTextView>(R.id.tvApplicant).text =
                String.format(
                    getString(R.string.txt_applicant),
                    data.apply_truename + "  " + data.apply_phone
                )
        } else {
            requireView()!!.findViewById<AppCompatTextView>(R.id.tvApplicant).text =
                String.format(
                    getString(R.string.txt_applicant),
                    data.apply_truename + "  " + data.apply_phone + "  (" + data.apply_company + ")"
                )
        }

        requireView()!!.findViewById<AppCompatTextView>(R.id.tvAddress).text =
            data.area

        // Hidden while the number is blank, shown again when a refresh brings one. The text is
        // assigned in either case.
        requireView()!!.findViewById<AppCompatTextView>(R.id.tvWorkshopNumber).visibility =
            if (data.carroom_no == null || data.carroom_no.isNullOrBlank()) View.GONE else View.VISIBLE
        requireView()!!.findViewById<AppCompatTextView>(R.id.tvWorkshopNumber).text =
            data.carroom_no

        requireView()!!.findViewById<AppCompatTextView>(R.id.tvCause).text = data.reason

        // Loads the four step avatars into their circle views. The same icon_case_time resource is
        // passed in both drawable slots of every call.
        GlideUtils.getInstance().picShow(
            activity, data.avatar, R.mipmap.icon_case_time,
            R.mipmap.icon_case_time,
            requireView()!!.findViewById<CircleImageView>(R.id.imgTaskLeadCar)
        )
        GlideUtils.getInstance().picShow(
            activity, data.start_admin_avatar, R.mipmap.icon_case_time,
            R.mipmap.icon_case_time,
            requireView()!!.findViewById<CircleImageView>(R.id.imgTaskStart)
        )
        GlideUtils.getInstance().picShow(
            activity, data.end_admin_avatar, R.mipmap.icon_case_time,
            R.mipmap.icon_case_time,
            requireView()!!.findViewById<CircleImageView>(R.id.imgTaskEnd)
        )
        GlideUtils.getInstance().picShow(
            activity, data.back_admin_avatar, R.mipmap.icon_case_time,
            R.mipmap.icon_case_time,
            requireView()!!.findViewById<CircleImageView>(R.id.imgTaskBackCar)
        )

        // Branches on the mapped status. States 4 and 7 only hide the lead button and plan time
        // and leave the task panel and status button as an earlier draw left them.
        when (LocalUtils.getCarStatus(data.status)) {
            // Waiting state: the lead button and planned time are shown and the progress panel is
            // hidden.
            0 -> {
                requireView()!!.findViewById<AppCompatButton>(R.id.btnLeadCar).visibility =
                    View.VISIBLE
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility =
                    View.VISIBLE
                requireView()!!.findViewById<ConstraintLayout>(
                    R.id.cltTasking
                ).visibility = View.GONE
                // Keeps only the text after the first space of each planned time and joins them
                // with a dash. Example: "… 08:00" and "… 17:30" give "08:00-17:30". If either time
                // is null, the line keeps its earlier text.
                if (data.plan_starttime != null && data.plan_endtime != null) {
                    requireView()!!.findViewById<AppCompatTextView>(R.id.tvPlanTime).text =
                        String.format(
                            getString(R.string.txt_plan),
                            data.plan_starttime!!.split(" ")[1] + "-" + data.plan_endtime!!.split(
                                " "
                            )[1]
                        )
                }
            }

            // Only the lead time is known here, so the start, end and return rows show "--". The
            // status line names the applicant.
            1 -> {
                requireView()!!.findViewById<AppCompatButton>(R.id.btnLeadCar).visibility =
                    View.GONE
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility =
                    View.GONE
                requireView()!!.findViewById<ConstraintLayout>(
                    R.id.cltTasking
                ).visibility = View.VISIBLE
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text =
                    String.format(
                        getString(R.string.txt_task_lead_car_time),
                        data.usecartime
                    )
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskStart).text =
                    String.format(getString(R.string.txt_task_start_time), "--")

                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskEnd).text =
                    String.format(getString(R.string.txt_task_end_time), "--")

                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text =
                    String.format(getString(R.string.txt_task_back_car_time), "--")

                requireView()!!.findViewById<AppCompatTextView>(R.id.tvStatus).text =
                    String.format(
                        getString(R.string.txt_task_apply_sure),
                        data.apply_truename
                    )
                requireView()!!.findViewById<AppCompatButton>(R.id.btnStatus).text =
                    getString(R.string.txt_task_to_start)
                // The label is shown but taps are ignored, because this runs after the listener
                // was set.
                requireView()!!.findViewById<AppCompatButton>(R.id.btnStatus).isClickable = false
            }

            // States 2 and 3 fill the same fields and differ only in the status button's label.
            2 -> {
                requireView()!!.findViewById<AppCompatButton>(R.id.btnLeadCar).visibility =
                    View.GONE
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility =
                    View.GONE
                requireView()!!.findViewById<ConstraintLayout>(
                    R.id.cltTasking
                ).visibility = View.VISIBLE
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text =
                    String.format(
                        getString(R.string.txt_task_lead_car_time),
                        data.usecartime
                    )
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskStart).text =
                    String.format(getString(R.string.txt_task_start_time), data.starttime)
                // Darkens the start row once it holds a real time. Rows still showing "--" are not
                // recoloured here.
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(
                    activity!!.resources.getColor(
                        R.color.c_262425
                    )
                )
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskEnd).text =
                    String.format(getString(R.string.txt_task_end_time), "--")

                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text =
                    String.format(getString(R.string.txt_task_back_car_time), "--")

                // The work-duration line is computed from starttime and endtime. The same
                // expression is used in states 2, 3, 5 and 6, and the result is parsed as HTML.
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvStatus).text =
                    Html.fromHtml(
                        String.format(
                            getString(R.string.txt_work_duration),
                            LocalUtils.getTaskDuration(data.starttime, data.endtime)
                        )
                    )

                requireView()!!.findViewById<AppCompatButton>(R.id.btnStatus).text =
                    getString(R.string.txt_task_delayed_review)
                requireView()!!.findViewById<AppCompatButton>(R.id.btnStatus).isClickable = false
            }

            // Same fields as state 2, with the txt_task_to_end label and the button still inert.
            3 -> {
                requireView()!!.findViewById<AppCompatButton>(R.id.btnLeadCar).visibility =
                    View.GONE
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility =
                    View.GONE
                requireView()!!.findViewById<ConstraintLayout>(
                    R.id.cltTasking
                ).visibility = View.VISIBLE
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text =
                    String.format(
                        getString(R.string.txt_task_lead_car_time),
                        data.usecartime
                    )
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskStart).text =
                    String.format(getString(R.string.txt_task_start_time), data.starttime)
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(
                    activity!!.resources.getColor(
                        R.color.c_262425
                    )
                )
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskEnd).text =
                    String.format(getString(R.string.txt_task_end_time), "--")

                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text =
                    String.format(getString(R.string.txt_task_back_car_time), "--")

                requireView()!!.findViewById<AppCompatTextView>(R.id.tvStatus).text =
                    Html.fromHtml(
                        String.format(
                            getString(R.string.txt_work_duration),
                            LocalUtils.getTaskDuration(data.starttime, data.endtime)
                        )
                    )

                requireView()!!.findViewById<AppCompatButton>(R.id.btnStatus).text =
                    getString(R.string.txt_task_to_end)
                requireView()!!.findViewById<AppCompatButton>(R.id.btnStatus).isClickable = false
            }

            // Only hides two views; everything else keeps its previous draw.
            4 -> {
                requireView()!!.findViewById<AppCompatButton>(R.id.btnLeadCar).visibility =
                    View.GONE
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility =
                    View.GONE
            }

            // End time is now filled and darkened. This is the only state that turns btnStatus
            // white on icon_login_bg1 and clickable, which enables returnCar.
            5 -> {
                requireView()!!.findViewById<AppCompatButton>(R.id.btnLeadCar).visibility =
                    View.GONE
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility =
                    View.GONE
                requireView()!!.findViewById<ConstraintLayout>(
                    R.id.cltTasking
                ).visibility = View.VISIBLE
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text =
                    String.format(
                        getString(R.string.txt_task_lead_car_time),
                        data.usecartime
                    )
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskStart).text =
                    String.format(getString(R.string.txt_task_start_time), data.starttime)
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(
                    activity!!.resources.getColor(
                        R.color.c_262425
                    )
                )
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskEnd).text =
                    String.format(getString(R.string.txt_task_end_time), data.endtime)
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskEnd).setTextColor(
                    activity!!.resources.getColor(
                        R.color.c_262425
                    )
                )
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text =
                    String.format(getString(R.string.txt_task_back_car_time), "--")

                requireView()!!.findViewById<AppCompatTextView>(R.id.tvStatus).text =
                    Html.fromHtml(
                        String.format(
                            getString(R.string.txt_work_duration),
                            LocalUtils.getTaskDuration(data.starttime, data.endtime)
                        )
                    )

                requireView()!!.findViewById<AppCompatButton>(R.id.btnStatus).text =
                    getString(R.string.txt_task_back_car)
                requireView()!!.findViewById<AppCompatButton>(R.id.btnStatus)
                    .setTextColor(activity!!.resources.getColor(R.color.white))
                requireView()!!.findViewById<AppCompatButton>(R.id.btnStatus)
                    .setBackgroundResource(R.mipmap.icon_login_bg1)
                // Enables taps so onClick can reach returnCar.
                requireView()!!.findViewById<AppCompatButton>(R.id.btnStatus).isClickable = true
            }

            // Final state: all four times are filled and darkened, and the button goes grey on
            // icon_login_bg2.
            6 -> {
                requireView()!!.findViewById<AppCompatButton>(R.id.btnLeadCar).visibility =
                    View.GONE
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility =
                    View.GONE
                requireView()!!.findViewById<ConstraintLayout>(
                    R.id.cltTasking
                ).visibility = View.VISIBLE
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text =
                    String.format(
                        getString(R.string.txt_task_lead_car_time),
                        data.usecartime
                    )
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskStart).text =
                    String.format(getString(R.string.txt_task_start_time), data.starttime)
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(
                    activity!!.resources.getColor(
                        R.color.c_262425
                    )
                )
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskEnd).text =
                    String.format(getString(R.string.txt_task_end_time), data.endtime)
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskEnd).setTextColor(
                    activity!!.resources.getColor(
                        R.color.c_262425
                    )
                )
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text =
                    String.format(getString(R.string.txt_task_back_car_time), data.backtime)
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvTaskBackCar).setTextColor(
                    activity!!.resources.getColor(
                        R.color.c_262425
                    )
                )

                requireView()!!.findViewById<AppCompatTextView>(R.id.tvStatus).text =
                    Html.fromHtml(
                        String.format(
                            getString(R.string.txt_work_duration),
                            LocalUtils.getTaskDuration(data.starttime, data.endtime)
                        )
                    )

                requireView()!!.findViewById<AppCompatButton>(R.id.btnStatus).text =
                    getString(R.string.txt_task_end)
                requireView()!!.findViewById<AppCompatButton>(R.id.btnStatus)
                    .setTextColor(activity!!.resources.getColor(R.color.c_81858F))
                requireView()!!.findViewById<AppCompatButton>(R.id.btnStatus)
                    .setBackgroundResource(R.mipmap.icon_login_bg2)
                // Disables the button again after state 5 may have enabled it, so a second return
                // cannot be sent.
                requireView()!!.findViewById<AppCompatButton>(R.id.btnStatus).isClickable = false
            }

            // Like state 4, this only hides the lead button and planned time.
            7 -> {
                requireView()!!.findViewById<AppCompatButton>(R.id.btnLeadCar).visibility =
                    View.GONE
                requireView()!!.findViewById<AppCompatTextView>(R.id.tvPlanTime).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Opens CaptureActivity with type 0 and the item's id, carno and car_number as three
     * positional extras.
     */
    private fun qRCode() {
        val intent = Intent(activity, CaptureActivity::class.java)
        intent.putExtra("type", 0)
        intent.putExtra("first_param", data?.id)
        intent.putExtra("second_param", data?.carno)
        intent.putExtra("third_param", data?.car_number)
        // Code 100 is the value onActivityResult checks to trigger a refresh.
        startActivityForResult(intent, 100)
    }

    /**
     * The parameter named data shadows the field. Here it means the returned Intent and is only
     * passed to super, while usedetailInfo still reads the field.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is not checked, so a cancelled scan refreshes the card too.
        if (requestCode == 100) {
            usedetailInfo(1)
        }
    }


    /**
     * Fetches the item's detail by SID and id and redraws on success. type 1 marks a user-driven
     * refresh that shows the progress dialog and restarts polling. type 0 is silent and comes from
     * timer ticks and setUserVisibleHint; scanner return, returnCar success and matching bus
     * events pass 1.
     */
    private fun usedetailInfo(type: Int) {
        RetrofitClient
            .getInstance()
            .create(ApiService::class.java)
            .usedetailInfo(LocalUtils.getSID(), data.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The dialog opens when the request is subscribed, before the network call on the
                // io scheduler. It closes in onFinish below.
                if (type == 1) {
                    showDialog()
                }
            }
            .subscribe(object :
                ApiObserver<AppListResponse.Data>(lifecycle) {

                override fun onSuccess(info: AppListResponse.Data?) {
                    super.onSuccess(info)
                    // A null body leaves data and the card unchanged.
                    if (info != null) {
                        data = info
                        setViewShow()
                        // Only user-driven refreshes re-evaluate polling. A status change seen by
                        // a silent tick neither starts nor stops the timer until the next type-1
                        // refresh.
                        if (type == 1) {
                            cycleRequest()
                        }
                    }
                }

                // Closes the dialog only for type 1, matching the only case that opened it.
                override fun onFinish() {
                    super.onFinish()
                    if (type == 1) {
                        dismissDialog()
                    }
                }

                // Failure handling is left to ApiObserver. data and the card stay as they were.
                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }

    //还车
    private fun returnCar() {
        // Sends the return-car request for the current item with the dialog shown. It is reached
        // only from btnStatus, which is clickable just in state 5.
        RetrofitClient
            .getInstance()
            .create(ApiService::class.java)
            .returnCar(LocalUtils.getSID(), data.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
            .subscribe(object : ApiObserver<Any>(lifecycle) {

                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    // Reloads with type 1 so the new status redraws the card and cycleRequest
                    // decides whether polling continues.
                    usedetailInfo(1)
                }

                // Closes the dialog this call opened in doOnSubscribe.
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
     * Each time the fragment becomes visible it runs a silent refresh. Becoming hidden does
     * nothing, and any running timer keeps going.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            usedetailInfo(0)
        }
    }

    /**
     * The layout that must contain every view id this class looks up.
     */
    override fun getLayoutResId(): Int {
        return R.layout.viewpager_security_project_driver
    }

    /**
     * Subscribes this card to scan events posted on the shared bus.
     */
    @SuppressLint("CheckResult")
    fun registerRxBus() {
        // Every card instance receives every event. Filtering by type and then by id means only
        // the card whose item matches reloads.
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)
            ?.subscribe(Consumer { rxEvent: RxEventEntity ->
                if (rxEvent.tpye == ConstantOther.RX_H5_CAPTURE) {
                    // The event's object is cast to String and compared with the id of the item
                    // currently shown.
                    val caseId = rxEvent.`object` as String
                    KLog.d("ffffaaaaaa>" + caseId + "  >" + data.id)
                    if (caseId == data.id) {
                        usedetailInfo(1)
                    }
                }
            })
        // Registering with RxSubscriptions is what lets onDestroy release this subscription.
        RxSubscriptions.add(disposable)
    }

    /**
     * Releases the bus subscription and clears composite, so no timer tick or bus event starts a
     * detail request after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxSubscriptions.remove(disposable)
        composite.clear()
    }
}
