/*
 * Loads a project map page into a WebView and keeps a compass image that can be rotated. initView
 * binds the views and then starts two requests, each run on an IO thread with results delivered on
 * the main thread. The fence response, when present, triggers building the map URL and loading it
 * into the WebView. The project-user response is only stored. Each request shows a dialog when
 * subscribed and dismisses it in onFinish.
 */
package com.lordato.zczl.ui.digitalLabour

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
import com.lordato.zczl.okhttp.LwRetrofitClient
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
 * The constructor id becomes projectid, which picks the project shown on the map.
 */
abstract class LabMapFragment(id: String?) : BaseFragment() {

    private lateinit var googleWebView: WebView
    private lateinit var imgCompass: AppCompatImageView
    /**
     * The angle the compass ended its last rotation at, used as the start angle of the next one.
     */
    private var lastBearing = 0f
    private var rotateAnimation: RotateAnimation? = null


    private var projectUserResponse: GetProjectUserResponse? = null
    private var electricFenceResponse: GetElectricFenceResponse? = null
    private var projectid:String?= id

    /**
     * requireView is used, so this must run only after the fragment's view exists.
     */
    override fun initView() {
        googleWebView = requireView().findViewById(R.id.mapWebView)
        imgCompass = requireView().findViewById(R.id.imgCompass)
        googleWebView.visibility = View.VISIBLE

        // The two requests run independently, so their results may arrive in either order.
        getUserElectricFence()
        getProjectUser()
    }

    fun renewMap(carid: Int?) {}

    private fun getProjectUser() {
        LwRetrofitClient.getInstance()
            .create(ApiService::class.java)
            .getProjectUser(LocalUtils.lwSeSID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<GetProjectUserResponse>(lifecycle) {
                override fun onSuccess(data: GetProjectUserResponse?) {
                    super.onSuccess(data)
                    // A null result keeps whatever response was stored before.
                    if (data != null) {
                        projectUserResponse = data
                    }
                }
                override fun onFinish() {
                    super.onFinish()
                    dismissDialog()
                }

                override fun onFailed(error: Throwable) {
                    super.onFailed(error)
                }
            })
    }

    private fun getUserElectricFence() {
        LwRetrofitClient.getInstance()
            .create(ApiService::class.java)
            .getUserElectricFence(LocalUtils.lwSeSID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<GetElectricFenceResponse>(lifecycle) {
                override fun onSuccess(data: GetElectricFenceResponse?) {
                    super.onSuccess(data)
                    if (data != null) {
                        // The map is loaded only after non-null fence data arrives, though the URL
                        // carries none of that data.
                        electricFenceResponse = data
                        // projectid is the id given to the fragment; without one the user's own
                        // LocalUtils.projectId is used.
                        var mUrl = StringBuilder(UrlRequest.getWebUrl()).append("project/map?mapType=2&id=${projectid?: LocalUtils.projectId}").toString()
                        // The URL built above already contains "?", so this branch is the one
                        // taken, e.g. base + "project/map?mapType=2&id=7" gets
                        // "&sid=…&user_key=…&lang=…" appended.
                        var url1 = if(mUrl.indexOf("?") > 0){
                            mUrl += "&sid=" + LocalUtils.lwSeSID + "&user_key=" +
                                    LocalUtils.lwSeUserKey + "&lang=" + LanguageUtils.getLanguageDes(BaseApplication.instance.resources.configuration.locale.language)
                            mUrl
                        } else {
                            "$mUrl?sid=" + LocalUtils.lwSeSID + "&user_key=" +
                                    LocalUtils.lwSeUserKey + "&lang=" + LanguageUtils.getLanguageDes(BaseApplication.instance.resources.configuration.locale.language)
                        }
                        // Session credentials are left out of the log
                        KLog.d("url11->" + url1.substringBefore("sid="))
                        // The three trailing lambdas are passed empty, so nothing extra happens on
                        // the callbacks they serve.
                        WebViewManager.getInstance().webConfiguration(requireActivity(),googleWebView, url1, {}, {}, {})
                    }
                }
                override fun onFinish() {
                    super.onFinish()
                    dismissDialog()
                }

                override fun onFailed(error: Throwable) {
                    super.onFailed(error)
                }
            })
    }

    private fun gaoDeFence(fenceData: GetElectricFenceResponse) {
        // 高德

    }

    /**
     * The image turns opposite to the bearing, e.g. angle 90 gives 270, animating from lastBearing
     * 0 to 270, and a later angle 45 gives 315, animating from 270.
     */
    private fun startIvCompass(angle: Float) {
        val toDegrees = 360 - angle

        // Both pivots are 0.5 relative to the view, so it spins about its centre.
        rotateAnimation = RotateAnimation(
            lastBearing, toDegrees, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            // Keeps the image at its final angle after the animation ends.
            fillAfter = true
        }

        imgCompass.startAnimation(rotateAnimation)
        // Stored so the next rotation starts where this one finished rather than jumping back.
        lastBearing = toDegrees
    }

    private fun gaoDeMarker(markers: GetProjectUserResponse) {
        // 高德

    }

}
