/*
 * Shows one vehicle-use record, an AppListResponse.Data held by the fragment, and lets the user
 * act on it by the code LocalUtils.getCarStatus returns for data.status. setViewShow fills every
 * text, image and button from data, and onClick sends the two status buttons to start, end, delay
 * or evaluate requests on ApiService. Each action that succeeds ends in usedetailInfo(1), which
 * reloads the record by id, replaces data, redraws the page and reruns cycleRequest. cycleRequest
 * keeps a repeating silent reload going only while the status is 0 or 2, and the shared composite,
 * holding that polling, is cleared before each restart and in onDestroy.
 */
package com.lordato.zczl.ui.digitalSecurity

import android.Manifest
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
import com.lordato.zczl.manager.EasyPopupManager
import com.lordato.zczl.manager.ProjectManager
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.SecRetrofitClient
import com.lordato.zczl.okhttp.response.AppListResponse
import com.lordato.zczl.rxjava.RxJavaIntervalManager
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.GlideUtils
import com.lordato.zczl.utils.LocalUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The record comes in through the constructor. data is a var because usedetailInfo swaps in each
 * fresh copy from the server, and every later request reads data.id from the current copy.
 */
class SecurityProjectApplicantItemFragment(private var data: AppListResponse.Data) :
    BaseFragment(), View.OnClickListener {

    /**
     * Holds the polling that cycleRequest starts. clear() disposes what it holds but leaves the
     * container usable, so cycleRequest can add to it again right after clearing.
     */
    private val composite: CompositeDisposable = CompositeDisposable()

    /**
     * Layout with the task texts, four avatar images, the collapsible cltContent block and the two
     * action buttons btnStatus and btnStatus1.
     */
    override fun getLayoutResId(): Int {
        return R.layout.viewpager_security_project_applicant
    }

    /**
     * Makes this fragment the click listener for the four views onClick compares against. It then
     * draws the constructor's data once, so the page is filled before any network reply arrives.
     */
    override fun initView() {
        requireView().findViewById<AppCompatTextView>(R.id.tvDriver)
            .setOnClickListener(this@SecurityProjectApplicantItemFragment)
        requireView().findViewById<AppCompatButton>(R.id.btnStatus)
            .setOnClickListener(this@SecurityProjectApplicantItemFragment)
        requireView().findViewById<AppCompatButton>(R.id.btnStatus1)
            .setOnClickListener(this@SecurityProjectApplicantItemFragment)
        requireView().findViewById<AppCompatImageView>(R.id.imgDown)
            .setOnClickListener(this@SecurityProjectApplicantItemFragment)
        setViewShow()
    }


    /**
     * Starts the status-dependent polling for the record given in the constructor.
     */
    override fun initData() {
        cycleRequest()
    }

    /**
     * Restarts the background refresh for the current data. Clearing first disposes whatever an
     * earlier call registered in composite. Polling starts only for status codes 0 and 2; for 1,
     * 3, 4, 5 or 6 the cleared composite stays empty, so the page then changes only through user
     * actions or page visibility.
     */
    private fun cycleRequest() {
        composite.clear()
        when (LocalUtils.getCarStatus(data.status)) {
            0, 2 -> {
                // The arguments 0 and 30 go to RxJavaIntervalManager as given. Each tick calls
                // usedetailInfo(0), which never comes back here, so the status tested above is the
                // one from the constructor or the last type-1 refresh.
                RxJavaIntervalManager.getInstance().interval(composite, 0, 30) {
                    usedetailInfo(0)
                }
            }
        }
    }

    /**
     * Each time the page becomes visible its record is reloaded quietly with requestType 0: no
     * dialog and no polling restart. Becoming hidden does nothing and does not stop polling.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            usedetailInfo(0)
        }
    }

    /**
     * Finds the clicked view by comparing it with fresh findViewById lookups of the four views
     * wired in initView. Any other view falls through every branch with no effect.
     */
    override fun onClick(v: View?) {
        if (v == requireView().findViewById<AppCompatTextView>(R.id.tvDriver)) {
            // Asks for CALL_PHONE before dialling. The same request code 100 is the one
            // onActivityResult checks.
            Permission.with(this)
                .addRequestCode(100)
                .addPermissions(Manifest.permission.CALL_PHONE)
                .addInterface(object : PermissionResult {
                    // A refusal only shows a toast; no call is placed.
                    override fun faild(code: Int) {
                        ToastUtils.showShort(R.string.toast_need_call_permission)
                    }

                    override fun result(code: Int) {
                        data.run {
                            // A null driver_phone skips the call silently, with no toast.
                            driver_phone?.let {
                                PhoneUtils.call(it)
                            }
                        }
                    }

                }).submit()
        } else if (v == requireView().findViewById<AppCompatButton>(R.id.btnStatus)) {
            // The btnStatus action follows the same status code setViewShow used to label it: 1
            // starts use, 2 ends use, 3 opens the delay popup and 4 opens the evaluation sheet.
            // Other codes fall through with no action.
            when (LocalUtils.getCarStatus(data.status)) {
                1 -> {
                    startUseCar()
                }
                2 -> {
                    endUseCar()
                }
                3 -> {
                    // The popup is anchored on btnStatus. Whatever value its callback returns is
                    // turned into a string with toString() and sent unchanged as the time
                    // parameter of delayedApply.
                    EasyPopupManager.getInstance().getDelayedReview(
                        activity,
                        0,
                        requireView().findViewById(R.id.btnStatus)
                    ) {
                        delayedApply(it.toString())
                    }
                }
                4 -> {
                    // The sheet gets the driver's name and avatar from data. Its callback returns
                    // three scores and an againstId as strings, which go to evaluate in the same
                    // order.
                    ProjectManager.getInstance()
                        .bottomDialogEvaluation(requireActivity(), data.driver, data.avatar) { serviceScore, projectSkillScore, projectSecurityScore, againstId ->
                            evaluate(
                                serviceScore,
                                projectSkillScore,
                                projectSecurityScore,
                                againstId
                            )
                        }
                }
            }
        } else if (v == requireView().findViewById<AppCompatButton>(R.id.btnStatus1)) {
            // btnStatus1 always ends use, whatever the status. setViewShow shows it in statuses 2
            // and 3 but sets it clickable only in 3.
            endUseCar()
        } else if (v == requireView().findViewById<AppCompatImageView>(R.id.imgDown)) {
            // A visible block becomes GONE with the up icon. Anything else, such as GONE,
            // INVISIBLE or a lookup that returned null, becomes VISIBLE with the down icon.
            if (requireView().findViewById<ConstraintLayout>(R.id.cltContent)?.visibility == View.VISIBLE) {
                requireView().findViewById<ConstraintLayout>(R.id.cltContent)?.visibility =
                    View.GONE
                requireView().findViewById<AppCompatImageView>(R.id.imgDown)
                    ?.setImageResource(R.mipmap.icon_case_up)
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.cltContent)?.visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.imgDown)
                    ?.setImageResource(R.mipmap.icon_case_down)
            }
        }
    }

    /**
     * Sends the evaluation for the current record with the session id from LocalUtils.lwSeSID. The
     * request runs on the io scheduler and is observed on the main thread; the dialog opens on
     * subscribe and closes in onFinish. On success usedetailInfo(1) reloads the record so
     * setViewShow can restyle the button; on failure only ApiObserver's own handling runs and the
     * page keeps its old state.
     */
    private fun evaluate(
        serviceScore: String,
        projectSkillScore: String,
        projectSecurityScore: String,
        againstId: String
    ) {
        // A new ApiService proxy is created from SecRetrofitClient on each call; the other three
        // actions do the same.
        SecRetrofitClient.getInstance().create(ApiService::class.java)
            .evaluate(
                LocalUtils.lwSeSID,
                data.id,
                serviceScore,
                projectSkillScore,
                projectSecurityScore,
                againstId
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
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
     * Same request pattern as evaluate, but ends the current use. The success reload runs
     * cycleRequest, which stops polling when the new status is no longer 0 or 2.
     */
    private fun endUseCar() {
        SecRetrofitClient.getInstance().create(ApiService::class.java)
            .endUseCar(sid = LocalUtils.lwSeSID, id = data.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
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
     * Sends the delay picked in the popup as the time field. As with the other actions, success
     * reloads the record through usedetailInfo(1).
     */
    private fun delayedApply(delay: String) {
        SecRetrofitClient.getInstance().create(ApiService::class.java)
            .delayedApply(sid = LocalUtils.lwSeSID, id = data.id, time = delay)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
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
     * Starts the use of a status-1 record. The success reload redraws the page, and cycleRequest
     * begins polling if the server now reports status 0 or 2.
     */
    private fun startUseCar() {
        SecRetrofitClient.getInstance().create(ApiService::class.java)
            .startUseCar(sid = LocalUtils.lwSeSID, id = data.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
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
     * Fills the whole page from data. Each status branch sets only the views it names, so anything
     * a branch leaves out keeps what the layout or an earlier call gave it. For example, branches
     * 4, 5 and 6 set the text of tvStatus but not its visibility, and branches 0 and 1 never touch
     * tvStatus or btnStatus1. Every lookup uses ?., so a missing view is skipped.
     */
    @SuppressLint("SetTextI18n", "StringFormatMatches")
    private fun setViewShow() {
        requireView().findViewById<AppCompatTextView>(R.id.tvCarName)?.text = data.car_name
        requireView().findViewById<AppCompatTextView>(R.id.tvCarNumber)?.text = data.carno
        requireView().findViewById<AppCompatTextView>(R.id.tvTaskNumber)?.text =
            String.format(getString(R.string.txt_tast_number), data.no)
        // Name and phone are joined with two spaces. A null name or phone shows as the text
        // "null", because that is how a Kotlin string template renders null.
        requireView().findViewById<AppCompatTextView>(R.id.tvDriver)?.text = String.format(
            getString(R.string.txt_driver),
            "${data.driver}  ${data.driver_phone}"
        )
        //头像
        GlideUtils.getInstance().picShow(
            activity,
            data.avatar,
            R.mipmap.icon_case_time, R.mipmap.icon_case_time,
            requireView().findViewById(R.id.imgTaskLeadCar)
        )
        // This admin avatar and the two below use the same call as the lead-car avatar, with the
        // same drawable passed for both resource arguments.
        GlideUtils.getInstance().picShow(
            activity,
            data.start_admin_avatar,
            R.mipmap.icon_case_time, R.mipmap.icon_case_time,
            requireView().findViewById(R.id.imgTaskStart)
        )
        GlideUtils.getInstance().picShow(
            activity,
            data.end_admin_avatar,
            R.mipmap.icon_case_time, R.mipmap.icon_case_time,
            requireView().findViewById(R.id.imgTaskEnd)
        )
        GlideUtils.getInstance().picShow(
            activity,
            data.back_admin_avatar,
            R.mipmap.icon_case_time, R.mipmap.icon_case_time,
            requireView().findViewById(R.id.imgTaskBackCar)
        )
        // Only the token after the first space of each value is shown, e.g. "day 08:30" and "day
        // 17:00" give "08:30-17:00". A value without a space makes index 1 out of range and
        // throws. If either value is null, tvPlanTime keeps its earlier text.
        if (data.plan_starttime != null && data.plan_endtime != null) {
            requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime)?.text =
                String.format(
                    getString(R.string.txt_plan),
                    data.plan_starttime?.split(" ")!![1] + "-" + data.plan_endtime?.split(" ")!![1]
                )
        }
        // Codes 0 to 6 are handled; any other code leaves the status views as they were. A stage
        // that has not happened shows "--", and each filled time is coloured c_262425.
        when (LocalUtils.getCarStatus(data.status)) {
            // Nothing has happened yet, so all four stage times show "--". The buttons are left as
            // they are.
            0 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar)?.text =
                    String.format(getString(R.string.txt_task_lead_car_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart)?.text =
                    String.format(getString(R.string.txt_task_start_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd)?.text =
                    String.format(getString(R.string.txt_task_end_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar)?.text =
                    String.format(getString(R.string.txt_task_back_car_time), "--")
            }
            // Only the lead-car time is known. btnStatus is labelled to start the task and made
            // clickable, and onClick maps that to startUseCar.
            1 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar)?.text =
                    String.format(getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart)?.text =
                    String.format(getString(R.string.txt_task_start_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd)?.text =
                    String.format(getString(R.string.txt_task_end_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar)?.text =
                    String.format(getString(R.string.txt_task_back_car_time), "--")

                requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                    ?.setText(R.string.txt_task_start_task)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                    ?.setBackgroundResource(R.mipmap.icon_login_bg1)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.white))
                // Setting the listener in initView already made the button clickable; this line
                // sets it again because an earlier draw may have turned it off.
                requireView().findViewById<AppCompatButton>(R.id.btnStatus)?.isClickable = true

            }
            // Work is in progress. tvStatus shows the result of getTaskDuration(starttime,
            // endtime), passed through Html.fromHtml so markup in the format string is rendered,
            // and btnStatus ends the task.
            2 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar)?.text =
                    String.format(getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart)?.text =
                    String.format(getString(R.string.txt_task_start_time), data.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd)?.text =
                    String.format(getString(R.string.txt_task_end_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar)?.text =
                    String.format(getString(R.string.txt_task_back_car_time), "--")

                requireView().findViewById<AppCompatTextView>(R.id.tvStatus)?.text =
                    Html.fromHtml(
                        String.format(
                            getString(R.string.txt_work_duration),
                            LocalUtils.getTaskDuration(data.starttime, data.endtime)
                        )
                    )
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus)?.visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                    ?.setText(R.string.txt_task_end_task)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                    ?.setBackgroundResource(R.mipmap.icon_login_bg1)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.white))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus)?.isClickable = true

                // btnStatus1 is shown with the delayed-review label in the grey style but is set
                // not clickable in this state.
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1)?.visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1)
                    ?.setText(R.string.txt_task_delayed_review)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.c_81858F))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1)
                    ?.setBackgroundResource(R.mipmap.icon_login_bg2)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1)?.isClickable = false

            }
            // The roles swap compared with status 2: btnStatus now asks for a delay through the
            // popup in onClick, and btnStatus1 becomes the clickable end-task button.
            3 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar)?.text =
                    String.format(getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart)?.text =
                    String.format(getString(R.string.txt_task_start_time), data.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd)?.text =
                    String.format(getString(R.string.txt_task_end_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar)?.text =
                    String.format(getString(R.string.txt_task_back_car_time), "--")

                requireView().findViewById<AppCompatTextView>(R.id.tvStatus)?.text =
                    Html.fromHtml(
                        String.format(
                            getString(R.string.txt_work_duration),
                            LocalUtils.getTaskDuration(data.starttime, data.endtime)
                        )
                    )
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus)?.visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                    ?.setText(R.string.txt_task_application_delay)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.white))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                    ?.setBackgroundResource(R.mipmap.icon_login_bg1)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus)?.isClickable = true
                // btnStatus1 is made visible here in case no earlier branch showed it.
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1)?.visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1)
                    ?.setText(R.string.txt_task_end_task)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.c_1D4293))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1)
                    ?.setBackgroundResource(R.mipmap.icon_login_bg3)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1)?.isClickable = true

            }
            // All four stage times are filled. btnStatus leads to the evaluation sheet, and
            // btnStatus1 is hidden.
            4 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar)?.text =
                    String.format(getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart)?.text =
                    String.format(getString(R.string.txt_task_start_time), data.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd)?.text =
                    String.format(getString(R.string.txt_task_end_time), data.endtime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar)?.text =
                    String.format(getString(R.string.txt_task_back_car_time), data.backtime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                // Only the duration text changes here. tvStatus stays visible or hidden as branch
                // 2, branch 3 or the layout left it.
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus)?.text =
                    Html.fromHtml(
                        String.format(
                            getString(R.string.txt_work_duration),
                            LocalUtils.getTaskDuration(data.starttime, data.endtime)
                        )
                    )


                requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                    ?.setText(R.string.txt_task_go_evaluation)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.white))
                requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                    ?.setBackgroundResource(R.mipmap.icon_login_bg1)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus)?.isClickable = true

                requireView().findViewById<AppCompatButton>(R.id.btnStatus1)?.visibility = View.GONE

            }
            // Same times and duration as status 4. The button depends on is_comment, compared as
            // the string "1".
            5, 6 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar)?.text =
                    String.format(getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart)?.text =
                    String.format(getString(R.string.txt_task_start_time), data.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd)?.text =
                    String.format(getString(R.string.txt_task_end_time), data.endtime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar)?.text =
                    String.format(getString(R.string.txt_task_back_car_time), data.backtime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar)
                    ?.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus)?.text =
                    Html.fromHtml(
                        String.format(
                            getString(R.string.txt_work_duration),
                            LocalUtils.getTaskDuration(data.starttime, data.endtime)
                        )
                    )


                // Already rated: btnStatus gets the grey evaluated style and is set not clickable.
                if (data.is_comment == "1") {
                    requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                        ?.setText(R.string.txt_task_evaluationed)
                    requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                        ?.setTextColor(requireActivity().resources.getColor(R.color.c_81858F))
                    requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                        ?.setBackgroundResource(R.mipmap.icon_login_bg2)
                    requireView().findViewById<AppCompatButton>(R.id.btnStatus)?.isClickable = false

                    requireView().findViewById<AppCompatButton>(R.id.btnStatus1)?.visibility =
                        View.GONE

                } else {
                    // Any is_comment other than "1", null included, gets the white clickable
                    // evaluation style, the same as status 4.
                    requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                        ?.setText(R.string.txt_task_go_evaluation)
                    requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                        ?.setTextColor(requireActivity().resources.getColor(R.color.white))
                    requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                        ?.setBackgroundResource(R.mipmap.icon_login_bg1)
                    requireView().findViewById<AppCompatButton>(R.id.btnStatus)?.isClickable = true

                    requireView().findViewById<AppCompatButton>(R.id.btnStatus1)?.visibility =
                        View.GONE

                }
            }
        }
    }

    /**
     * A result with request code 100, whatever its resultCode, triggers a full refresh with the
     * dialog and a polling restart.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            usedetailInfo(1)
        }
    }

    /**
     * Reloads the record by data.id. requestType 1 is the visible refresh after a user action: it
     * shows and hides the dialog and reruns cycleRequest. Any other value, 0 as used by polling
     * and setUserVisibleHint, refreshes silently and leaves polling as it is. A null body is
     * ignored, so the page keeps the old data.
     */
    private fun usedetailInfo(requestType: Int) {
        SecRetrofitClient.getInstance().create(ApiService::class.java)
            .usedetailInfo(sid = LocalUtils.lwSeSID, id = data.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Only type 1 shows the dialog, so background polling never opens one.
                if (requestType == 1)
                    showDialog()
            }
            .subscribe(object : ApiObserver<AppListResponse.Data>(lifecycle) {
                override fun onSuccess(t: AppListResponse.Data?) {
                    super.onSuccess(t)
                    t?.let {
                        // Replacing data before setViewShow and cycleRequest makes both read the
                        // new status, and every later request uses this copy's id.
                        data = t
                        setViewShow()
                        // Only type 1 reruns cycleRequest. A silent refresh that finds a new
                        // status redraws the page but keeps any polling already running.
                        if (requestType == 1) {
                            cycleRequest()
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // Matches the doOnSubscribe check, so the dialog is closed only for type 1,
                    // the only type that opened it.
                    if (requestType == 1)
                        dismissDialog()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)

                }
            })
    }

    /**
     * Clearing composite here disposes the subscriptions it holds, so polling ticks registered
     * there stop once the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        composite.clear()
    }
}
