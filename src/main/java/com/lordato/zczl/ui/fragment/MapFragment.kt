/*
 * Shows a project map in a WebView with a compass image. initView binds both views, then starts
 * two Retrofit requests that run on the IO scheduler and deliver results on the main thread. Each
 * request shows a dialog when subscribed and dismisses it in onFinish. The electric-fence response
 * is stored, and it also triggers building the web map URL from session, user key and language,
 * which goes to WebViewManager. The project-car response is only stored, and the compass helper
 * rotates the image from the last recorded angle.
 */
package com.lordato.zczl.ui.fragment

import android.view.View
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
import io.reactivex.schedulers.Schedulers

/**
 * The constructor id becomes projectid. Both requests send it as given, while the map URL falls
 * back to LocalUtils.projectId when it is null.
 */
abstract class MapFragment(id: String? = null) : BaseFragment() {

    private var projectCarResponse: GetProjectCarResponse? = null
    private var electricFenceResponse: GetElectricFenceResponse? = null
    private var projectid: String? = null
    private lateinit var imgCompass: AppCompatImageView
    /**
     * Holds the end angle of the previous compass rotation, so the next animation starts where the
     * image stopped instead of snapping back to zero.
     */
    private var lastBearing: Float = 0f
    private var rotateAnimation: RotateAnimation? = null
    private lateinit var googleWebView: WebView

    init {
        this.projectid = id
    }

    override fun initView() {
        // requireView throws if the fragment has no view yet, so this must run after the layout
        // containing mapWebView and imgCompass is inflated.
        googleWebView = this.requireView().findViewById(R.id.mapWebView)
        imgCompass = this.requireView().findViewById(R.id.imgCompass)
        googleWebView.visibility = View.VISIBLE


        // Both requests start without waiting on each other. Only the fence callback loads the
        // map, so the car request's result does not affect what is displayed.
        getElectricFence()
        getProjectCar()
    }

    private fun getProjectCar() {
        RetrofitClient.getInstance().create(ApiService::class.java).getProjectCar(LocalUtils.getSID(), projectid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
            .subscribe(object : ApiObserver<GetProjectCarResponse>(lifecycle) {
                override fun onSuccess(t: GetProjectCarResponse?) {
                    super.onSuccess(t)
                    t?.let {
                        // A null response is ignored and leaves any earlier value in place.
                        projectCarResponse = it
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

    fun renewMap(carid: Int?) {

    }

    private fun getElectricFence() {
        RetrofitClient.getInstance().create(ApiService::class.java).getElectricFence(LocalUtils.getSID(), projectid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
            .subscribe(object : ApiObserver<GetElectricFenceResponse>(lifecycle) {
                override fun onSuccess(t: GetElectricFenceResponse?) {
                    super.onSuccess(t)
                    t?.let {
                        electricFenceResponse = it
                        // Because the path literal already contains "?", indexOf returns a
                        // positive position and the parameters are appended with "&".
                        var url = UrlRequest.getWebUrl() + "project/map?mapType=2&id="+(if(projectid == null) LocalUtils.projectId else projectid)
                        if (url.indexOf("?") > 0) {
                            url += "&sid=" + LocalUtils.getSID() + "&user_key=" + LocalUtils.getUserKey() + "&lang=" + LanguageUtils.getLanguageDes(BaseApplication.instance.resources.configuration.locale.language)
                        } else {
                            url += "?sid=" + LocalUtils.getSID() + "&user_key=" + LocalUtils.getUserKey() + "&lang=" + LanguageUtils.getLanguageDes(BaseApplication.instance.resources.configuration.locale.language)
                        }
                        // session credentials are left out of the log
                        KLog.d("url11->" + url.substringBefore("sid="))
                        //加载URL
                        WebViewManager.getInstance().webConfiguration(activity!!, googleWebView, url, {}, {}, {})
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
     * 车队罗盘指针动画
     */
    private fun startIvCompass(bearing: Float) {
        // The bearing is mirrored before rotating. For example, bearing 90 gives 270, and a
        // following bearing of 0 animates from 270 to 360.
        val toDegrees = 360 - bearing
        // The pivot is 0.5 of the view's own width and height, so the image turns about its
        // centre.
        rotateAnimation = RotateAnimation(lastBearing, toDegrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f).apply {
            fillAfter = true //让图片停留在动画结束时的状态
        }
        imgCompass.startAnimation(rotateAnimation)
        // Saving the target angle makes the next call continue from this position.
        lastBearing = toDegrees
    }
}
