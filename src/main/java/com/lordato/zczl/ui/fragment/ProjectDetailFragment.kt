/*
 * Shows the detail screen for one project. initData sends an info request with the session id and
 * projectId, and the response fills the text labels, a work-status label, a member avatar grid, a
 * vehicle ratio ring and a car-type list. A loading dialog appears when the request is subscribed
 * and is closed in onFinish. Tapping the project name closes the host activity, and tapping llt4
 * opens a member web page for the same project. Every view is looked up again through requireView,
 * so these callbacks need the fragment's view to exist.
 */
package com.lordato.zczl.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.lordato.zczl.R
import com.lordato.zczl.adapter.ProjectDetarlCarAdapter
import com.lordato.zczl.adapter.ProjectDetarlMemberAdapter
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.UrlRequest
import com.lordato.zczl.okhttp.response.InfoResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.ui.activity.WebViewActivity
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.views.CircularProgressView
import com.lordato.zczl.views.recyclerview.RecycleViewDivider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The constructor id goes to MapFragment and is also kept here as projectId.
 */
class ProjectDetailFragment(id: String) : MapFragment(id), View.OnClickListener {

    /**
     * The same projectId is used for the info request and for the member page URL, so both always
     * refer to one project.
     */
    private var projectId: String = id

    override fun getLayoutResId(): Int {
        return R.layout.fragment_projet_detail
    }


    override fun initView() {
        super.initView()
        // This fragment is the listener for both views, and onClick tells them apart by looking
        // them up again.
        requireView().findViewById<AppCompatTextView>(R.id.tvProjectName).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llt4).setOnClickListener(this)
    }

    override fun initData() {
        info()
    }

    /**
     * Holds the members shown in the avatar grid and is the adapter's backing list. It is filled
     * only in onSuccess.
     */
    private val mList: ArrayList<InfoResponse.Mainmember> = ArrayList()

    private fun info() {
        // The request runs on the io scheduler and results come back on the main thread, so views
        // can be touched in the callbacks. ApiObserver is given the lifecycle.
        RetrofitClient.getInstance().create(ApiService::class.java).info(LocalUtils.getSID(), projectId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showDialog() }
                .subscribe(object : ApiObserver<InfoResponse>(lifecycle) {
                    override fun onSuccess(t: InfoResponse?) {
                        super.onSuccess(t)
                        // A null response skips every update, so the layout's default texts stay.
                        t?.apply {
                            requireView().findViewById<AppCompatTextView>(R.id.tvProjectName).text = t.name
                            requireView().findViewById<AppCompatTextView>(R.id.tvLocation).text = t.address
                            // If count is null, the text is set to null, which a TextView shows as
                            // empty.
                            requireView().findViewById<AppCompatTextView>(R.id.tvNum).text = count?.idlecar
                            val worktime = t.worktime
                            // One entry is parsed as one range of four values. Two or more entries
                            // use the first two, parsed as two ranges of eight values. The status
                            // changes only when the current time falls inside a range; otherwise
                            // the label keeps its layout text.
                            if (!worktime.isNullOrEmpty()) {
                                if (worktime.size == 1) {
                                    requireView().findViewById<AppCompatTextView>(R.id.tvWorkTimeDes).text = worktime[0]
                                    val timeArrayInt = LocalUtils.getTimeArrayInt(t.worktime)
                                    timeArrayInt?.apply {
                                        if (timeArrayInt.size == 4) {
                                            // The four values are passed in order to
                                            // isCurrentInTimeScope as one range.
                                            if (LocalUtils.isCurrentInTimeScope(timeArrayInt[0], timeArrayInt[1], timeArrayInt[2], timeArrayInt[3])) {
                                                requireView().findViewById<AppCompatTextView>(R.id.tvWorkStatus).text = getString(R.string.txt_at_work)
                                            }
                                        }
                                    }

                                } else {
                                    requireView().findViewById<AppCompatTextView>(R.id.tvWorkTimeDes).text = "${worktime[0]}  ${worktime[1]}"
                                    val timeArrayInt = LocalUtils.getTimeArrayInt(t.worktime)
                                    timeArrayInt?.apply {
                                        // Values 0 to 3 are the first range and 4 to 7 the second.
                                        // Either one matching marks the project as at work.
                                        if (timeArrayInt.size == 8) {
                                            if (LocalUtils.isCurrentInTimeScope(timeArrayInt[0], timeArrayInt[1], timeArrayInt[2], timeArrayInt[3])) {
                                                requireView().findViewById<AppCompatTextView>(R.id.tvWorkStatus).text = getString(R.string.txt_at_work)
                                            } else if (LocalUtils.isCurrentInTimeScope(timeArrayInt[4], timeArrayInt[5], timeArrayInt[6], timeArrayInt[7])) {
                                                requireView().findViewById<AppCompatTextView>(R.id.tvWorkStatus).text = getString(R.string.txt_at_work)
                                            }
                                        }
                                    }
                                }
                            }
                            t.mainmember?.apply {
                                // Show at most the first four members
                                if (this.size <= 4)
                                    // Inserted at index 0 ahead of anything already in mList.
                                    mList.addAll(0, this)
                                else
                                    mList.addAll(0, this.subList(0, 4))
                                // Four columns, so the capped member list fits in one row.
                                requireView().findViewById<RecyclerView>(R.id.avatarRlv).layoutManager = GridLayoutManager(activity, 4)
                                // activity!! throws if the fragment has been detached when the
                                // response arrives.
                                val projectDetailMemberAdapter = ProjectDetarlMemberAdapter(activity!!, mList, R.layout.item_project_detail_member)
                                requireView().findViewById<RecyclerView>(R.id.avatarRlv).adapter = projectDetailMemberAdapter
                            }

                            t.count?.apply {
                                requireView().findViewById<AppCompatTextView>(R.id.tvVehicleTotalNum).text = car
                                requireView().findViewById<AppCompatTextView>(R.id.tvDriverTotalNum).text = driver
                                requireView().findViewById<AppCompatTextView>(R.id.tvCarModelTotalNum).text = cartype
                                // The progress is idle cars over total cars, as a whole percent
                                // with the fraction dropped: idlecar "3" and car "8" give 37.5,
                                // shown as 37. Both values must parse as floats, and a car count
                                // of 0 makes the division infinite or NaN before toInt.
                                if (idlecar != null && car != null)
                                    requireView().findViewById<CircularProgressView>(R.id.pv).setProgress(((idlecar!!.toFloat() / car!!.toFloat()) * 100).toInt())
                                // Three assignment categories, each shown in its own label.
                                this.assigntypecount?.apply {
                                    requireView().findViewById<AppCompatTextView>(R.id.tvCarType1).text = productioncar
                                    requireView().findViewById<AppCompatTextView>(R.id.tvCarType2).text = admincar
                                    requireView().findViewById<AppCompatTextView>(R.id.tvCarType3).text = faultcar
                                }
                                this.cartypelist?.apply {
                                    requireView().findViewById<RecyclerView>(R.id.carRlv).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                                    val projectDetailCarAdapter = ProjectDetarlCarAdapter(activity!!, this, R.layout.item_project_detail_car)
                                    // Adds a 12dp white divider between car-type rows.
                                    requireView().findViewById<RecyclerView>(R.id.carRlv).addItemDecoration(RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, SizeUtils.dp2px(12f), resources.getColor(R.color.white)))
                                    requireView().findViewById<RecyclerView>(R.id.carRlv).adapter = projectDetailCarAdapter
                                }
                            }
                        }

                    }

                    // Closes the dialog opened in doOnSubscribe.
                    override fun onFinish() {
                        super.onFinish()
                        dismissDialog()
                    }

                    // Adds nothing beyond the base handling. The dialog is closed only through
                    // onFinish.
                    override fun onFailed(e: Throwable) {
                        super.onFailed(e)
                    }
                })
    }


    override fun onClick(v: View?) {
        // when compares v by equality against views looked up again from the current view tree.
        when (v) {
            requireView().findViewById<AppCompatTextView>(R.id.tvProjectName) -> {
                activity?.finish()
            }

            requireView().findViewById<LinearLayout>(R.id.llt4) -> {

                val intent = Intent(activity, WebViewActivity::class.java)
                // The URL is the web base plus "member?projectid=" and the id. With id "17" this
                // gives base + "member?projectid=17", sent under the "url" extra.
                intent.putExtra("url", UrlRequest.getWebUrl() + "member" + "?projectid=" + projectId)
                startActivity(intent)
            }
        }
    }

}
