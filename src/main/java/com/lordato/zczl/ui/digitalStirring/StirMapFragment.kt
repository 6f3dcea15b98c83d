/*
 * Loads a project's field boundary and its vehicle positions from two server requests, then shows
 * the map page in a WebView and drives a rotating compass image. initView starts both requests
 * together, and they may finish in either order. The fence response builds the page URL and calls
 * addFence. The vehicle response calls addMarker, which redraws the fence before the marker. Both
 * responses are kept in fields so each path can read the other's data, and drawing happens only
 * when LocalUtils.getMapType() returns 0.
 */
package com.lordato.zczl.ui.digitalStirring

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
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.UrlRequest
import com.lordato.zczl.okhttp.response.GetElectricFenceResponse
import com.lordato.zczl.okhttp.response.GetProjectCarResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LanguageUtils
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The constructor's projectId scopes both requests; when it is null the requests send null, while
 * the page URL falls back to LocalUtils.projectId.
 */
abstract class StirMapFragment(projectId: String? = null) : BaseFragment() {
    private lateinit var googleWebView: WebView
    private lateinit var imgCompass: AppCompatImageView
    private var rotateAnimation: RotateAnimation? = null
    /**
     * Angle in degrees where the last compass animation left the image; the next animation starts
     * here so the image turns on from its current position.
     */
    private var lastBearing = 0f
    private var currentLat: Double? = null
    private var currentLnt: Double? = null
    private var projectid: String? = projectId
    private var isFristLocation = false
    private var projectCarResponse: GetProjectCarResponse? = null
    private var electricFenceResponse: GetElectricFenceResponse? = null
    private var currentCarId = 0
    override fun initView() {
        // requireView throws unless the fragment view exists, so this must run after the view is
        // created, and both ids must be in its layout.
        googleWebView = requireView().findViewById(R.id.mapWebView)
        imgCompass = requireView().findViewById(R.id.imgCompass)
        googleWebView.setVisibility(View.VISIBLE)
        // The two requests run independently; each shows the dialog when subscribed and dismisses
        // it in its own onFinish.
        getElectricFence()
        getProjectCar()
    }

    ///************************************************** 地块电子围栏 ***********************************************************//
//region
    private fun getElectricFence() {
        RetrofitClient.getInstance()
            .create(ApiService::class.java)
            .getElectricFence(LocalUtils.getSID(), projectid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable: Disposable? -> showDialog() }
            .subscribe(object : ApiObserver<GetElectricFenceResponse?>(lifecycle) {
                override fun onSuccess(response: GetElectricFenceResponse?) {
                    super.onSuccess(response)

                    //地块信息
                    if (null != response) {
                        // Stored before drawing so that addFence here, and addMarker when the
                        // vehicle data arrives, both read the same boundary.
                        electricFenceResponse = response

                        // For a null projectid and a stored project "7", this ends in
                        // "project/map?mapType=2&id=7".
                        var url = UrlRequest.getStirWebUrl() + "project/map?mapType=2&id=" + if (projectid == null) LocalUtils.projectId else projectid
                        // The path added above already holds a "?", so this branch appends the
                        // session, user key and language with "&".
                        url += if (url.indexOf("?") > 0) {
                            "&sid=${LocalUtils.getSID()}&user_key=${LocalUtils.getUserKey()}&lang=" + LanguageUtils.getLanguageDes(BaseApplication.instance.resources.configuration.locale.language)
                        } else {
                            "?sid=${LocalUtils.getSID()}&user_key=${LocalUtils.getUserKey()}&lang=" + LanguageUtils.getLanguageDes(BaseApplication.instance.resources.configuration.locale.language)
                        }
                        KLog.d("url11->$url")
                        // activity!! requires the fragment to still be attached to its activity
                        // when the response arrives.
                        WebViewManager.getInstance().webConfiguration(activity!!, googleWebView, url, {}, {}, {})
                        // Called after the page is configured, so the boundary is handed to the
                        // map once its URL is set.
                        addFence()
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
//endregion


    ///************************************************** 项目车-上传的位置信息 ***********************************************************//
//region
    private fun getProjectCar() {
        RetrofitClient.getInstance()
            .create(ApiService::class.java)
            .getProjectCar(LocalUtils.getSID(), projectid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable: Disposable? -> showDialog() }
            .subscribe(object : ApiObserver<GetProjectCarResponse?>(lifecycle) {
                override fun onSuccess(response: GetProjectCarResponse?) {
                    super.onSuccess(response)
                    //项目车定位信息
                    if (null != response) {
                        // Kept in a field because addMarker reads the field rather than the
                        // callback argument.
                        projectCarResponse = response
                        addMarker()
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
//endregion


    ///************************************************** 百度、高德、谷歌地图 ***********************************************************//
//region
    //添加围栏显示
    private fun addFence() {
        // Only map type 0 leads to drawing; any other value leaves the map without a boundary.
        if (LocalUtils.getMapType() == 0) {
            //高德
            gaoDeFence(electricFenceResponse)
        }
    }

    fun currentLocation() {
    }

    /**
     * Everything is skipped until the vehicle response has been stored, so a call made before then
     * does nothing.
     */
    private fun addMarker() {
        if (LocalUtils.getMapType() == 0) {
            if (projectCarResponse != null) {
                //高德
                addFence()
                gaoDeMarker(projectCarResponse!!)
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun renewMap(carid: Int?) {
    }

    private fun location() {
    }

    private fun gaoDeMarker(data: GetProjectCarResponse) {
    }

    //边界框
    private fun gaoDeFence(fenceData: GetElectricFenceResponse?) {
    }
//endregion

    ///************************************************** 指南针 ***********************************************************//
//region
    private fun startIvCompass(bearing: Float) {
        // The image turns opposite to the heading: a bearing of 90 gives 270, and 0 gives 360.
        val afterBearing = 360 - bearing

        // 图标旋转动画
        rotateAnimation = RotateAnimation(
            lastBearing, afterBearing,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        // fillAfter keeps the final angle on screen after the animation ends, instead of snapping
        // back to the layout rotation.
        rotateAnimation?.fillAfter = true

        imgCompass.startAnimation(rotateAnimation)
        // Saved so the next call animates on from this angle.
        lastBearing = afterBearing
    }
    //endregion
}
