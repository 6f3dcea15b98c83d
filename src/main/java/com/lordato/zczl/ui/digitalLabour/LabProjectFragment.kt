/*
 * Shows the project name and address from the info request under a spacer sized to the status bar,
 * and for userType 4 replaces the tvAllCar text. initView sizes the spacer, subscribes to the bus
 * and sets that label; initData then starts the request, which shows a dialog until its onFinish.
 * On each RX_H5_CAPTURE event it moves vpDriver to the position in mIdList whose id equals the id
 * shared in LabProjectDriverFragment. The subscription is added to RxSubscriptions in
 * registerRxBus and removed in onDestroy.
 */
package com.lordato.zczl.ui.digitalLabour

import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.blankj.utilcode.util.BarUtils
import com.lordato.zczl.R
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.bus.RxSubscriptions
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.LwRetrofitClient
import com.lordato.zczl.okhttp.response.InfoResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import com.lordato.zczl.views.AutoHeightViewPager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LabProjectFragment : LabMapFragment(null) {
    /**
     * Ids matched against the shared task id; a match's index becomes the vpDriver position.
     */
    private var mIdList: ArrayList<String> = ArrayList<String>()
    private var disposable: Disposable? = null

    override fun initView() {
        super.initView()
        // The spacer's height is set to the system status bar height, so the content below it
        // starts beneath the bar.
        view!!.findViewById<TextView>(R.id.statusBar).height = BarUtils.getStatusBarHeight()
        registerRxBus()
        // Only userType 4 changes the label; other users keep the layout's text.
        if (LocalUtils.userType == 4) {
            view!!.findViewById<AppCompatTextView>(R.id.tvAllCar).text = getString(R.string.txt_all_user)
        }
    }

    override fun initData() {
        // Only the project details are requested here.
        info()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_lab_project
    }

    /**
     * 作业项目详情
     */
    private fun info() {
        LwRetrofitClient.getInstance()
            .create(ApiService::class.java)
            .info(LocalUtils.lwSeSID, LocalUtils.projectId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Pairs with dismissDialog in onFinish.
                showDialog()
            }
            .subscribe(object : ApiObserver<InfoResponse>(lifecycle) {
                override fun onSuccess(t: InfoResponse?) {
                    super.onSuccess(t)
                    if (t != null) {
                        // These label ids are the same ones the driver fragment fills from its own
                        // info response.
                        view!!.findViewById<AppCompatTextView>(R.id.tvDriverProjectName).text = t.name
                        view!!.findViewById<AppCompatTextView>(R.id.tvDriverLocation).text = t.address
                    }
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

    fun registerRxBus() {
        disposable =
            RxBus.getDefault()?.toObservable(RxEventEntity::class.java)?.subscribe { entity ->
                if (entity.tpye == ConstantOther.RX_H5_CAPTURE) {
                    // The id is read from LabProjectDriverFragment's companion, so this screen
                    // follows whatever task id that class holds.
                    val taskId = LabProjectDriverFragment.currentDriverTaskId
                    if (taskId != null) {
                        for (i in mIdList.indices) {
                            // The first matching id decides the page. With no match or a null id,
                            // vpDriver keeps its current page.
                            if (mIdList[i] == taskId) {
                                view!!.findViewById<AutoHeightViewPager>(R.id.vpDriver).currentItem = i
                                break
                            }
                        }
                    }
                    KLog.d("ffffffffff>" + LabProjectDriverFragment.currentDriverTaskId)
                }
            }
        RxSubscriptions.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the subscription added in registerRxBus.
        RxSubscriptions.remove(disposable)
        KLog.d("iiiiiiiiiiiiiii")
    }
}
