/*
 * Shows one car-use task and lets the user act on it. The task record comes in as JSON in the
 * fragment arguments, is kept in `data`, and is drawn by setViewShow, which picks the texts and
 * the buttons from the mapped status. The buttons send start, end, delay or evaluation requests.
 * Each successful request calls usedetailInfo(1), which shows a dialog, replaces `data` with the
 * server copy, redraws the view and calls cycleRequest again. cycleRequest keeps a 30-second
 * refresh in `composite` for mapped statuses 0 and 2. Quiet refreshes from the timer and from
 * visibility changes use usedetailInfo(0) and never touch that timer.
 */
package com.lordato.zczl.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.View

import com.android.huangl.permission.Permission
import com.android.huangl.permission.PermissionResult
import com.blankj.utilcode.util.GsonUtils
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

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.viewpager_project_applicant.*

class ProjectApplicantItemFragment : BaseFragment(), View.OnClickListener {

    // Task record shared by every method here. It stays null until the arguments hold non-empty
    // JSON or a detail response arrives, and all readers use safe calls. String templates such as
    // "${data?.driver}" therefore print the text "null" for missing values.
    private var data: AppListResponse.Data? = null
    override fun initView() {
        // The arguments key "data" must hold the JSON of an AppListResponse.Data. A missing or
        // empty value leaves `data` null, and the first render then runs against a null record.
        val json = arguments?.getString("data")
        if (!TextUtils.isEmpty(json)) {
            data = GsonUtils.fromJson(json, AppListResponse.Data::class.java)
        }
        // The same listener serves all four views, and onClick tells them apart by comparing the
        // clicked view.
        tvDriver.setOnClickListener(this)
        btnStatus.setOnClickListener(this)
        btnStatus1.setOnClickListener(this)
        imgDown.setOnClickListener(this)
        // First render uses only the argument copy. Fresher values arrive later through
        // usedetailInfo.
        setViewShow()
    }

    // Polling is decided from the status in the argument copy, so a task that arrives with mapped
    // status 0 or 2 starts refreshing at once.
    override fun initData() {
        cycleRequest()
    }

    // CompositeDisposable.clear disposes its members but leaves the container usable, which lets
    // cycleRequest clear and refill it any number of times. dispose would reject later additions.
    private val composite = CompositeDisposable()

    //状态为0或2时，每30秒刷新一次详情
    private fun cycleRequest() {
        // Clearing first keeps at most one timer alive. A status outside 0 and 2 adds nothing, so
        // calling this method also stops an earlier timer.
        composite.clear()
        when (LocalUtils.getCarStatus(data?.status)) {
            0, 2 -> {
                // The timer body is a quiet refresh. Because usedetailInfo(0) never calls
                // cycleRequest, a status change seen only by polling redraws the view but leaves
                // this timer as it is.
                RxJavaIntervalManager.getInstance().interval(composite, 0, 30) {
                    usedetailInfo(0)
                }
            }
            else -> {

            }
        }
    }


    // Each time the page is reported visible, the record is reloaded quietly with no dialog.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            usedetailInfo(0)
        }
    }


    override fun onClick(v: View?) {
        when (v) {
            tvDriver -> {
                // Request code 100 is the same code the onActivityResult branch checks, and that
                // branch reloads the detail with a dialog.
                Permission.with(this)
                    .addRequestCode(100)
                    .addPermissions(Manifest.permission.CALL_PHONE)
                    .addInterface(object : PermissionResult {
                        override fun result(code: Int) {
                            // Without a driver phone number the permission result does nothing.
                            data?.driver_phone?.let { PhoneUtils.call(it) }
                        }

                        override fun faild(code: Int) {
                            ToastUtils.showShort(R.string.toast_need_call_permission)
                        }
                    }).submit()
            }
            btnStatus -> {
                // The button's meaning follows the status set by setViewShow: 1 starts use, 2 ends
                // it, 3 opens the delay popup, 4 to 6 open the evaluation dialog (a rated task's
                // button is unclickable).
                when (LocalUtils.getCarStatus(data?.status)) {
                    // Mapped status 0, or any value outside 1 to 6, matches no branch, so a click
                    // does nothing.
                    1 -> {
                        startUseCar()
                    }
                    2 -> {//结束用车
                        endUseCar()
                    }
                    3 -> {//申请延期
                        // The popup hands back a value, which is turned into text and sent as the
                        // delay request body. Success reloads the task.
                        EasyPopupManager.getInstance()
                            .getDelayedReview(getActivity(), 0, btnStatus) {
                                delayedApply(it.toString())
                            }
                    }
                    4, 5, 6 -> {
                        // The dialog's four strings go to evaluate in the order satisfaction,
                        // star, safe, comment.
                        ProjectManager.getInstance().bottomDialogEvaluation(
                            requireActivity(),
                            data?.driver,
                            data?.avatar
                        ) { s1: String, s2: String, s3: String, s4: String ->
                            evaluate(
                                s1,
                                s2,
                                s3,
                                s4
                            )
                        }
                    }
                }
            }
            // This button ends use whatever the status is. setViewShow only makes it clickable in
            // mapped status 3, where it is labelled as ending the task.
            btnStatus1 -> {
                endUseCar()
            }
            imgDown -> {
                // The arrow icon follows the panel: the "up" image when the content is hidden and
                // the "down" image when it is shown.
                if (cltContent.visibility == View.VISIBLE) {
                    cltContent.visibility = View.GONE
                    imgDown.setImageResource(R.mipmap.icon_case_up)
                } else {
                    cltContent.visibility = View.VISIBLE
                    imgDown.setImageResource(R.mipmap.icon_case_down)
                }
            }
        }
    }


    //评论
    private fun evaluate(
        satisify: String?,
        star: String?,
        safe: String?,
        comment: String?
    ) {
        // On success the detail is reloaded with a dialog, and cycleRequest is re-evaluated from
        // the new status. The progress dialog opens on subscribe and closes in onFinish. Failures
        // are left to the base observer.
        RetrofitClient.getInstance().create(ApiService::class.java).evaluate(
            LocalUtils.getSID(), data?.id, satisify, star, safe, comment
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<Any?>(lifecycle) {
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

    //结束用车
    private fun endUseCar() {
        // Ends the task identified by data?.id. On success usedetailInfo(1) redraws the view, and
        // the new status decides whether polling continues.
        RetrofitClient.getInstance().create(ApiService::class.java).endUseCar(
            LocalUtils.getSID(), data?.id
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<Any?>(lifecycle) {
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

    //申请延期
    private fun delayedApply(text: String) {
        // Same request pattern as endUseCar, with `text` from the delay popup sent as the extra
        // field.
        RetrofitClient.getInstance().create(ApiService::class.java).delayedApply(
            LocalUtils.getSID(), data?.id, text
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<Any?>(lifecycle) {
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


    //开始用车
    private fun startUseCar() {
        // Starts use of the task. After success the reload normally moves the view from the
        // "start" button to the "end" button.
        RetrofitClient.getInstance().create(ApiService::class.java).startUseCar(
            LocalUtils.getSID(), data?.id
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<Any?>(lifecycle) {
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

    // Redraws every field from `data`. It is called from initView and after each successful detail
    // load, so it must cope with being run again on an already-filled view.
    private fun setViewShow() {
        tvCarName.text = data?.car_name
        tvCarNumber.text = data?.carno
        tvTaskNumber.text =
            String.format(getString(R.string.txt_tast_number), data?.no)
        tvDriver.text = String.format(
            getString(R.string.txt_driver),
            "${data?.driver}" + "  ${data?.driver_phone}"
        )
        // All four avatar images use the same resource as placeholder and as error image, so a
        // missing URL shows that icon.
        GlideUtils.getInstance().picShow(
            getActivity(),
            data?.avatar,
            R.mipmap.icon_case_time,
            R.mipmap.icon_case_time,
            imgTaskLeadCar
        )
        GlideUtils.getInstance().picShow(
            getActivity(),
            data?.start_admin_avatar,
            R.mipmap.icon_case_time,
            R.mipmap.icon_case_time,
            imgTaskStart
        )

        GlideUtils.getInstance().picShow(
            getActivity(),
            data?.end_admin_avatar,
            R.mipmap.icon_case_time,
            R.mipmap.icon_case_time,
            imgTaskEnd
        )
        GlideUtils.getInstance().picShow(
            getActivity(),
            data?.back_admin_avatar,
            R.mipmap.icon_case_time,
            R.mipmap.icon_case_time,
            imgTaskBackCar
        )

        // The plan line appears only when both times exist. Each time must have a part after its
        // first space, since index 1 of the split is read. For example, "A 08:30" and "B 17:00"
        // give "08:30-17:00".
        data?.plan_starttime?.let { start ->
            data?.plan_endtime?.let { end ->
                tvPlanTime.text =
                    String.format(
                        getString(R.string.txt_plan),
                        start.split(" ")[1] + "-" + end.split(" ")[1]
                    )
            }
        }
        // Each branch sets only some views. Colors, visibility and clickability left by an earlier
        // render stay in place when a later render takes a branch that does not touch them; for
        // example, tvStatus is never hidden again.
        when (LocalUtils.getCarStatus(data?.status)) {
            // Mapped status 0 shows dashes for all four times and leaves the buttons as the layout
            // or an earlier render left them.
            0 -> {
                tvTaskLeadCar.text = String.format(getString(R.string.txt_task_lead_car_time), "--")
                tvTaskStart.text = String.format(getString(R.string.txt_task_start_time), "--")
                tvTaskEnd.text = String.format(getString(R.string.txt_task_end_time), "--")
                tvTaskBackCar.text = String.format(getString(R.string.txt_task_back_car_time), "--")
            }
            // Mapped status 1 shows only the lead-car time and turns btnStatus into an active
            // "start task" button.
            1 -> {
                tvTaskLeadCar.text =
                    String.format(getString(R.string.txt_task_lead_car_time), data?.usecartime)
                tvTaskLeadCar.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                tvTaskStart.text = String.format(getString(R.string.txt_task_start_time), "--")
                tvTaskEnd.text = String.format(getString(R.string.txt_task_end_time), "--")
                tvTaskBackCar.text = String.format(getString(R.string.txt_task_back_car_time), "--")
                btnStatus.text = getString(R.string.txt_task_start_task)
                btnStatus.setBackgroundResource(R.mipmap.icon_login_bg1)
                btnStatus.setTextColor(requireActivity().resources.getColor(R.color.white))
                btnStatus.isClickable = true
            }
            // Mapped status 2 shows the lead and start times plus a duration from
            // LocalUtils.getTaskDuration. The duration string is parsed as HTML so that resource
            // markup is kept.
            2 -> {
                tvTaskLeadCar.text =
                    String.format(getString(R.string.txt_task_lead_car_time), data?.usecartime)
                tvTaskLeadCar.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                tvTaskStart.text =
                    String.format(getString(R.string.txt_task_start_time), data?.starttime)
                tvTaskStart.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                tvTaskEnd.text = String.format(getString(R.string.txt_task_end_time), "--")
                tvTaskBackCar.text = String.format(getString(R.string.txt_task_back_car_time), "--")
                tvStatus.text = Html.fromHtml(
                    String.format(
                        getString(R.string.txt_work_duration),
                        LocalUtils.getTaskDuration(data?.starttime, data?.endtime)
                    )
                )
                tvStatus.visibility = View.VISIBLE
                btnStatus.text = getString(R.string.txt_task_end_task)
                btnStatus.setBackgroundResource(R.mipmap.icon_login_bg1)
                btnStatus.setTextColor(requireActivity().resources.getColor(R.color.white))
                btnStatus.isClickable = true
                // The second button is shown in grey and made unclickable, so only btnStatus (end
                // use) acts in this state.
                btnStatus1.visibility = View.VISIBLE
                btnStatus1.text = getString(R.string.txt_task_delayed_review)
                btnStatus1.setTextColor(requireActivity().resources.getColor(R.color.c_81858F))
                btnStatus1.setBackgroundResource(R.mipmap.icon_login_bg2)
                btnStatus1.isClickable = false
            }
            // Mapped status 3 swaps the roles: btnStatus requests a delay and btnStatus1 becomes
            // an active button that ends the task.
            3 -> {
                tvTaskLeadCar.text =
                    String.format(getString(R.string.txt_task_lead_car_time), data?.usecartime)
                tvTaskLeadCar.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                tvTaskStart.text =
                    String.format(getString(R.string.txt_task_start_time), data?.starttime)
                tvTaskStart.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                tvTaskEnd.text = String.format(getString(R.string.txt_task_end_time), "--")
                tvTaskBackCar.text = String.format(getString(R.string.txt_task_back_car_time), "--")
                tvStatus.text = Html.fromHtml(
                    String.format(
                        getString(R.string.txt_work_duration),
                        LocalUtils.getTaskDuration(data?.starttime, data?.endtime)
                    )
                )
                tvStatus.visibility = View.VISIBLE
                btnStatus.text = getString(R.string.txt_task_application_delay)
                btnStatus.setTextColor(requireActivity().resources.getColor(R.color.white))
                btnStatus.setBackgroundResource(R.mipmap.icon_login_bg1)
                btnStatus.isClickable = true
                btnStatus1.visibility = View.VISIBLE
                btnStatus1.text = getString(R.string.txt_task_end_task)
                btnStatus1.setTextColor(requireActivity().resources.getColor(R.color.c_1D4293))
                btnStatus1.setBackgroundResource(R.mipmap.icon_login_bg3)
                btnStatus1.isClickable = true
            }
            // Mapped status 4 fills all four times and offers evaluation. The second button is
            // hidden.
            4 -> {
                tvTaskLeadCar.text =
                    String.format(getString(R.string.txt_task_lead_car_time), data?.usecartime)
                tvTaskLeadCar.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                tvTaskStart.text =
                    String.format(getString(R.string.txt_task_start_time), data?.starttime)
                tvTaskStart.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                tvTaskEnd.text =
                    String.format(getString(R.string.txt_task_end_time), data?.endtime)
                tvTaskEnd.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                tvTaskBackCar.text =
                    String.format(getString(R.string.txt_task_back_car_time), data?.backtime)
                tvTaskBackCar.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                tvStatus.text = Html.fromHtml(
                    String.format(
                        getString(R.string.txt_work_duration),
                        LocalUtils.getTaskDuration(data?.starttime, data?.endtime)
                    )
                )
                btnStatus.text = getString(R.string.txt_task_go_evaluation)
                btnStatus.setTextColor(requireActivity().resources.getColor(R.color.white))
                btnStatus.setBackgroundResource(R.mipmap.icon_login_bg1)
                btnStatus.isClickable = true
                btnStatus1.visibility = View.GONE
            }
            // Statuses 5 and 6 share one layout. Only is_comment equal to "1" marks the task as
            // already rated; any other value, null included, offers evaluation.
            5, 6 -> {
                tvTaskLeadCar.text =
                    String.format(getString(R.string.txt_task_lead_car_time), data?.usecartime)
                tvTaskLeadCar.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                tvTaskStart.text =
                    String.format(getString(R.string.txt_task_start_time), data?.starttime)
                tvTaskStart.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                tvTaskEnd.text =
                    String.format(getString(R.string.txt_task_end_time), data?.endtime)
                tvTaskEnd.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                tvTaskBackCar.text =
                    String.format(getString(R.string.txt_task_back_car_time), data?.backtime)
                tvTaskBackCar.setTextColor(requireActivity().resources.getColor(R.color.c_262425))
                tvStatus.text = Html.fromHtml(
                    String.format(
                        getString(R.string.txt_work_duration),
                        LocalUtils.getTaskDuration(data?.starttime, data?.endtime)
                    )
                )
                if (data?.is_comment == "1") {
                    btnStatus.text = getString(R.string.txt_task_evaluationed)
                    btnStatus.setTextColor(requireActivity().resources.getColor(R.color.c_81858F))
                    btnStatus.setBackgroundResource(R.mipmap.icon_login_bg2)
                    btnStatus.isClickable = false
                    btnStatus1.visibility = View.GONE
                } else {
                    btnStatus.text = getString(R.string.txt_task_go_evaluation)
                    btnStatus.setTextColor(requireActivity().resources.getColor(R.color.white))
                    btnStatus.setBackgroundResource(R.mipmap.icon_login_bg1)
                    btnStatus.isClickable = true
                    btnStatus1.visibility = View.GONE
                }
            }

        }
    }

    override fun getLayoutResId(): Int = R.layout.viewpager_project_applicant

    // Code 100 reloads the detail with a dialog. The `data` parameter here is the Intent and
    // shadows the task field, which usedetailInfo still reads.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                usedetailInfo(1)
            }
            else -> {

            }
        }
    }

    // isShowDialog 1 shows and dismisses the progress dialog and, on success, re-runs
    // cycleRequest. Any other value refreshes quietly. A null response keeps the old record and
    // view.
    private fun usedetailInfo(isShowDialog: Int) {
        RetrofitClient.getInstance().create(ApiService::class.java).usedetailInfo(
            LocalUtils.getSID(), data?.id
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                if (isShowDialog == 1) {
                    showDialog()
                }
            }
            .subscribe(object : ApiObserver<AppListResponse.Data>(lifecycle) {
                override fun onSuccess(t: AppListResponse.Data?) {
                    super.onSuccess(t)
                    if (t != null) {
                        // The qualifier makes sure that the fragment's field is the one written
                        // from inside the anonymous observer.
                        this@ProjectApplicantItemFragment.data = t
                        setViewShow()
                        if (isShowDialog == 1) {
                            cycleRequest()
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    if (isShowDialog == 1) {
                        dismissDialog()
                    }
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }

    // Clearing stops the refresh timer so that it does not keep loading data after the fragment is
    // destroyed.
    override fun onDestroy() {
        super.onDestroy()
        composite.clear()
    }

}
