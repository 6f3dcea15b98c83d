/*
 * Shows one task record (car name and number, driver, planned times and stage times) on a pager
 * page and moves it through its stages by calling the server. setViewShow paints the record held
 * in data, and its branch on LocalUtils.getCarStatus(data.status) decides which texts, colours and
 * buttons appear. Clicks on btnStatus and btnStatus1 pick a server action from that same status.
 * Each action ends, on success, in usedetailInfo(1), which fetches the record again, replaces
 * data, repaints and restarts cycleRequest so that polling matches the new status. The view must
 * already exist, because every step reads widgets through requireView().
 */
package com.lordato.zczl.ui.digitalStirring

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
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.response.AppListResponse
import com.lordato.zczl.rxjava.RxJavaIntervalManager
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.GlideUtils
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.views.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Every constructor parameter has a default, so Kotlin also generates a parameterless constructor;
 * a page built that way starts from an empty AppListResponse.Data() until a detail refresh
 * replaces it.
 */
class StirProjectApplicantItemFragment(d: AppListResponse.Data = AppListResponse.Data()) : BaseFragment(),
    View.OnClickListener {
    /**
     * The record currently on screen. Each successful usedetailInfo replaces it as a whole, and
     * every action reads data.id at the moment it runs, so an action always targets the latest
     * fetched record.
     */
    private var data: AppListResponse.Data = d
    /**
     * Holds the polling timer started by cycleRequest; it is cleared before each restart and again
     * in onDestroy.
     */
    private val composite: CompositeDisposable = CompositeDisposable()
    /**
     * Registers this fragment as the single click listener for the four tappable views, then
     * paints the record passed to the constructor before any network refresh arrives.
     */
    override fun initView() {
        requireView().findViewById<AppCompatTextView>(R.id.tvDriver).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.btnStatus).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.btnStatus1).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.imgDown).setOnClickListener(this)
        setViewShow()
    }

    /**
     * Starts the polling decision from the initial record; later restarts come only from
     * usedetailInfo(1).
     */
    override fun initData() {
        cycleRequest()
    }


    // Periodically refresh the detail while the status is 0 or 2
    private fun cycleRequest() {
        // clear() disposes everything already in composite. Because the same composite is handed
        // to the interval manager below, clearing first stops an older timer before a new one may
        // start, and leaves none running when the status no longer qualifies.
        composite.clear()
        // Example: a record whose mapped status is 2 starts a timer; one whose status moves to 3
        // gets only the clear above, so polling stops.
        if (LocalUtils.getCarStatus(data.status) == 0 || LocalUtils.getCarStatus(data.status) == 2) {
            // The timer callback uses type 0, which never calls cycleRequest again, so a status
            // change seen while polling does not stop the timer by itself; only a later
            // usedetailInfo(1) or onDestroy does.
            RxJavaIntervalManager.getInstance().interval(composite, 0, 30) {
                usedetailInfo(0)
            }
        }
    }

    /**
     * Called by pager adapters when this page becomes shown or hidden. Only the shown case
     * triggers a silent refresh, so switching to a page updates it without a progress dialog.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            usedetailInfo(0)
        }
    }

    /**
     * Views are matched by comparing v against the instances found by id, and findViewById returns
     * the same instance each time, so each branch matches exactly one widget.
     */
    override fun onClick(v: View?) {
        when (v) {
            // Tapping the driver line asks for the call permission before dialling the driver's
            // phone.
            requireView().findViewById<AppCompatTextView>(R.id.tvDriver) -> {
                // Request code 100 is the same code that onActivityResult checks.
                Permission.with(this)
                    .addRequestCode(100)
                    .addPermissions("android.permission.CALL_PHONE")
                    .addInterface(object : PermissionResult {
                        override fun result(requestCode: Int) {
                            // Dials only when driver_phone is non-null; with a null phone a
                            // granted permission does nothing.
                            data.driver_phone?.let { PhoneUtils.call(it) }
                        }

                        // A refused permission only shows a toast; no call is attempted and
                        // nothing is retried.
                        override fun faild(requestCode: Int) {
                            ToastUtils.showShort(R.string.toast_need_call_permission)
                        }
                    }).submit()
            }
            // The primary button's action depends on the current mapped status, the same value
            // setViewShow used to label it, so the label and the action agree as long as data has
            // not changed in between.
            requireView().findViewById<AppCompatButton>(R.id.btnStatus) -> {
                // Statuses 0, 5 and 6 match no branch here, so a tap on this button in those
                // states has no effect.
                val status = LocalUtils.getCarStatus(data.status)
                when (status) {
                    1 -> {
                        startUseCar()
                    }
                    2 -> {
                        endUseCar()
                    }
                    // Status 3 opens a popup anchored to the button; the value it returns is sent
                    // as the day argument of delayedApply.
                    3 -> {
                        EasyPopupManager.getInstance().getDelayedReview(
                            activity,
                            0,
                            requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                        ) {
                            // The popup result is turned into text with toString() before it is
                            // sent.
                            delayedApply(it.toString())
                        }
                    }
                    // Status 4 opens a bottom evaluation dialog showing the driver's name and
                    // avatar; its four answers are forwarded unchanged to evaluate.
                    4 -> {
                        ProjectManager.getInstance().bottomDialogEvaluation(
                            requireActivity(),
                            data.driver, data.avatar
                        )
                        { service, skill, security, is_against ->
                            evaluate(
                                service,
                                skill,
                                security,
                                is_against
                            )
                        }
                    }
                }
            }
            // The secondary button always ends use, whatever the status. setViewShow shows it only
            // for statuses 2 and 3 and marks it not clickable in status 2.
            requireView().findViewById<AppCompatButton>(R.id.btnStatus1) -> {
                endUseCar()
            }
            // Toggles the collapsible content block and swaps the arrow icon to match: visible
            // becomes GONE with icon_case_up, anything else becomes VISIBLE with icon_case_down.
            requireView().findViewById<AppCompatImageView>(R.id.imgDown) -> {
                // A block that is INVISIBLE rather than GONE also falls to the else branch and is
                // shown.
                if (requireView().findViewById<ConstraintLayout>(R.id.cltContent).visibility == View.VISIBLE) {
                    requireView().findViewById<ConstraintLayout>(R.id.cltContent).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatImageView>(R.id.imgDown).setImageResource(
                        R.mipmap.icon_case_up
                    )
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.cltContent).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.imgDown).setImageResource(
                        R.mipmap.icon_case_down
                    )
                }
            }
        }
    }

    /**
     * Sends the four evaluation values for this record. Like the other actions, it shows the
     * progress dialog when subscribed, runs the request on the io scheduler, delivers on the main
     * thread and refreshes with dialog on success.
     */
    private fun evaluate(
        service: String,
        skill: String,
        security: String,
        isAgainst: String
    ) = RetrofitClient.getInstance()
        .create(ApiService::class.java).evaluate(LocalUtils.getSID(), data.id, service, skill, security, isAgainst)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { showDialog() }
        .subscribe(object : ApiObserver<Any>(lifecycle) {
            // Refreshing with type 1 (not 0) makes the page repaint from the server's new state
            // and restart or stop polling to fit it.
            override fun onSuccess(t: Any?) {
                super.onSuccess(t)
                usedetailInfo(1)
            }

            // Closes the dialog opened in doOnSubscribe.
            override fun onFinish() {
                super.onFinish()
                dismissDialog()
            }

            // Adds nothing beyond the base failure handling; data and the screen stay as they
            // were.
            override fun onFailed(throwable: Throwable) {
                super.onFailed(throwable)
            }
        })

    /**
     * Ends use for data.id. The same call serves the status-2 primary button and the secondary
     * button.
     */
    private fun endUseCar() = RetrofitClient.getInstance()
        .create(ApiService::class.java).endUseCar(LocalUtils.getSID(), data.id)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { showDialog() }
        .subscribe(object : ApiObserver<Any>(lifecycle) {
            override fun onSuccess(t: Any?) {
                super.onSuccess(t)
                // The refresh fetches the new status instead of guessing it locally, so button
                // labels and polling follow whatever the server reports next.
                usedetailInfo(1)
            }

            override fun onFinish() {
                super.onFinish()
                dismissDialog()
            }

            override fun onFailed(throwable: Throwable) {
                super.onFailed(throwable)
            }
        })

    /**
     * Requests a delay of the given number of days for data.id; day is the popup's result as text.
     */
    private fun delayedApply(day: String) = RetrofitClient.getInstance()
        .create(ApiService::class.java).delayedApply(LocalUtils.getSID(), data.id, day)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { showDialog() }
        .subscribe(object : ApiObserver<Any>(lifecycle) {
            override fun onSuccess(t: Any?) {
                super.onSuccess(t)
                usedetailInfo(1)
            }

            override fun onFinish() {
                super.onFinish()
                dismissDialog()
            }

            override fun onFailed(throwable: Throwable) {
                super.onFailed(throwable)
            }
        })

    /**
     * Starts use for data.id; reached only from the primary button while the mapped status is 1.
     */
    private fun startUseCar() = RetrofitClient.getInstance().create(ApiService::class.java)
        .startUseCar(LocalUtils.getSID(), data.id)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { showDialog() }
        .subscribe(object : ApiObserver<Any>(lifecycle) {
            override fun onSuccess(t: Any?) {
                super.onSuccess(t)
                usedetailInfo(1)
            }

            override fun onFinish() {
                super.onFinish()
                dismissDialog()
            }

            override fun onFailed(throwable: Throwable) {
                super.onFailed(throwable)
            }
        })

    /**
     * Repaints every field from data. It writes text, colour, background, visibility and
     * clickability per status, so calling it again after a refresh overwrites the previous state
     * of each widget it touches in the new branch.
     */
    private fun setViewShow() {
        requireView().findViewById<AppCompatTextView>(R.id.tvCarName).text = data.car_name
        requireView().findViewById<AppCompatTextView>(R.id.tvCarNumber).text = data.carno
        // The task number is inserted into the txt_tast_number format string.
        requireView().findViewById<AppCompatTextView>(R.id.tvTaskNumber).text =String.format(getString(R.string.txt_tast_number), data.no)
        // Driver name and phone are joined with two spaces into one argument; by Kotlin string
        // concatenation a null value appears as the text null.
        requireView().findViewById<AppCompatTextView>(R.id.tvDriver).text = String.format(
            getString(R.string.txt_driver), data.driver + "  " + data.driver_phone
        )
        // Each of the four avatars is loaded through GlideUtils with icon_case_time passed for
        // both drawable arguments.
        GlideUtils.getInstance().picShow(
            activity, data.avatar, R.mipmap.icon_case_time,
            R.mipmap.icon_case_time, requireView().findViewById<CircleImageView>(R.id.imgTaskLeadCar)
        )
        GlideUtils.getInstance().picShow(
            activity, data.start_admin_avatar, R.mipmap.icon_case_time,
            R.mipmap.icon_case_time, requireView().findViewById<CircleImageView>(R.id.imgTaskStart)
        )
        GlideUtils.getInstance().picShow(
            activity, data.end_admin_avatar, R.mipmap.icon_case_time,
            R.mipmap.icon_case_time, requireView().findViewById<CircleImageView>(R.id.imgTaskEnd)
        )
        GlideUtils.getInstance().picShow(
            activity, data.back_admin_avatar, R.mipmap.icon_case_time,
            R.mipmap.icon_case_time,
            requireView().findViewById<CircleImageView>(R.id.imgTaskBackCar)
        )
        // Copied into locals so the null checks below let Kotlin smart-cast them.
        val startTime = data.plan_starttime
        val endTime = data.plan_endtime
        // Only the part after the first space of each value is kept, so both must contain a space.
        // Example: "yyyy-MM-dd 08:00" and "yyyy-MM-dd 17:30" give "08:00-17:30". If either value
        // is null, tvPlanTime keeps its previous text.
        if (startTime != null && endTime != null) {
            requireView().findViewById<AppCompatTextView>(R.id.tvPlanTime).text =
                String.format(
                    getString(R.string.txt_plan),
                    startTime.split(" ")[1] + "-" + endTime.split(" ")[1]
                )
        }
        // Maps the raw status once per branch choice. Each later stage fills one more time field
        // with a real value and a darker colour: 1 fills use time, 2 and 3 add start time, and 4
        // to 6 add end and back times.
        when (LocalUtils.getCarStatus(data.status)) {
            // No stage has happened yet, so all four times show "--". The buttons are not styled
            // in this branch and keep their layout or earlier state.
            0 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text =
                    String.format(getString(R.string.txt_task_lead_car_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text =
                    String.format(getString(R.string.txt_task_start_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text =
                    String.format(getString(R.string.txt_task_end_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text =
                    String.format(getString(R.string.txt_task_back_car_time), "--")
            }
            // Primary button enabled for the start action (see onClick).
            1 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text =
                    String.format(getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.c_262425
                    )
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text =
                    String.format(getString(R.string.txt_task_start_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text =
                    String.format(getString(R.string.txt_task_end_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text =
                    String.format(getString(R.string.txt_task_back_car_time), "--")
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text =
                    getString(R.string.txt_task_start_task)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).setBackgroundResource(R.mipmap.icon_login_bg1)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.white
                    )
                )
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = true
            }
            // Start time is shown and the duration text appears; the secondary button is shown but
            // made not clickable.
            2 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text =
                    String.format(getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.c_262425
                    )
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text =
                    String.format(getString(R.string.txt_task_start_time), data.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.c_262425
                    )
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text =
                    String.format(getString(R.string.txt_task_end_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text =
                    String.format(getString(R.string.txt_task_back_car_time), "--")
                // The formatted duration is parsed with Html.fromHtml, so markup in the string
                // resource is rendered rather than shown literally. The duration comes from
                // LocalUtils.getTaskDuration(starttime, endtime).
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = Html.fromHtml(
                    String.format(getString(R.string.txt_work_duration), LocalUtils.getTaskDuration(
                        data.starttime, data.endtime)))
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text =
                    getString(R.string.txt_task_end_task)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).setBackgroundResource(R.mipmap.icon_login_bg1)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.white
                    )
                )
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = true
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1).text =
                    getString(R.string.txt_task_delayed_review)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.c_81858F
                    )
                )
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1)
                    .setBackgroundResource(R.mipmap.icon_login_bg2)
                // setOnClickListener in initView made this button clickable; this line turns that
                // off for status 2.
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1).isClickable = false
            }
            // Primary button leads to the delay popup; the secondary button is clickable and ends
            // use.
            3 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text =
                    String.format(getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.c_262425
                    )
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text =
                    String.format(getString(R.string.txt_task_start_time), data.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.c_262425
                    )
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text =
                    String.format(getString(R.string.txt_task_end_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text =
                    String.format(getString(R.string.txt_task_back_car_time), "--")
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = Html.fromHtml(
                    String.format(
                        getString(R.string.txt_work_duration),
                        LocalUtils.getTaskDuration(data.starttime, data.endtime)
                    )
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text =
                    getString(R.string.txt_task_application_delay)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.white
                    )
                )
                requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                    .setBackgroundResource(R.mipmap.icon_login_bg1)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = true
                // The secondary button is shown with the end-task label and the icon_login_bg3
                // background.
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1).text =
                    getString(R.string.txt_task_end_task)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.c_1D4293
                    )
                )
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1)
                    .setBackgroundResource(R.mipmap.icon_login_bg3)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1).isClickable = true
            }
            // All four times are shown. The primary button opens the evaluation dialog, and the
            // secondary button is hidden.
            4 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text =
                    String.format(getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.c_262425
                    )
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text =
                    String.format(getString(R.string.txt_task_start_time), data.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.c_262425
                    )
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text =
                    String.format(getString(R.string.txt_task_end_time), data.endtime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.c_262425
                    )
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text =
                    String.format(getString(R.string.txt_task_back_car_time), data.backtime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.c_262425
                    )
                )
                // tvStatus visibility is not set here, so it keeps whatever an earlier paint or
                // the layout gave it.
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = Html.fromHtml(
                    String.format(
                        getString(R.string.txt_work_duration),
                        LocalUtils.getTaskDuration(data.starttime, data.endtime)
                    )
                )
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).text =
                    getString(R.string.txt_task_go_evaluation)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.white
                    )
                )
                requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                    .setBackgroundResource(R.mipmap.icon_login_bg1)
                requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = true
                // Hidden so that the end action is no longer reachable from this page.
                requireView().findViewById<AppCompatButton>(R.id.btnStatus1).visibility = View.GONE
            }
            // Both statuses paint the same way. Only is_comment decides between an evaluated,
            // greyed-out primary button and an active evaluation label.
            5, 6 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).text =
                    String.format(getString(R.string.txt_task_lead_car_time), data.usecartime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskLeadCar).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.c_262425
                    )
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).text =
                    String.format(getString(R.string.txt_task_start_time), data.starttime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskStart).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.c_262425
                    )
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).text =
                    String.format(getString(R.string.txt_task_end_time), data.endtime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskEnd).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.c_262425
                    )
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).text =
                    String.format(getString(R.string.txt_task_back_car_time), data.backtime)
                requireView().findViewById<AppCompatTextView>(R.id.tvTaskBackCar).setTextColor(
                    requireActivity().resources.getColor(
                        R.color.c_262425
                    )
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = Html.fromHtml(
                    String.format(
                        getString(R.string.txt_work_duration),
                        LocalUtils.getTaskDuration(data.starttime, data.endtime)
                    )
                )
                // Compared as a string, so only exactly "1" counts as evaluated; null or any other
                // value shows the evaluation label.
                if (data.is_comment == "1") {
                    requireView().findViewById<AppCompatButton>(R.id.btnStatus).text =
                        getString(R.string.txt_task_evaluationed)
                    requireView().findViewById<AppCompatButton>(R.id.btnStatus).setTextColor(
                        requireActivity().resources.getColor(
                            R.color.c_81858F
                        )
                    )
                    requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                        .setBackgroundResource(R.mipmap.icon_login_bg2)
                    requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = false
                    requireView().findViewById<AppCompatButton>(R.id.btnStatus1).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<AppCompatButton>(R.id.btnStatus).text =
                        getString(R.string.txt_task_go_evaluation)
                    requireView().findViewById<AppCompatButton>(R.id.btnStatus).setTextColor(
                        requireActivity().resources.getColor(
                            R.color.white
                        )
                    )
                    requireView().findViewById<AppCompatButton>(R.id.btnStatus)
                        .setBackgroundResource(R.mipmap.icon_login_bg1)
                    requireView().findViewById<AppCompatButton>(R.id.btnStatus).isClickable = true
                    requireView().findViewById<AppCompatButton>(R.id.btnStatus1).visibility =
                        View.GONE
                }

            }
        }
    }

    /**
     * Request code 100 matches the call-permission request made from the driver line; any result
     * with that code triggers a refresh with dialog and a polling restart.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            usedetailInfo(1)
        }
    }

    /**
     * Fetches the current record for data.id. type 1 shows and later dismisses the progress dialog
     * and restarts cycleRequest on success. type 0 is silent and leaves the timer alone, which
     * keeps the timer's own refreshes from restarting it on every tick.
     */
    private fun usedetailInfo(type: Int) =
        RetrofitClient.getInstance().create(ApiService::class.java)
            .usedetailInfo(LocalUtils.getSID(), data.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { if (type == 1)showDialog() }
            .subscribe(object : ApiObserver<AppListResponse.Data>(lifecycle) {
                // A null body is ignored, so data and the screen keep their last values.
                override fun onSuccess(t: AppListResponse.Data?) {
                    super.onSuccess(t)
                    t?.let {
                        // Replaced before setViewShow and cycleRequest, because both read the new
                        // status from data.
                        data = t
                        setViewShow()
                        // Only explicit refreshes re-check polling; see the note on type above.
                        if (type == 1) {
                            cycleRequest()
                        }
                    }
                }

                // Runs for both outcomes, so a type 1 dialog is closed even when the request
                // fails.
                override fun onFinish() {
                    super.onFinish()
                    if (type == 1) {
                        dismissDialog()
                    }
                }

                override fun onFailed(throwable: Throwable) {
                    super.onFailed(throwable)
                }
            })

    /**
     * Every id looked up through requireView().findViewById must exist in this layout, since the
     * results are used without null checks.
     */
    override fun getLayoutResId(): Int {
        return R.layout.viewpager_stir_project_applicant
    }

    /**
     * Stops any polling timer; clear() leaves composite usable, but nothing in this class adds to
     * it after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        composite.clear()
    }

}
