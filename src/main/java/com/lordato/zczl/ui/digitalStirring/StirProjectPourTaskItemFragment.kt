/*
 * Shows one pour task as a detail card: it fills the car, driver and time fields, pages through
 * the task's pour requests, and drives a single action button whose label is worked out from the
 * task status and the request on the selected page. The click handler picks an action by reading
 * that label back, so the label written by setTaskStatus is the real state of the button. Each
 * server action (end task, finish pouring, evaluate, scan verify) reloads the task through
 * getPourTaskInfo when it succeeds, and that call rebinds everything through bindData. Scan
 * verification takes two steps: the camera permission leads to CaptureActivity, and the follow-up
 * arrives as an RxBus event carrying this task's id, which opens ScanningVerificationDialog and
 * then calls scanVerify. The shared state is pourTaskInfo, curPourRequestInfo and curFragIndex.
 */
package com.lordato.zczl.ui.digitalStirring

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.android.huangl.permission.Permission
import com.android.huangl.permission.PermissionResult
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.lordato.zczl.R
import com.lordato.zczl.adapter.ProjectAdapter
import com.lordato.zczl.base.BaseFragment
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.bus.RxSubscriptions
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.StirRetrofitClient
import com.lordato.zczl.okhttp.UrlRequest
import com.lordato.zczl.okhttp.response.PourRequestInfo
import com.lordato.zczl.okhttp.response.PourTaskInfo
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.ui.activity.CaptureActivity
import com.lordato.zczl.ui.activity.WebViewActivity
import com.lordato.zczl.utils.CalendarUtil
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import com.lordato.zczl.views.CubicQuantityDialog
import com.lordato.zczl.views.PourCommonDialog
import com.lordato.zczl.views.ScanningVerificationDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.item_pour_task_detials.*

import java.util.Date

/**任务项*/
/*数字搅拌->浇灌任务->浇灌请求项*/
@SuppressLint("ValidFragment")
class StirProjectPourTaskItemFragment(pourTaskInfo: PourTaskInfo? = null) : BaseFragment() {

    /**
     * The task on display; each successful reload in getPourTaskInfo replaces it, and its id goes
     * into every task-level request and is matched against incoming bus events.
     */
    var pourTaskInfo: PourTaskInfo? = pourTaskInfo
    /**
     * Holds one StirProjectPourRequestItemFragment per request; setPourRequestData clears and
     * refills it on every bind, and the same list is handed to the pager adapter.
     */
    private val pourRequestFragments: ArrayList<Fragment> = ArrayList()

    /**
     * The request shown on the pager's selected page, set by setPourRequestData and
     * onPageSelected; its id is sent by pourTasksFinish, evaluate and scanVerify, and its status,
     * isapplicant and isevaluate decide the button in setTaskStatus.
     */
    var curPourRequestInfo: PourRequestInfo? = null

    /**
     * Index of the selected request page; it survives reloads, so a rebind reopens the page the
     * user was on instead of jumping back to the first.
     */
    private var curFragIndex: Int = 0
    /**
     * The synthetic view properties used throughout (tv_pour_function, vpPourQuest, the star views
     * and the rest) come from this layout.
     */
    override fun getLayoutResId(): Int {
        return R.layout.item_pour_task_detials
    }

    /**
     * Only attaches listeners; nothing is bound until initData, so the handlers read pourTaskInfo
     * and curPourRequestInfo at click time rather than capturing values now.
     */
    override fun initView() {
        onClick()
        setEvaluateOnClick()
    }

    /**
     * The bus subscription is in place before the first bind, and the stars are preset before any
     * evaluation can be sent.
     */
    override fun initData() {
        registerRxBus()
        initScore()
        bindData(pourTaskInfo)
    }

    /**
     * Sets up the collapse arrow and the action button; the button has one listener, and which
     * action it runs depends on its current text.
     */
    fun onClick() {
        // The arrow's selected flag means "collapsed": a click while selected shows the details
        // and hides the spacer, and a click while unselected does the opposite and swaps the icon.
        ivDownArrow.setOnClickListener {
            //上下点击事件
            if (ivDownArrow.isSelected) {
                ll_pour_task_details.visibility = View.VISIBLE
                view_space.visibility = View.GONE
                ivDownArrow.isSelected = false
                ivDownArrow.setImageResource(R.mipmap.icon_case_down)
            } else {
                ll_pour_task_details.visibility = View.GONE
                ivDownArrow.isSelected = true
                view_space.visibility = View.VISIBLE
                ivDownArrow.setImageResource(R.mipmap.icon_more_up)
            }
        }
        // The label comparisons below must use the same string resources setTaskStatus writes; a
        // label that matches no branch, such as poured or to_be_associated, does nothing on click.
        tv_pour_function.setOnClickListener {
            val label = tv_pour_function.text.toString()
            // The tip is formatted on every click but is only shown in the finish-task dialog.
            val tip = String.format(getString(R.string.confirm_end_task), pourTaskInfo?.transitrno)
            // finish_task appears only for task status 2 with isend 0 and iszhanz 1; confirming
            // the dialog ends the whole task, while cancelling leaves everything as it was.
            if (label == getString(R.string.finish_task)) {
                PourCommonDialog(requireActivity(), getString(R.string.finish_task), tip, getString(R.string.cancel_label), getString(R.string.finish_task), object : PourCommonDialog.CallBack {
                    override fun positiveListener() {
                        pourTasksEnd()//完成泵车任务
                    }

                    override fun negativeListener() {

                    }
                }).show()

            } else if (label == getString(R.string.code_scanning_verification)) {

                // Once the camera permission is granted, the scanner opens in type 5 with the task
                // id; nothing here reads a result from it, and the next step comes through the
                // RX_SCAN_NO_CHECK handler in registerRxBus.
                Permission.with(requireActivity())
                        .addRequestCode(100)
                        .addPermissions(Manifest.permission.CAMERA)
                        .addInterface(object : PermissionResult {
                            override fun result(code: Int) {
                                val intent = Intent(requireActivity(), CaptureActivity::class.java)
                                intent.putExtra("type", 5)//扫码类型 5 泵车验证
                                intent.putExtra("first_param", pourTaskInfo?.id)//泵车ID
                                startActivity(intent)
                            }

                            // If the permission is refused, only a toast is shown and the scanner
                            // does not open.
                            override fun faild(code: Int) = ToastUtils.showShort(R.string.picture_camera)

                        })
                        .submit()

            } else if (label == getString(R.string.not_passed)) {

                // not_passed is shown for request status 4, and it starts the same scan flow, so a
                // request that failed verification can be scanned again.
                Permission.with(requireActivity())
                        .addRequestCode(100)
                        .addPermissions(Manifest.permission.CAMERA)
                        .addInterface(object : PermissionResult {
                            override fun result(code: Int) {
                                val intent = Intent(requireActivity(), CaptureActivity::class.java)
                                intent.putExtra("type", 5)//扫码类型 5 泵车验证
                                intent.putExtra("first_param", pourTaskInfo?.id)//泵车ID
                                startActivity(intent)
                            }

                            override fun faild(code: Int) = ToastUtils.showShort(R.string.picture_camera)

                        })
                        .submit()

            } else if (label == getString(R.string.completion_of_pouring)) {

                // With no current request nothing happens; otherwise an unevaluated request is
                // finished and an evaluated one goes straight to evaluate().
                curPourRequestInfo?.let {
                    if (it.isevaluate == 0) {//未评价

                        // For the request flagged islast, a dialog offers to enter a quantity: the
                        // positive button opens CubicQuantityDialog, and the negative button
                        // finishes with no total; any other request finishes at once with a null
                        // total.
                        if (curPourRequestInfo?.islast == 1) {

                            PourCommonDialog(requireActivity(), getString(R.string.txt_dialog_hint), getString(R.string.zhaofang_message),
                                    getString(R.string.completion_of_poured), getString(R.string.zhangfang),
                                    object : PourCommonDialog.CallBack {
                                        override fun positiveListener() {
                                            // Whatever string the quantity dialog returns is
                                            // passed on as findTotal for pourTasksFinish to send.
                                            CubicQuantityDialog(requireActivity()) { findTotal ->
                                                pourTasksFinish(findTotal)
                                            }.show()
                                        }

                                        override fun negativeListener() {
                                            pourTasksFinish(null)
                                        }
                                    }).show()

                        } else {
                            pourTasksFinish(null)
                        }

                    } else {
                        // This submits the current star scores and violation flag without opening
                        // the evaluate panel.
                        evaluate()//评价
                    }
                }

            } else if (label == getString(R.string.evaluate)) {

                // The evaluate label only swaps the task panel for the rating panel; the request
                // is sent from tv_evaluate_submit.
                ll_pour_task.visibility = View.GONE
                ll_evaluate.visibility = View.VISIBLE

            } else if (label == getString(R.string.associated_application_form)) {

                // Builds the bind page address from the stir web base URL plus the task id and
                // opens it in WebViewActivity; with a null id the query reads "id=null".
                val weburl = UrlRequest.getStirWebUrl() + "pourtasks/bind?id=${pourTaskInfo?.id}"
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("url", weburl)
                startActivity(intent)
            }

            // These two listeners are attached inside the button's click, so the rating panel's
            // cancel and submit respond only after the action button has been pressed at least
            // once; each later press attaches them again.
            tv_evaluate_cancel.setOnClickListener {
                ll_evaluate.visibility = View.GONE
                ll_pour_task.visibility = View.VISIBLE
            }

            tv_evaluate_submit.setOnClickListener {
                evaluate()
            }
        }

    }

    /**获取浇灌任务*/
    @SuppressLint("CheckResult")
    fun getPourTaskInfo(id: String?) {
        // Loads one task by id and rebinds it; every successful action below ends here, so the
        // screen always reflects the server's state after a change rather than a locally edited
        // copy.
        KLog.e("ID -> getPourTaskInfo" + id)
        // The request runs on the io scheduler and the result is handled on the main thread,
        // because bindData touches views; the progress dialog opens on subscribe and closes in
        // onFinish.
        StirRetrofitClient.getInstance()
                .create(ApiService::class.java)
                .pourTasksInfo(LocalUtils.getSID(), id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showDialog() }
                .subscribe(object : ApiObserver<PourTaskInfo?>(lifecycle) {
                    override fun onSuccess(`object`: PourTaskInfo?) {
                        super.onSuccess(`object`)
                        // A null response leaves the previous task and its views as they were.
                        `object`?.let {
                            pourTaskInfo = `object`
                            bindData(pourTaskInfo)
                        }
                        KLog.e("onFinish -> getPourTaskInfo" + GsonUtils.toJson(`object`))
                    }

                    override fun onFinish() {
                        super.onFinish()
                        dismissDialog()
                    }

                    // Failure handling is left to ApiObserver; the view keeps its old content.
                    override fun onFailed(e: Throwable) {
                        super.onFailed(e)
                    }

                })
    }

    /**完成浇灌任务*/
    @SuppressLint("CheckResult")
    fun pourTasksEnd() {
        // Ends the whole task by task id, not by request id; on success the button is set to
        // poured and then reloaded.
        StirRetrofitClient.getInstance()
                .create(ApiService::class.java)
                .pourTasksEnd(LocalUtils.getSID(), pourTaskInfo?.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showDialog() }
                .subscribe(object : ApiObserver<Any?>(lifecycle) {
                    @SuppressLint("ResourceType")
                    override fun onSuccess(`object`: Any?) {
                        super.onSuccess(`object`)
                        // This label is provisional: the reload runs setTaskStatus, which
                        // overwrites it whenever the new status hits one of its branches, and
                        // leaves it otherwise.
                        tv_pour_function.text = getString(R.string.poured)
                        tv_pour_function.setTextColor(resources.getColor(R.color.c_81858F))
                        tv_pour_function.setBackgroundResource(R.drawable.bg_pour_function_end)
                        getPourTaskInfo(pourTaskInfo?.id)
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

    /**完成浇灌*/
    @SuppressLint("CheckResult")
    fun pourTasksFinish(findTotal: String?) {
        // Marks the current request as poured, sending curPourRequestInfo's id and findTotal,
        // which is null unless a quantity was entered in CubicQuantityDialog.
        StirRetrofitClient.getInstance()
                .create(ApiService::class.java)
                .pourTasksFinish(LocalUtils.getSID(), curPourRequestInfo?.id, findTotal)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showDialog() }
                .subscribe(object : ApiObserver<Any?>(lifecycle) {
                    @SuppressLint("ResourceType")
                    override fun onSuccess(`object`: Any?) {
                        super.onSuccess(`object`)
                        tv_pour_function.text = getString(R.string.poured)
                        tv_pour_function.setTextColor(resources.getColor(R.color.c_81858F))
                        tv_pour_function.setBackgroundResource(R.drawable.bg_pour_function_end)
                        getPourTaskInfo(pourTaskInfo?.id)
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

    /**评价*/
    @SuppressLint("CheckResult")
    private fun evaluate() {
        // Sends the three star scores, each 0 to 100 in steps of 20, and violation (0 or 1) for
        // the current request.
        StirRetrofitClient.getInstance()
                .create(ApiService::class.java)
                .pourTasksEvaluate(LocalUtils.getSID(), curPourRequestInfo?.id, serviceScore(), proficiencyScore(), operationScore(), violation)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showDialog() }
                .subscribe(object : ApiObserver<Any?>(lifecycle) {
                    @SuppressLint("ResourceType")
                    override fun onSuccess(`object`: Any?) {
                        super.onSuccess(`object`)
                        tv_pour_function.text = getString(R.string.poured)
                        tv_pour_function.setTextColor(resources.getColor(R.color.c_81858F))
                        tv_pour_function.setBackgroundResource(R.drawable.bg_pour_function_end)
                        // On success the rating panel closes and the task panel returns before the
                        // reload rebuilds the button.
                        ll_evaluate.visibility = View.GONE
                        ll_pour_task.visibility = View.VISIBLE
                        getPourTaskInfo(pourTaskInfo?.id)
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

    /**绑定数据*/
    @SuppressLint("SetTextI18n")
    fun bindData(pourTaskInfo: PourTaskInfo?) {

        LogUtils.e("bindData：")

        // A null task binds nothing, and the views keep their earlier content.
        pourTaskInfo?.let {

            // Empty or null fields show "--" so the view never keeps a stale or blank value.
            if (TextUtils.isEmpty(pourTaskInfo.car_type)) {
                tv_car_type.text = "--"
            } else {
                tv_car_type.text = pourTaskInfo.car_type
            }

            // The associated-car views show the same car_type and car_number fields as the main
            // car views.
            if (TextUtils.isEmpty(pourTaskInfo.car_type)) {
                tv_associated_car_name.text = "--"
            } else {
                tv_associated_car_name.text = pourTaskInfo.car_type
            }

            if (TextUtils.isEmpty(pourTaskInfo.car_number)) {
                tv_car_num.text = "--"
            } else {
                tv_car_num.text = pourTaskInfo.car_number
            }

            if (TextUtils.isEmpty(pourTaskInfo.car_number)) {
                tv_associated_car_num.text = "--"
            } else {
                tv_associated_car_num.text = pourTaskInfo.car_number
            }
            // The task number uses a single dash when empty, unlike the "--" used for the other
            // fields.
            if (TextUtils.isEmpty(pourTaskInfo.transitrno)) {
                tv_tranStirNo.text = getString(R.string.task_num) + "-"
            } else {
                tv_tranStirNo.text = getString(R.string.task_num) + pourTaskInfo.transitrno
            }

            // The driver value fills both the prefixed driver label and the plain name view.
            val driver = if (!TextUtils.isEmpty(pourTaskInfo.driver)) pourTaskInfo.driver else "--"
            tv_driver.text = getString(R.string.driver) + driver
            tv_driver_name.text = driver

            val transittime = if (!TextUtils.isEmpty(pourTaskInfo.transittime)) pourTaskInfo.transittime else "--"
            tv_driver_time.text = getString(R.string.driver_time) + transittime

            // Glide ties the avatar request to this fragment's lifecycle, so a load still running
            // stops when the fragment goes away.
            Glide.with(this).load(pourTaskInfo.driveravatar).into(iv_driver_avatar)

            // With no requests the pager area is hidden, and curPourRequestInfo keeps whatever it
            // held before; requests that come with a later bind show it again.
            if (pourTaskInfo.pourrequest != null && pourTaskInfo.pourrequest!!.size != 0) {
                rl_pour_page_details.visibility = View.VISIBLE
                setPourRequestData(pourTaskInfo.pourrequest)//浇灌请求项
            } else {
                rl_pour_page_details.visibility = View.GONE
            }

            // setTaskStatus runs after setPourRequestData so that curPourRequestInfo already
            // points into the new request list; setTotalTime runs last and rewrites the start and
            // end labels.
            setTaskStatus()
            setTotalTime(pourTaskInfo)
        }
    }

    /**扫码验证*/
    @SuppressLint("CheckResult")
    fun scanVerify(isPassed: Int?, slump: String?, isSample: Int, reason: String?) {
        // Posts the result of the verification dialog for the current request (pass flag, slump,
        // sample flag, reason) and reloads the task on success.
        StirRetrofitClient.getInstance()
                .create(ApiService::class.java)
                .scanverify(LocalUtils.getSID(), curPourRequestInfo?.id, slump, isSample, isPassed, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showDialog() }
                .subscribe(object : ApiObserver<Any?>(lifecycle) {
                    override fun onSuccess(`object`: Any?) {
                        super.onSuccess(`object`)
                        KLog.e("onFinish -> scanVerify" + GsonUtils.toJson(`object`))
                        getPourTaskInfo(pourTaskInfo?.id)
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

    /**设置任务单状态*/
    @SuppressLint("ResourceType", "SetTextI18n")
    fun setTaskStatus() {

        LogUtils.e("setTaskStatus:")

        // Maps task status, then the current request's status, onto the button's text, colour,
        // background and enabled state. Example: task status 1, request status 0, isapplicant 1
        // gives an enabled code_scanning_verification button, whose click starts the scan flow.
        pourTaskInfo?.let {

            when (pourTaskInfo?.status) {
                0 -> {
                    // iszhanz 1 enables the bind-form link; otherwise the button is disabled and
                    // the time labels show dashes, though during bindData setTotalTime writes them
                    // again right after.
                    if (pourTaskInfo?.iszhanz == 1) {//已占用状态

                        ll_work_time.visibility = View.GONE
                        tv_pour_function.text = getString(R.string.associated_application_form)// "关联申请单"
                        tv_pour_function.setTextColor(Color.WHITE)
                        tv_pour_function.setBackgroundResource(R.drawable.bg_pour_task_check)
                        tv_pour_function.isEnabled = true

                    } else {//未验证

                        ll_work_time.visibility = View.GONE
                        tv_pour_function.text = getString(R.string.to_be_associated)
                        tv_pour_function.setTextColor(resources.getColor(R.color.c_81858F))
                        tv_pour_function.setBackgroundResource(R.drawable.bg_pour_function_end)
                        tv_pour_function.isEnabled = false
                        tv_start_time.text = String.format(getString(R.string.start), "--")
                        tv_end_time.text = String.format(getString(R.string.end), "--")

                    }
                }
                1 -> {

                    // An empty request list disables the button and returns early; a null list
                    // fails this test (null == 0 is false) and falls through to the request switch
                    // below.
                    if (pourTaskInfo?.pourrequest?.size == 0) {
                        ll_work_time.visibility = View.GONE
                        tv_pour_function.text = getString(R.string.to_be_associated)
                        tv_pour_function.setTextColor(resources.getColor(R.color.c_81858F))
                        tv_pour_function.setBackgroundResource(R.drawable.bg_pour_function_end)
                        tv_pour_function.isEnabled = false
                        return
                    }

                    // Only isapplicant 1 gets an enabled action at request status 0, 1 or 2: 0
                    // leads to scanning, 1 to completion, 2 to evaluation; a status outside 0, 1,
                    // 2 and 4, or a null request, leaves the button as it was.
                    when (curPourRequestInfo?.status) {

                        0 -> {

                            if (curPourRequestInfo?.isapplicant == 1) {//已经验证
                                tv_pour_function.text = resources.getString(R.string.code_scanning_verification)
                                tv_pour_function.setTextColor(Color.WHITE)
                                tv_pour_function.setBackgroundResource(R.drawable.bg_pour_task_check)
                                tv_pour_function.isEnabled = true

                            } else {
                                tv_pour_function.text = getString(R.string.to_be_verification)
                                tv_pour_function.setTextColor(resources.getColor(R.color.c_81858F))
                                tv_pour_function.setBackgroundResource(R.drawable.bg_pour_function_end)
                                tv_pour_function.isEnabled = false
                            }
                        }
                        1 -> {
                            if (curPourRequestInfo?.isapplicant == 1) {//已经验证
                                tv_pour_function.text = resources.getString(R.string.completion_of_pouring)
                                tv_pour_function.setTextColor(Color.WHITE)
                                tv_pour_function.setBackgroundResource(R.drawable.bg_pour_task_check)
                                tv_pour_function.isEnabled = true
                            } else {
                                tv_pour_function.text = getString(R.string.in_pouring)
                                tv_pour_function.setTextColor(resources.getColor(R.color.c_81858F))
                                tv_pour_function.setBackgroundResource(R.drawable.bg_pour_function_end)
                                tv_pour_function.isEnabled = false
                            }
                        }

                        // A finished request offers evaluate only while isevaluate is 0; once
                        // evaluated, it shows a disabled completion label.
                        2 -> {

                            if (curPourRequestInfo?.isapplicant == 1) {

                                if (curPourRequestInfo?.isevaluate == 0) {

                                    tv_pour_function.text = getString(R.string.evaluate)
                                    tv_pour_function.setTextColor(Color.WHITE)
                                    tv_pour_function.setBackgroundResource(R.drawable.bg_pour_task_check)
                                    tv_pour_function.isEnabled = true

                                } else {
                                    tv_pour_function.text = resources.getString(R.string.completion_of_pouring)
                                    tv_pour_function.setTextColor(resources.getColor(R.color.c_81858F))
                                    tv_pour_function.setBackgroundResource(R.drawable.bg_pour_function_end)
                                    tv_pour_function.isEnabled = false
                                }

                            } else {

                                tv_pour_function.text = resources.getString(R.string.completion_of_pouring)
                                tv_pour_function.setTextColor(resources.getColor(R.color.c_81858F))
                                tv_pour_function.setBackgroundResource(R.drawable.bg_pour_function_end)
                                tv_pour_function.isEnabled = false
                            }
                        }
                        // Unlike the other request states, status 4 enables the button without
                        // checking isapplicant.
                        4 -> {
                            tv_pour_function.text = getString(R.string.not_passed)
                            tv_pour_function.setBackgroundResource(R.drawable.bg_pour_task_check)
                            tv_pour_function.isEnabled = true
                            tv_pour_function.setTextColor(Color.WHITE)
                        }
                    }
                }
                // Two steps: the task's isend and iszhanz first choose finish_task or
                // to_be_finish, then a current request with status 2 overrides that with its
                // evaluation label, so a pending evaluation takes priority over ending the task.
                2 -> {

                    if (pourTaskInfo?.isend == 0) {//未完成

                        if (pourTaskInfo?.iszhanz == 1) {
                            tv_pour_function.text = resources.getString(R.string.finish_task)
                            tv_pour_function.setTextColor(resources.getColor(R.color.c_B80117))
                            tv_pour_function.setBackgroundResource(R.drawable.bg_pour_function)
                            tv_pour_function.isEnabled = true
                        } else {
                            tv_pour_function.text = getString(R.string.to_be_finish)
                            tv_pour_function.setTextColor(resources.getColor(R.color.c_81858F))
                            tv_pour_function.setBackgroundResource(R.drawable.bg_pour_function_end)
                            tv_pour_function.isEnabled = false

                        }
                    }

                    if (curPourRequestInfo != null && curPourRequestInfo?.status == 2) {

                        if (curPourRequestInfo?.isapplicant == 1) {
                            if (curPourRequestInfo?.isevaluate == 0) {
                                tv_pour_function.text = getString(R.string.evaluate)
                                tv_pour_function.setTextColor(Color.WHITE)
                                tv_pour_function.setBackgroundResource(R.drawable.bg_pour_task_check)
                                tv_pour_function.isEnabled = true

                            } else {
                                tv_pour_function.text = resources.getString(R.string.completion_of_pouring)
                                tv_pour_function.setTextColor(resources.getColor(R.color.c_81858F))
                                tv_pour_function.setBackgroundResource(R.drawable.bg_pour_function_end)
                                tv_pour_function.isEnabled = false
                            }
                        } else {
                            tv_pour_function.text = resources.getString(R.string.completion_of_pouring)
                            tv_pour_function.setTextColor(resources.getColor(R.color.c_81858F))
                            tv_pour_function.setBackgroundResource(R.drawable.bg_pour_function_end)
                            tv_pour_function.isEnabled = false
                        }
                    }

                }
                // A rescinded task is always shown disabled, whatever its requests hold.
                3 ->  {
                    tv_pour_function.text = getString(R.string.rescinded)
                    tv_pour_function.setTextColor(resources.getColor(R.color.c_81858F))
                    tv_pour_function.setBackgroundResource(R.drawable.bg_pour_function_end)
                    tv_pour_function.isEnabled = false
                }
            }
        }
    }
    /**
     * 数据总计时间
     */
    @SuppressLint("SetTextI18n")
    private fun setTotalTime(pourTaskInfo: PourTaskInfo?) {

        // Start and end show "--" when their strings are empty or null.
        val startTime = if (!TextUtils.isEmpty(pourTaskInfo?.begintime)) {
            pourTaskInfo?.begintime.toString()
        } else "--"
        tv_start_time.text = String.format(getString(R.string.start), startTime)

        val endTime = if (!TextUtils.isEmpty(pourTaskInfo?.endtime)) {
            pourTaskInfo?.endtime.toString()
        } else "--"
        tv_end_time.text = String.format(getString(R.string.end), endTime)

        // With no begin time, the total is shown as "0" and no date parsing is attempted.
        if (TextUtils.isEmpty(pourTaskInfo?.begintime)) {
            tv_total_time.text = "0"
            return
        }

        // A task not yet ended is timed from its begin time to now, and only as of this bind,
        // since nothing refreshes it; an ended task uses its end time. Both strings must match the
        // "yyyy-MM-dd HH:mm" pattern given to parseStringToTime.
        if (pourTaskInfo?.isend == 0) {
            val curTime = Date().time
            val total = CalendarUtil.countTotalTime(CalendarUtil.parseStringToTime(pourTaskInfo.begintime, "yyyy-MM-dd HH:mm"), curTime)
            tv_total_time.text = CalendarUtil.getFormatNumber(total).toString()
        } else {
            val total = CalendarUtil.countTotalTime(CalendarUtil.parseStringToTime(pourTaskInfo?.begintime, "yyyy-MM-dd HH:mm"), CalendarUtil.parseStringToTime(pourTaskInfo?.endtime, "yyyy-MM-dd HH:mm"))
            tv_total_time.text = CalendarUtil.getFormatNumber(total).toString()
        }
    }

    /**绑定浇灌请求项*/
    fun setPourRequestData(pourRequestInfoList: ArrayList<PourRequestInfo>?) {
        // Rebuilds the pager from scratch on each call; for a null or empty list only the fragment
        // list is cleared, and the adapter already on the pager stays.
        pourRequestFragments.clear()
        if (pourRequestInfoList != null && pourRequestInfoList.size > 0) {

            // With one request there is nothing to page to, so the arrows are hidden; with two or
            // more they are shown.
            if (pourRequestInfoList.size == 1) {//只有一次请求就不显示左右箭头
                iv_left_arrow.visibility = View.GONE
                iv_right_arrow.visibility = View.GONE
            } else {
                iv_left_arrow.visibility = View.VISIBLE
                iv_right_arrow.visibility = View.VISIBLE
            }

            for (item in pourRequestInfoList) {
                pourRequestFragments.add(StirProjectPourRequestItemFragment(item))
            }

            // Reselects the previous page's request; curFragIndex is read as-is and is not checked
            // against the new list's size.
            curPourRequestInfo = pourRequestInfoList[curFragIndex]
            // A new adapter over the refreshed fragment list replaces the previous one on every
            // bind.
            val mAdapter = ProjectAdapter(childFragmentManager, pourRequestFragments)
            vpPourQuest.run {
                // The listener of an earlier load holds that load's list: it goes before the new pages come.
                clearOnPageChangeListeners()
                adapter = mAdapter
                // The limit equals the page count, so every request page stays alive off screen.
                offscreenPageLimit = mAdapter.count
                // Passing false jumps back to the saved page without a scroll animation.
                setCurrentItem(curFragIndex, false)
                addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    // Swiping updates the index and current request and recomputes the button, so
                    // the action always refers to the request on screen; the pager is also asked
                    // to lay out again.
                    override fun onPageSelected(position: Int) {
                        vpPourQuest.requestLayout()
                        curFragIndex = position
                        curPourRequestInfo = pourRequestInfoList[curFragIndex]

                        LogUtils.e("onPageSelected：")
                        setTaskStatus()
                    }
                })
            }
        }
    }

    /**初始化评价分数*/
    private fun initScore() {
        // All fifteen stars start selected, so an untouched rating sends 100 for each of the three
        // scores.
        iv_service_star_1.isSelected = true
        iv_service_star_2.isSelected = true
        iv_service_star_3.isSelected = true
        iv_service_star_4.isSelected = true
        iv_service_star_5.isSelected = true

        iv_proficiency_star_1.isSelected = true
        iv_proficiency_star_2.isSelected = true
        iv_proficiency_star_3.isSelected = true
        iv_proficiency_star_4.isSelected = true
        iv_proficiency_star_5.isSelected = true

        iv_safe_operation_star_1.isSelected = true
        iv_safe_operation_star_2.isSelected = true
        iv_safe_operation_star_3.isSelected = true
        iv_safe_operation_star_4.isSelected = true
        iv_safe_operation_star_5.isSelected = true
    }

    /**
     * Each selected star adds 20. Example: stars 1 to 3 selected gives 20 + 20 + 20 = 60, and all
     * five give 100.
     */
    private fun serviceScore(): Int {
        var score = 0
        if (iv_service_star_1.isSelected) {
            score += 20
        }
        if (iv_service_star_2.isSelected) {
            score += 20
        }
        if (iv_service_star_3.isSelected) {
            score += 20
        }
        if (iv_service_star_4.isSelected) {
            score += 20
        }
        if (iv_service_star_5.isSelected) {
            score += 20
        }
        LogUtils.e("serviceScore：$score")
        return score
    }

    /**
     * Same rule for proficiency: 20 per selected star, 0 to 100.
     */
    private fun proficiencyScore(): Int {
        var score = 0
        if (iv_proficiency_star_1.isSelected) {
            score += 20
        }
        if (iv_proficiency_star_2.isSelected) {
            score += 20
        }
        if (iv_proficiency_star_3.isSelected) {
            score += 20
        }
        if (iv_proficiency_star_4.isSelected) {
            score += 20
        }
        if (iv_proficiency_star_5.isSelected) {
            score += 20
        }
        return score
    }

    /**
     * Same rule for safe operation: 20 per selected star, 0 to 100.
     */
    private fun operationScore(): Int {
        var score = 0
        if (iv_safe_operation_star_1.isSelected) {
            score += 20
        }
        if (iv_safe_operation_star_2.isSelected) {
            score += 20
        }
        if (iv_safe_operation_star_3.isSelected) {
            score += 20
        }
        if (iv_safe_operation_star_4.isSelected) {
            score += 20
        }
        if (iv_safe_operation_star_5.isSelected) {
            score += 20
        }
        return score
    }

    /**
     * Set only by the rg_violation listener and sent by evaluate(); it starts at 0 and is not
     * reset after a submission.
     */
    private var violation = 0 //违规有无：0无1有

    /**
     * Each row keeps its selected stars as an unbroken run from star 1: star n toggles only when
     * star n+1 is off, and turning n on also turns on every star below it. Example: with stars 1
     * to 4 on, tapping star 3 does nothing, while tapping star 4 turns it off and leaves 60.
     */
    private fun setEvaluateOnClick() {

        iv_service_star_1.setOnClickListener {
            if (iv_service_star_2.isSelected) {
                return@setOnClickListener
            }
            iv_service_star_1.isSelected = !iv_service_star_1.isSelected
        }
        iv_service_star_2.setOnClickListener {
            if (iv_service_star_3.isSelected) {
                return@setOnClickListener
            }
            iv_service_star_2.isSelected = !iv_service_star_2.isSelected
            if (iv_service_star_2.isSelected) {
                iv_service_star_1.isSelected = true
            }
        }

        iv_service_star_3.setOnClickListener {
            if (iv_service_star_4.isSelected) {
                return@setOnClickListener
            }
            iv_service_star_3.isSelected = !iv_service_star_3.isSelected
            if (iv_service_star_3.isSelected) {
                iv_service_star_1.isSelected = true
                iv_service_star_2.isSelected = true
            }
        }

        iv_service_star_4.setOnClickListener {
            if (iv_service_star_5.isSelected) {
                return@setOnClickListener
            }
            iv_service_star_4.isSelected = !iv_service_star_4.isSelected
            if (iv_service_star_4.isSelected) {
                iv_service_star_1.isSelected = true
                iv_service_star_2.isSelected = true
                iv_service_star_3.isSelected = true
            }
        }

        // The fifth star has no star above it to check, so it always toggles, and selecting it
        // fills all four below.
        iv_service_star_5.setOnClickListener {
            iv_service_star_5.isSelected = !iv_service_star_5.isSelected
            if (iv_service_star_5.isSelected) {
                iv_service_star_1.isSelected = true
                iv_service_star_2.isSelected = true
                iv_service_star_3.isSelected = true
                iv_service_star_4.isSelected = true
            }
        }

        iv_proficiency_star_1.setOnClickListener {
            if (iv_proficiency_star_2.isSelected) {
                return@setOnClickListener
            }
            iv_proficiency_star_1.isSelected = !iv_proficiency_star_1.isSelected
        }
        iv_proficiency_star_2.setOnClickListener {
            if (iv_proficiency_star_3.isSelected) {
                return@setOnClickListener
            }
            iv_proficiency_star_2.isSelected = !iv_proficiency_star_2.isSelected
            if (iv_proficiency_star_2.isSelected) {
                iv_proficiency_star_1.isSelected = true
            }
        }

        iv_proficiency_star_3.setOnClickListener {
            if (iv_proficiency_star_4.isSelected) {
                return@setOnClickListener
            }
            iv_proficiency_star_3.isSelected = !iv_proficiency_star_3.isSelected
            if (iv_proficiency_star_3.isSelected) {
                iv_proficiency_star_1.isSelected = true
                iv_proficiency_star_2.isSelected = true
            }
        }

        iv_proficiency_star_4.setOnClickListener {
            if (iv_proficiency_star_5.isSelected) {
                return@setOnClickListener
            }
            iv_proficiency_star_4.isSelected = !iv_proficiency_star_4.isSelected
            if (iv_proficiency_star_4.isSelected) {
                iv_proficiency_star_1.isSelected = true
                iv_proficiency_star_2.isSelected = true
                iv_proficiency_star_3.isSelected = true
            }
        }

        iv_proficiency_star_5.setOnClickListener {
            iv_proficiency_star_5.isSelected = !iv_proficiency_star_5.isSelected
            if (iv_proficiency_star_5.isSelected) {
                iv_proficiency_star_1.isSelected = true
                iv_proficiency_star_2.isSelected = true
                iv_proficiency_star_3.isSelected = true
                iv_proficiency_star_4.isSelected = true
            }
        }

        iv_safe_operation_star_1.setOnClickListener {
            if (iv_safe_operation_star_2.isSelected) {
                return@setOnClickListener
            }
            iv_safe_operation_star_1.isSelected = !iv_safe_operation_star_1.isSelected
        }
        iv_safe_operation_star_2.setOnClickListener {
            if (iv_safe_operation_star_3.isSelected) {
                return@setOnClickListener
            }
            iv_safe_operation_star_2.isSelected = !iv_safe_operation_star_2.isSelected
            if (iv_safe_operation_star_2.isSelected) {
                iv_safe_operation_star_1.isSelected = true
            }
        }

        iv_safe_operation_star_3.setOnClickListener {
            if (iv_safe_operation_star_4.isSelected) {
                return@setOnClickListener
            }
            iv_safe_operation_star_3.isSelected = !iv_safe_operation_star_3.isSelected
            if (iv_safe_operation_star_3.isSelected) {
                iv_safe_operation_star_1.isSelected = true
                iv_safe_operation_star_2.isSelected = true
            }
        }

        iv_safe_operation_star_4.setOnClickListener {
            if (iv_safe_operation_star_5.isSelected) {
                return@setOnClickListener
            }
            iv_safe_operation_star_4.isSelected = !iv_safe_operation_star_4.isSelected
            if (iv_safe_operation_star_4.isSelected) {
                iv_safe_operation_star_1.isSelected = true
                iv_safe_operation_star_2.isSelected = true
                iv_safe_operation_star_3.isSelected = true
            }
        }

        iv_safe_operation_star_5.setOnClickListener {
            iv_safe_operation_star_5.isSelected = !iv_safe_operation_star_5.isSelected
            if (iv_safe_operation_star_5.isSelected) {
                iv_safe_operation_star_1.isSelected = true
                iv_safe_operation_star_2.isSelected = true
                iv_safe_operation_star_3.isSelected = true
                iv_safe_operation_star_4.isSelected = true
            }
        }

        // rb_yes sets 1; any other id, including a cleared group, sets 0.
        rg_violation.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { _, i ->
            if (i == R.id.rb_yes) {
                violation = 1
            } else {
                violation = 0
            }
        })
    }

    /**
     * The bus subscription handle; it is registered with RxSubscriptions in registerRxBus and
     * removed in onDestroy.
     */
    private var disposable: Disposable? = null
    /**
     * RxBus注册相应的订阅
     */
    fun registerRxBus() {
        // If RxBus.getDefault() returns null, nothing is subscribed and disposable stays null.
        // Event types other than RX_SCAN_NO_CHECK are ignored.
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)
                ?.subscribe { rxEventEntity ->
                    when (rxEventEntity.tpye) {
                        ConstantOther.RX_SCAN_NO_CHECK ->//泵车验证
                            if (pourTaskInfo?.id == rxEventEntity.`object` as String) {//广播类型为浇灌任务ID
                                // The dialog gets the request on the current page, and scanVerify
                                // later sends that same request's id.
                                ScanningVerificationDialog(requireActivity(), curPourRequestInfo, object : ScanningVerificationDialog.CallBack {
                                    override fun positiveListener(isPassed: Int, slump: String, isSample: Int, reason: String) {
                                        scanVerify(isPassed, slump, isSample, reason)//扫码验证
                                    }

                                    override fun negativeListener() {

                                    }

                                })
                            }
                    }
                }
        // Registration pairs with the remove in onDestroy.
        RxSubscriptions.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hands the subscription back to RxSubscriptions once the fragment is destroyed.
        RxSubscriptions.remove(disposable)
    }
}
