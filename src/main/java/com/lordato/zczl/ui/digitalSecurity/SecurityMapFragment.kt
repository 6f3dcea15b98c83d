/*
 * A map screen that, once its view is set up, makes two requests: one for electric-fence data and
 * one for project users. Each request runs on the IO scheduler, delivers its result on the main
 * thread, shows the loading dialog when subscribed and dismisses it when finished. A non-null
 * fence result builds a web map URL from the project id, session id, user key and language, then
 * loads it into the WebView. A compass image is rotated from the previously stored angle.
 */
package com.lordato.zczl.ui.digitalSecurity

import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatImageView
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseApplication
import com.lordato.zczl.base.BaseFragment
import com.lordato.zczl.manager.WebViewManager
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.SecRetrofitClient
import com.lordato.zczl.okhttp.UrlRequest
import com.lordato.zczl.okhttp.response.GetElectricFenceResponse
import com.lordato.zczl.okhttp.response.GetProjectUserResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LanguageUtils
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The id passed here becomes projectid, which selects the project shown by the web map.
 */
abstract class SecurityMapFragment(id: String?) : BaseFragment() {

    private lateinit var googleWebView: WebView // 定义一个WebView 对象 googleWebView
    private var rotateAnimation: RotateAnimation? = null // 用于旋转动画的 RotateAnimation 对象。
    private lateinit var imgCompass: AppCompatImageView // 用于显示指南针图像的 AppCompatImageView 对象。
    /**
     * Starts at 0, so the first rotation begins from the unrotated image.
     */
    private var lastBearing = 0f // 用于在指南针动画中存储上一个角度。
    private var projectUserResponse: GetProjectUserResponse? = null
    private var electricFenceResponse: GetElectricFenceResponse? = null
    /**
     * When null, the map URL uses LocalUtils.projectId instead.
     */
    private var projectid: String? = id


    override fun initView() {


        // requireView throws if no view exists yet, so initView must run after the fragment's view
        // is created.
        googleWebView = requireView().findViewById(R.id.mapWebView)
        imgCompass = requireView().findViewById(R.id.imgCompass)

        googleWebView.visibility = View.VISIBLE

        // The fence request is subscribed first, but the two requests run concurrently and neither
        // waits for the other.
        getUserElectricFence()
        getProjectUser()
    }


    private fun getProjectUser() {
        SecRetrofitClient.getInstance().create(ApiService::class.java).getProjectUser(sid = LocalUtils.lwSeSID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
            .subscribe(object : ApiObserver<GetProjectUserResponse?>(lifecycle) {
                override fun onSuccess(t: GetProjectUserResponse?) {
                    super.onSuccess(t)
                    // A null response leaves any earlier stored value unchanged.
                    t?.let {
                        projectUserResponse = it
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

    /**
     * 电子围栏
     */
    private fun getUserElectricFence() {
        SecRetrofitClient.getInstance().create(ApiService::class.java)
            .getUserElectricFence(sid = LocalUtils.lwSeSID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
            .subscribe(object : ApiObserver<GetElectricFenceResponse?>(lifecycle) {
                override fun onSuccess(t: GetElectricFenceResponse?) {
                    super.onSuccess(t)
                    // Only the fence response triggers loading the map; the project-user response
                    // is only stored.
                    t?.let {
                        electricFenceResponse = it
                        val url =
                            UrlRequest.getSecWebUrl() + "project/map?mapType=2&id=" + (projectid ?: LocalUtils.projectId)
                        // Session id, user key and language are appended with & when the URL
                        // already has a query, and with ? otherwise; the path above already
                        // contains ?, so & is used.
                        val newUrl = if (url.indexOf("?") > 0) {
                            url + "&sid=" + LocalUtils.lwSeSID + "&user_key=" + LocalUtils.lwSeUserKey + "&lang=" + LanguageUtils.getLanguageDes(
                                BaseApplication.instance.resources.configuration.locale.language
                            )
                        } else {
                            (url + "?" + "sid=" + LocalUtils.lwSeSID + "&user_key=" + LocalUtils.lwSeUserKey + "&lang=" + LanguageUtils.getLanguageDes(
                                BaseApplication.instance.resources.configuration.locale.language
                            ))
                        }
                        // 日志中不输出会话凭据
                        KLog.d("url11->" + url)

                        // activity!! throws if the fragment is no longer attached when the
                        // response arrives.
                        WebViewManager.getInstance().webConfiguration(activity!!,googleWebView,newUrl,{
                        },{
                        },{
                        })

                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // 结束数据加载loading
                    dismissDialog()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }


    private fun startIvCompass(bearing: Float) {

        // The bearing is inverted so the image turns opposite to the heading. For example, bearing
        // 90 gives a target of 270.
        val to = 360 - bearing
        // Both pivots at 0.5 relative to self rotate the image about its own centre. A following
        // call with bearing 30 animates from 270 to 330.
        rotateAnimation = RotateAnimation(
            lastBearing,
            to,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        rotateAnimation!!.fillAfter = true //动画结束后，保持动画状态
        imgCompass.startAnimation(rotateAnimation)
        // Storing the target lets the next animation continue from where this one ends instead of
        // jumping back to 0.
        lastBearing = to
    }



    private fun gaoDeMarker(markers: GetProjectUserResponse) {
    }

    private fun gaoDeFence(fenceData: GetElectricFenceResponse) {
    }


    fun currentLocation() {
    }
    fun renewMap(carid: Int?) {
    }
}
