/*
 * Hosts a web page in a WebView and connects it to native features. The page URL gets session,
 * user key and language query parameters appended. Page file-input requests are answered with a
 * camera shot or one album image, and page script can call native methods on the object injected
 * as $App. A pending file-chooser callback is kept in valueList, and every selection path ends in
 * answerChooser, which answers it once and clears it. Scan results come back through
 * onActivityResult and are pushed into the page via evaluateJavascript, while an RxBus
 * subscription lets other screens close this one.
 */
package com.lordato.zczl.ui.digitalLabour

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView

import com.android.huangl.permission.Permission
import com.android.huangl.permission.PermissionResult
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.google.gson.Gson
import com.guoxiaoxing.phoenix.core.model.MediaEntity
import com.guoxiaoxing.phoenix.picker.Phoenix
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.base.BaseApplication
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bean.ProjectDetailBean
import com.lordato.zczl.bean.UserCarBean
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.bus.RxSubscriptions
import com.lordato.zczl.manager.WebViewManager
import com.lordato.zczl.media.MyMediaSelector
import com.lordato.zczl.okhttp.response.UploadResponse
import com.lordato.zczl.ui.activity.CaptureActivity
import com.lordato.zczl.ui.activity.ProjectDetailActivity
import com.lordato.zczl.utils.KeyBoardWorkaround
import com.lordato.zczl.utils.LanguageUtils
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import com.lordato.zczl.views.popupwindow.ChoosePicWindow
import com.lordato.zczl.views.toast

import io.reactivex.disposables.Disposable

import java.io.File

class LabWebViewActivity : BaseActivity() {

    /**
     * Subscription made in registerRxBus, kept so onDestroy can remove it from RxSubscriptions.
     */
    private var disposable: Disposable? = null
    /**
     * Set by the first WebViewManager callback; once true, the back key closes the screen instead
     * of stepping back through page history.
     */
    private var isLoadUrl = false
    /**
     * Pending reply to a page file-input request; answerChooser delivers to it and then nulls it,
     * so each request is answered at most once through that method.
     */
    var valueList: ValueCallback<Array<Uri>>? = null;

    override fun getLayoutResId(): Int {
        return R.layout.activity_webview
    }

    override fun initImmersionBar() {
        setImmersionBar(R.color.white, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KeyBoardWorkaround().solve(this)
    }

    override fun initView() {
        // Reset on every initView so back navigation uses page history until the load callback
        // sets it.
        isLoadUrl = false
        registerRxBus()
        // Callers pass type 1 to replace the white status bar from initImmersionBar with c_5F5BA5
        // and the second flag false.
        val type = intent.getIntExtra("type", 0)
        if (type == 1) {
            setImmersionBar(R.color.c_5F5BA5, false)
        }
        val urlParam = intent.getStringExtra("url")
        // Without a url extra there is nothing to load, so the screen closes before the WebView is
        // configured; the RxBus subscription made above is still removed in onDestroy.
        if (urlParam == null) {
            finish()
            return
        }
        val url =if(urlParam.indexOf("?")>0){
            "$urlParam&sid=${LocalUtils.lwSeSID}&user_key=${LocalUtils.lwSeUserKey}&lang=${
                LanguageUtils.getLanguageDes(BaseApplication.instance.resources.configuration.locale.language)}"
        }else{
            "$urlParam?sid=${LocalUtils.lwSeSID}&user_key=${LocalUtils.lwSeUserKey}&lang=${
                LanguageUtils.getLanguageDes(BaseApplication.instance.resources.configuration.locale.language)
            }"
        }
        KLog.d("url>" + urlParam)
        // The three lambdas handle, in order, the load signal, a page file-chooser request and an
        // integer progress value.
        WebViewManager.getInstance().webConfiguration(this, findViewById(R.id.webView), url, {
            isLoadUrl = true
        }, {
            // Stored before the popup opens so whichever selection path runs below can answer it
            // later.
            valueList = it
            // Choice 0 takes a camera photo, 1 picks one album image, and any other choice answers
            // the page with null so its file input is released.
            ChoosePicWindow(this, { i ->
                when (i) {
                    // Both choices request storage and camera permissions before opening the
                    // selector.
                    0 -> Permission.with(this).addRequestCode(100)
                        .addPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        )
                        .addInterface(object : PermissionResult {
                            override fun result(code: Int) {
                                // Only the first item of the result list is used; its file path
                                // becomes a Uri sent back as a one-element array.
                                MyMediaSelector.getInstance().openCameraForImage(
                                    this@LabWebViewActivity,
                                    object : OnResultCallbackListener<LocalMedia> {
                                        override fun onResult(result: MutableList<LocalMedia>) {

                                            val results =
                                                arrayOf(
                                                    UriUtils.file2Uri(
                                                        File(
                                                            MyMediaSelector.getInstance()
                                                                .getImagePath(result[0])
                                                        )
                                                    )
                                                )
                                            answerChooser(results)
                                        }


                                        // Cancelling still answers with null, which releases the
                                        // pending chooser.
                                        override fun onCancel() {
                                            answerChooser(null)
                                        }
                                    })
                            }

                            // A refused permission shows a toast and also answers with null.
                            override fun faild(code: Int) {
                                toast(this@LabWebViewActivity, getString(R.string.toast_permission))
                                answerChooser(null)
                            }
                        })
                        .submit()
                    // Same permission set as choice 0, but opens the single-image album selector
                    // instead of the camera.
                    1 -> Permission.with(this).addRequestCode(100)
                        .addPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        )
                        .addInterface(object : PermissionResult {
                            override fun result(code: Int) {
                                MyMediaSelector.getInstance().selectorSingleImage(
                                    this@LabWebViewActivity,
                                    false,
                                    object : OnResultCallbackListener<LocalMedia> {
                                        override fun onResult(result: MutableList<LocalMedia>) {

                                            val results =
                                                arrayOf(
                                                    UriUtils.file2Uri(
                                                        File(
                                                            MyMediaSelector.getInstance()
                                                                .getImagePath(result[0])
                                                        )
                                                    )
                                                )
                                            answerChooser(results)
                                        }

                                        override fun onCancel() {
                                            answerChooser(null)
                                        }
                                    })
                            }

                            override fun faild(code: Int) {
                                toast(this@LabWebViewActivity, getString(R.string.toast_permission))
                                answerChooser(null)
                            }
                        })
                        .submit()
                    else -> answerChooser(null)
                }
            }).showAsDropDown(findViewById(R.id.webView), 0, 0)
        }, {
            // At 100 the page counts as loaded: the WebView is shown and the progress bar and the
            // tv view are hidden.
            findViewById<ProgressBar>(R.id.pb).progress = it
            if (it == 100) {
                findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.pb).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv).visibility = View.GONE
            }
        })

        // Page script reaches the methods of WebViewJavaScriptInterface as $App.name(...).
        findViewById<WebView>(R.id.webView).addJavascriptInterface(
            WebViewJavaScriptInterface(),
            "\$App"
        )
    }

    /**
     * With no pending request the ?. call skips delivery, so extra calls do nothing.
     */
    private fun answerChooser(uris: Array<Uri>?) {
        valueList?.onReceiveValue(uris)
        valueList = null
    }

    private fun callEvaluateJavascript(method: String, parame: String) {
        // evaluateJavascript exists from API 19 (KITKAT); below that nothing is sent to the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val script = script(method, parame)
            KLog.d("ooooooooooooaa>" + script)
            // The callback receives the JavaScript result serialized as a string and only logs it.
            findViewById<WebView>(R.id.webView).evaluateJavascript(script) {
                Log.d("混合开发打印1>", it!!)
            }
        }
    }

    /**
     * Example: method scanNotify with parame it's gives scanNotify('it\'s'). Backslashes are
     * doubled first so the backslashes added for quotes and line breaks are not doubled again.
     */
    private fun script(method: String, parame: String): String {
        // keep the argument inside the single-quoted JS string literal
        val escaped = parame.replace("\\", "\\\\").replace("'", "\\'")
            .replace("\n", "\\n").replace("\r", "\\r")
        return "$method('$escaped')"
    }


    /**
     * After camera permission is granted, opens CaptureActivity in mode 1 under request code 100,
     * whose result onActivityResult turns into a scanNotify call.
     */
    private fun qRCode() {
        Permission.with(this).addRequestCode(100)
            .addPermissions(Manifest.permission.CAMERA)
            .addInterface(object : PermissionResult {
                override fun result(code: Int) {
                    val intent = Intent(this@LabWebViewActivity, CaptureActivity::class.java)
                    intent.putExtra("type", 1)
                    startActivityForResult(intent, 100);
                }

                override fun faild(code: Int) {
                    ToastUtils.showShort(R.string.picture_camera)
                }
            }).submit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 100 carries a scan result and 200 a Phoenix media pick; other codes, including the
        // 300 used by useCar, reach the empty branch.
        when (requestCode) {
            100 -> {
                // A missing data intent or missing first_param extra gives null, and then nothing
                // is sent to the page.
                val result = data?.getStringExtra("first_param")
                if (result != null) {
                    KLog.d("pppppppppppppppppppaa>" + result)
                    val map = HashMap<String, String>()
                    map.put("value", result)
                    // Example: scanned text a"b gives {"value":"a\"b"} from getParame, and script
                    // turns it into scanNotify('{"value":"a\\"b"}'), which the page reads back as
                    // that same JSON text.
                    callEvaluateJavascript("scanNotify", getParame(map))
                }
            }
            200 -> {

                if (resultCode == Activity.RESULT_OK) {
                    //如果返回码是可以用的
                    val result: List<MediaEntity> = Phoenix.result(data)
                    KLog.d("ppppppppppp>" + result[0].finalPath)
                    // answerChooser clears valueList on its first call, so only the first entity
                    // reaches the page and later iterations do nothing.
                    for (mediaEntity in result) {
                        val results = arrayOf(UriUtils.file2Uri(File(mediaEntity.finalPath)))
                        answerChooser(results)
                    }
                } else {
                    // A cancelled pick still answers with null to release the page's file input.
                    answerChooser(null)
                }
            }
            else -> {

            }
        }

    }

    /**
     * Builds {"full_path":"<fileurl>","half_path":"<filepath>"} by hand; values are placed between
     * quotes without escaping, so they must not contain quotes or backslashes.
     */
    private fun getImageNotify(res: UploadResponse): String {
        val stringBuilder = StringBuilder();
        stringBuilder.append("{").append("\"full_path\":").append("\"").append(res.fileurl)
            .append("\",").append("\"half_path\":").append("\"").append(res.filepath).append("\"")
            .append("}")
        KLog.d("ppppppppppppppp>" + stringBuilder.toString())
        return stringBuilder.toString()

    }

    /**
     * Writes each value unquoted, so values must already be JSON literals: count mapped to 3 gives
     * {"count":3}, and a string value must carry its own quotes. Entry order follows HashMap
     * iteration, not insertion.
     */
    fun getParameObject(hashMap: java.util.HashMap<String, String>): String {
        val buffer = StringBuffer()
        buffer.append("{")
        for (entry in hashMap.entries) {
            buffer.append("\"" + entry.key).append("\"").append(":")
                .append(entry.value)
            buffer.append(",")
        }
        var paramsStr = buffer.toString()
        paramsStr = paramsStr.substring(0, paramsStr.length - 1); // 去掉最后一个逗号
        paramsStr += "}"
        return paramsStr
    }

    /**
     * Like getParameObject but quotes each value, escaping backslashes before double quotes so the
     * added escapes are not doubled; keys are written as given. The only caller here passes a
     * one-entry map.
     */
    fun getParame(hashMap: java.util.HashMap<String, String>): String {
        val buffer = StringBuffer()
        buffer.append("{")
        for (entry in hashMap.entries) {
            buffer.append("\"" + entry.key).append("\"").append(":").append("\"" + entry.value.replace("\\", "\\\\").replace("\"", "\\\""))
                .append("\"")
            buffer.append(",")
        }
        var paramsStr = buffer.toString()
        paramsStr = paramsStr.substring(0, paramsStr.length - 1); // 去掉最后一个逗号
        paramsStr += "}"
        return paramsStr
    }


    inner class WebViewJavaScriptInterface {
        @JavascriptInterface
        fun getDataFormVue(s: String) {
            KLog.d("asaasssss>false  ?" + s)
        }

        @JavascriptInterface
        fun back() {
            KLog.d("iiiiiiii>back")
            finish()
        }


        @JavascriptInterface
        fun scan() {
            qRCode()
        }

        @JavascriptInterface
        fun photo() {

            Permission.with(this@LabWebViewActivity).addRequestCode(100)
                .addPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
                .addInterface(object : PermissionResult {
                    override fun result(code: Int) {
                        MyMediaSelector.getInstance().openCameraForImage(
                            this@LabWebViewActivity,
                            object : OnResultCallbackListener<LocalMedia> {
                                override fun onResult(result: MutableList<LocalMedia>) {

                                    val results =
                                        arrayOf(
                                            UriUtils.file2Uri(
                                                File(
                                                    MyMediaSelector.getInstance()
                                                        .getImagePath(result[0])
                                                )
                                            )
                                        )
                                    answerChooser(results)
                                }


                                override fun onCancel() {
                                    answerChooser(null)
                                }
                            })
                    }

                    override fun faild(code: Int) {
                        toast(this@LabWebViewActivity, getString(R.string.toast_permission))
                        answerChooser(null)
                    }
                })
                .submit()
        }

        @JavascriptInterface
        fun album() {
            KLog.d("aaaaaaaaaaaaa1>")
            Permission.with(this@LabWebViewActivity).addRequestCode(100)
                .addPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
                .addInterface(object : PermissionResult {
                    override fun result(code: Int) {
                        MyMediaSelector.getInstance().selectorSingleImage(
                            this@LabWebViewActivity,
                            false,
                            object : OnResultCallbackListener<LocalMedia> {
                                override fun onResult(result: MutableList<LocalMedia>) {

                                    val results =
                                        arrayOf(
                                            UriUtils.file2Uri(
                                                File(
                                                    MyMediaSelector.getInstance()
                                                        .getImagePath(result[0])
                                                )
                                            )
                                        )
                                    answerChooser(results)
                                }

                                override fun onCancel() {
                                    answerChooser(null)
                                }
                            })
                    }

                    override fun faild(code: Int) {
                        toast(this@LabWebViewActivity, getString(R.string.toast_permission))
                        answerChooser(null)
                    }
                })
                .submit()
        }

        @JavascriptInterface
        fun useCar(s: String) {

            Permission.with(this@LabWebViewActivity).addRequestCode(100)
                .addPermissions(Manifest.permission.CAMERA)
                .addInterface(object : PermissionResult {
                    override fun result(code: Int) {
                        val userCarBean = Gson().fromJson(s, UserCarBean::class.java)
                        val intent = Intent(this@LabWebViewActivity, CaptureActivity::class.java)
                        intent.putExtra("type", 3)
                        intent.putExtra("first_param", userCarBean.mission_id)
                        intent.putExtra("second_param",userCarBean.car_no)
                        intent.putExtra("third_param",userCarBean.car_number)
                        startActivityForResult(intent, 300);
                        KLog.d("ppppppppaa>" + s)
                    }

                    override fun faild(code: Int) {
                        ToastUtils.showShort(R.string.picture_camera)
                    }
                }).submit()
        }

        @JavascriptInterface
        fun projectDetail(s: String) {
            val bean = Gson().fromJson(s, ProjectDetailBean::class.java)
            val intent = Intent(this@LabWebViewActivity, ProjectDetailActivity::class.java)
            intent.putExtra("first_param", bean.id)
            startActivity(intent)
            KLog.d("ppppppppaa>" + s)
        }

        @JavascriptInterface
        fun callPhone(s: String) {
        }
    }

    /**
     * Closes this screen when an RxEventEntity whose tpye equals RX_H5_CAPTURE is posted. If
     * getDefault() returns null, disposable stays null and nothing is subscribed.
     */
    fun registerRxBus() {
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)
            ?.subscribe { rxEventEntity: RxEventEntity ->
                if (rxEventEntity.tpye == ConstantOther.RX_H5_CAPTURE) {
                    finish()
                }
            }
        RxSubscriptions.add(disposable)
    }

    override fun initData() {

    }

    /**
     * Turns off JavaScript and clears the page before destroy(), then detaches the WebView from
     * its parent; the RxBus subscription is removed before super.onDestroy().
     */
    override fun onDestroy() {
        findViewById<WebView>(R.id.webView).clearHistory()
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = false
        findViewById<WebView>(R.id.webView).clearHistory()
        findViewById<WebView>(R.id.webView).clearView()
        findViewById<WebView>(R.id.webView).removeAllViews()
        findViewById<WebView>(R.id.webView).destroy()
        val parent = findViewById<WebView>(R.id.webView).parent
        if (parent != null) {
            (parent as ViewGroup).removeView(findViewById<WebView>(R.id.webView))
        }
        RxSubscriptions.remove(disposable)
        super.onDestroy()
    }

    /**
     * Once isLoadUrl is set, back closes the screen. Before that, back steps through page history
     * and closes only when there is none. Other keys return false so they are left for other
     * handlers.
     */
    override fun onKeyDown(keyCoder: Int, event: KeyEvent?): Boolean {

        if (keyCoder == KeyEvent.KEYCODE_BACK) {
            if (isLoadUrl) {
                finish()
                return true
            }
            if (!findViewById<WebView>(R.id.webView).canGoBack()) {
                finish()
            } else {
                findViewById<WebView>(R.id.webView).goBack()
            }
            return true
        }
        return false


    }
}
