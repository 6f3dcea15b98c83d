/*
 * Shows a project's name, address, current work status and vehicle counts, fetched once from the
 * info endpoint with the stored session and project ids. initData starts the request. A progress
 * dialog opens when the subscription begins and closes in onFinish. A successful response fills
 * the header text fields and a three-column grid of car types, while initView only wires the arrow
 * that expands or collapses that grid. The status flag is shared across the arrow's clicks and
 * records which way the next click goes.
 */
package com.lordato.zczl.ui.fragment

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.lordato.zczl.R
import com.lordato.zczl.adapter.ProjectManagerCarAdapter
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.response.InfoResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_manager_project.*

class ProjectManagerFragment : MapFragment(null) {
    // True means the grid is collapsed and the next tap expands it: starting from true, the first
    // tap shows rlv with the up icon and flips this to false.
    private var status = true

    override fun initView() {
        super.initView()

        imgDown.setOnClickListener {
            when {
                status -> {
                    rlv.visibility = View.VISIBLE
                    imgDown.setImageResource(R.mipmap.icon_case_up)
                }
                else -> {
                    rlv.visibility = View.GONE
                    imgDown.setImageResource(R.mipmap.icon_case_down)
                }
            }

            status = !status
        }
    }

    override fun initData() {
        info()
    }

    private fun info() {
        // Builds the service from the shared Retrofit client on each call, runs the request on the
        // io scheduler and delivers the result on the main thread so the views below can be
        // updated directly.
        RetrofitClient.getInstance().create(ApiService::class.java)
            .info(
                LocalUtils.getSID(),
                LocalUtils.projectId
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
            .subscribe(object : ApiObserver<InfoResponse?>(lifecycle) {
                override fun onSuccess(t: InfoResponse?) {
                    super.onSuccess(t)
                    // A null body leaves every view untouched; likewise count, assigntypecount and
                    // cartypelist each guard only their own views.
                    t?.apply {
                        tvDriverProjectName.text = name
                        tvDriverLocation.text = address
                        // Two working periods, four values each
                        LocalUtils.getTimeArrayInt(worktime)?.apply {
                            // Any other length skips the status text. With eight values, the
                            // second period is checked only if the current time is outside the
                            // first, and if neither matches the text is not changed.
                            if (size == 8) {
                                if (LocalUtils.isCurrentInTimeScope(
                                        this[0],
                                        this[1],
                                        this[2],
                                        this[3]
                                    )
                                ) {
                                    tvDriverWorkStatus.text = getString(R.string.txt_at_work)
                                } else if (LocalUtils.isCurrentInTimeScope(
                                        this[4],
                                        this[5],
                                        this[6],
                                        this[7]
                                    )
                                ) {
                                    tvDriverWorkStatus.text = getString(R.string.txt_at_work)
                                }
                            }
                        }
                        count?.apply {
                            assigntypecount?.apply {
                                tvNum1.text = workcar
                                tvNum2.text = freecar
                                tvNum3.text = faultcar
                            }

                            cartypelist?.apply {
                                rlv.layoutManager = GridLayoutManager(activity, 3)
                                rlv.adapter = ProjectManagerCarAdapter(
                                    activity!!,
                                    this,
                                    R.layout.item_project_manager_car
                                )
                            }
                        }
                    }
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissDialog()
                }
            })
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_manager_project
    }

    override fun onDestroy() {
        super.onDestroy()
        KLog.d("iiiiiiiiiiiiiii")
    }
}
