/*
 * Hosts a web page in a WebView and bridges it to native features: QR scanning, camera and gallery
 * image picking, opening a project detail screen and closing itself. initView builds the page URL
 * with session and language parameters. It hands that URL to WebViewManager together with
 * callbacks for page-finished, file requests and load progress, and registers the $App JavaScript
 * object. Image requests, whether from the page's file request or from $App.photo/album, pass
 * through permission checks and MyMediaSelector and end in answerChooser, which answers the
 * pending valueList callback once. Scan results return through onActivityResult and are pushed
 * into the page by calling its scanNotify function, while an RxBus subscription lets other screens
 * close this one.
 */
package com.lordato.zczl.ui.digitalSecurity

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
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
import kotlinx.android.synthetic.main.activity_webview.*
import java.io.File
import java.util.HashMap

/**
 * 数字安防WebView
 */
class SecWebViewActivity : BaseActivity() {
    /**
     * KeyBoardWorkaround runs only after super.onCreate, so the base class setup happens before
     * the soft-keyboard layout adjustment is applied to this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //软键盘弹出时的布局适配
        KeyBoardWorkaround().solve(this)
    }

    /**
     * Becomes true once WebViewManager reports the page finished loading; onKeyDown reads it to
     * choose between closing the screen and navigating WebView history. initView resets it to
     * false.
     */
    private var isLoadUrl = false
    /**
     * Subscription created in registerRxBus and kept so onDestroy can pass it to
     * RxSubscriptions.remove; it stays null if RxBus.getDefault() returns null.
     */
    private var disposable: Disposable? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_webview
    }

    override fun initImmersionBar() {
        setImmersionBar(R.color.white, true)
    }

    override fun initData() {
    }

    override fun initView() {
        isLoadUrl = false
        registerRxBus()
        // An intent extra type of 1 replaces the white status bar set in initImmersionBar with
        // R.color.c_5F5BA5, passing false as the second flag.
        if (intent.getIntExtra("type", 0) == 1) {
            setImmersionBar(R.color.c_5F5BA5, false)
        }
        // Without a url extra the activity finishes and initView returns before any WebView setup;
        // registerRxBus has already run by then, so onDestroy still has a subscription to remove.
        val urlTem: String = intent.getStringExtra("url") ?: run {
            finish()
            return
        }
        var url = urlTem
        if (url.indexOf("?") > 0) {
            url += "&sid=${LocalUtils.lwSeSID}&user_key=${LocalUtils.lwSeUserKey}&lang=${LanguageUtils.getLanguageDes(BaseApplication.instance.resources.configuration.locale.language)}"
        } else {
            url += "?sid=${LocalUtils.lwSeSID}&user_key=${LocalUtils.lwSeUserKey}&lang=${LanguageUtils.getLanguageDes(BaseApplication.instance.resources.configuration.locale.language)}"
        }
        // Logs the URL as received, before the session parameters are appended.
        KLog.d("url>$urlTem")

        // WebViewManager gets three callbacks in this order: page finished, a file request
        // carrying a ValueCallback, and (as the trailing lambda) load progress.
        WebViewManager.getInstance().webConfiguration(
            this,
            webView,
            url,
            {
                //网页加载完成后的回调
                isLoadUrl = true
            },
            { callback ->
                valueList = callback
                // The callback is stored before the popup opens, so every branch below, including
                // cancel, can answer it through answerChooser.
                ChoosePicWindow(this) {
                    // The popup reports 0 for camera, 1 for gallery, and any other value as
                    // cancel, which answers the request with null.
                    when (it) {
                        // Storage and camera permissions are requested together; the capture
                        // starts only after they are granted.
                        0 -> {
                            //拍照
                            Permission.with(this@SecWebViewActivity)
                                .addRequestCode(100)
                                .addPermissions(
                                    READ_EXTERNAL_STORAGE,
                                    WRITE_EXTERNAL_STORAGE,
                                    CAMERA
                                )
                                .addInterface(object : PermissionResult {
                                    override fun result(code: Int) {
                                        MyMediaSelector.getInstance()
                                            .openCameraForImage(
                                                this@SecWebViewActivity,
                                                object : OnResultCallbackListener<LocalMedia?> {
                                                    override fun onResult(arrayList: MutableList<LocalMedia?>?) {
                                                        // Takes the first returned item, turns its image
                                                        // path into a file Uri via UriUtils and delivers it
                                                        // as a one-element array.
                                                        val uri =
                                                            UriUtils.file2Uri(
                                                                File(
                                                                    MyMediaSelector.getInstance()
                                                                        .getImagePath(arrayList!![0])
                                                                )
                                                            )
                                                        answerChooser(arrayOf(uri))
                                                    }

                                                    // A cancelled capture still answers with null, so
                                                    // the pending request does not stay open.
                                                    override fun onCancel() {
                                                        answerChooser(null)
                                                    }
                                                })
                                    }

                                    // On denial a toast is shown and the request is answered with
                                    // null.
                                    override fun faild(code: Int) {
                                        this@SecWebViewActivity.toast(getString(R.string.toast_permission))
                                        answerChooser(null)
                                    }
                                })
                                .submit()
                        }
                        // Same permission set as the camera branch; selectorSingleImage returns
                        // one image, delivered exactly as in the camera branch.
                        1 -> {
                            //图库
                            Permission.with(this@SecWebViewActivity)
                                .addRequestCode(100)
                                .addPermissions(
                                    READ_EXTERNAL_STORAGE,
                                    WRITE_EXTERNAL_STORAGE,
                                    CAMERA
                                )
                                .addInterface(object : PermissionResult {
                                    override fun result(code: Int) {
                                        MyMediaSelector.getInstance()
                                            .selectorSingleImage(
                                                this@SecWebViewActivity,
                                                false,
                                                object : OnResultCallbackListener<LocalMedia?> {
                                                    override fun onResult(arrayList: MutableList<LocalMedia?>?) {
                                                        //返回result
                                                        val uri =
                                                            UriUtils.file2Uri(
                                                                File(
                                                                    MyMediaSelector.getInstance()
                                                                        .getImagePath(arrayList!![0])
                                                                )
                                                            )
                                                        answerChooser(arrayOf(uri))
                                                    }

                                                    override fun onCancel() {
                                                        answerChooser(null)
                                                    }
                                                })
                                    }

                                    override fun faild(code: Int) {
                                        this@SecWebViewActivity.toast(getString(R.string.toast_permission))
                                        answerChooser(null)
                                    }
                                })
                                .submit()
                        }
                        else -> {
                            //取消
                            answerChooser(null)
                        }
                    }
                }.showAsDropDown(webView, 0, 0)
            }
        ) { progress ->
            pb.progress = progress
            // At 100 the WebView is shown and the pb and tv views are hidden; lower values only
            // move pb.
            if (progress == 100) {
                webView.visibility = View.VISIBLE
                pb.visibility = View.GONE
                tv.visibility = View.GONE
            }
        }

        // Exposes WebViewJavaScriptInterface to page scripts as the global $App, so the page calls
        // $App.scan(), $App.photo() and so on; the backslash keeps Kotlin from reading $App as a
        // string template.
        webView.addJavascriptInterface(WebViewJavaScriptInterface(), "\$App")
    }

    /**
     * Runs methodName in the page with parame as its single string argument. evaluateJavascript
     * exists only from KitKat, so older devices skip the call. The returned value is only logged.
     */
    private fun callEvaluateJavascript(methodName: String, parame: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val script = script(methodName, parame)
            KLog.d("ooooooooooooaa>$script")
            webView.evaluateJavascript(script
            ) { s -> Log.d("混合开发打印1>", s) }
        }
    }

    //参数作为JS字符串字面量传入，需转义
    private fun script(methodName: String, parame: String): String =
        "$methodName('${parame.replace("\\", "\\\\").replace("'", "\\'")
            .replace("\n", "\\n").replace("\r", "\\r")}')"


    /**
     * After camera permission is granted, this starts CaptureActivity with type 1 under request
     * code 100, and the decoded text comes back in onActivityResult. On denial only a toast
     * appears and the page gets no reply.
     */
    private fun qRCode() {
        Permission.with(this)
            .addRequestCode(100)
            .addPermissions(CAMERA)
            .addInterface(object : PermissionResult {
                override fun result(code: Int) {
                    val intent = Intent(this@SecWebViewActivity, CaptureActivity::class.java)
                    intent.putExtra("type", 1)
                    startActivityForResult(intent, 100)
                }

                override fun faild(code: Int) {
                    ToastUtils.showShort(R.string.picture_camera)
                }
            })
            .submit()
    }

    /**
     * Pending answer for the page's image request, set when WebViewManager asks for a file; null
     * means no request is waiting.
     */
    var valueList: ValueCallback<Array<Uri>>? = null

    /**
     * Delivers uris (null meaning cancel) and then clears valueList, so each callback is answered
     * at most once. With nothing pending the call does nothing, so results from $App.photo and
     * $App.album reach the page only while a request is open.
     */
    private fun answerChooser(uris: Array<Uri>?) {
        valueList?.onReceiveValue(uris)
        valueList = null
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 100 is the qRCode scan; code 200 is a Phoenix picker result.
        when (requestCode) {
            100 -> {
                // A missing data or first_param does nothing. Example: scanned text A1 becomes
                // {"value":"A1"} through getParame, then runs as scanNotify('{"value":"A1"}').
                val result = data?.getStringExtra("first_param")
                result?.let {
                    KLog.d("pppppppppppppppppppaa>$it")
                    val map: HashMap<String, String> = hashMapOf()
                    map.put("value", it)
                    callEvaluateJavascript("scanNotify", getParame(map))
                }
            }
            // Only RESULT_OK delivers paths; any other result code answers the request with null.
            200 -> {
                //选择之后
                if (resultCode == Activity.RESULT_OK) {
                    val result: List<MediaEntity> = Phoenix.result(data)
                    KLog.d("ppppppppppp>${result[0].finalPath}")
                    // answerChooser clears valueList after the first item, so with several
                    // selections only the first Uri reaches the page.
                    result.forEach {
                        val uri = UriUtils.file2Uri(File(it.finalPath))
                        answerChooser(arrayOf(uri))
                    }
                } else {
                    answerChooser(null)
                }
            }
        }
    }


    /**
     * Builds a JSON object string mapping fileurl to full_path and filepath to half_path, with the
     * values inserted as they are; apply logs the string and returns it unchanged.
     */
    private fun getImageNotify(res: UploadResponse) =
        "{\"full_path\":\"${res.fileurl}\",\"half_path\":\"${res.filepath}\"}".apply {
            KLog.d("ppppppppppppppp>${this}")
        }

    @SuppressLint("JavascriptInterface")
    inner class WebViewJavaScriptInterface {
        @JavascriptInterface
        fun back() {
            // Closes the activity directly, without walking WebView history.
            KLog.d("iiiiiiii>back")
            finish()
        }

        @JavascriptInterface
        fun scan() {
            // Starts the same permission-checked scan as qRCode; the page hears back only through
            // scanNotify.
            qRCode()
        }

        @JavascriptInterface
        fun photo() {
            // Same capture flow as the chooser's camera branch, but started by the page; its
            // result goes through answerChooser and so needs a pending valueList.
            Permission.with(this@SecWebViewActivity)
                .addRequestCode(100)
                .addPermissions(
                    READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE,
                    CAMERA
                )
                .addInterface(object : PermissionResult {
                    override fun result(code: Int) {
                        MyMediaSelector.getInstance()
                            .openCameraForImage(
                                this@SecWebViewActivity,
                                object : OnResultCallbackListener<LocalMedia?> {
                                    override fun onResult(arrayList: MutableList<LocalMedia?>?) {
                                        val uri =
                                            UriUtils.file2Uri(
                                                File(
                                                    MyMediaSelector.getInstance()
                                                        .getImagePath(arrayList!![0])
                                                )
                                            )
                                        answerChooser(arrayOf(uri))
                                    }

                                    override fun onCancel() {
                                        answerChooser(null)
                                    }
                                })
                    }

                    override fun faild(code: Int) {
                        this@SecWebViewActivity.toast(getString(R.string.toast_permission))
                        answerChooser(null)
                    }
                })
                .submit()
        }

        @JavascriptInterface
        fun album() {
            KLog.d("aaaaaaaaaaaaa1>")
            // Same gallery flow as the chooser's branch 1, started by the page, with the same
            // dependence on a pending valueList.
            Permission.with(this@SecWebViewActivity)
                .addRequestCode(100)
                .addPermissions(
                    READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE,
                    CAMERA
                )
                .addInterface(object : PermissionResult {
                    override fun result(code: Int) {
                        MyMediaSelector.getInstance()
                            .selectorSingleImage(
                                this@SecWebViewActivity,
                                false,
                                object : OnResultCallbackListener<LocalMedia?> {
                                    override fun onResult(arrayList: MutableList<LocalMedia?>?) {
                                        //返回result
                                        val uri =
                                            UriUtils.file2Uri(
                                                File(
                                                    MyMediaSelector.getInstance()
                                                        .getImagePath(arrayList!![0])
                                                )
                                            )
                                        answerChooser(arrayOf(uri))
                                    }

                                    override fun onCancel() {
                                        answerChooser(null)
                                    }
                                })
                    }

                    override fun faild(code: Int) {
                        this@SecWebViewActivity.toast(getString(R.string.toast_permission))
                        answerChooser(null)
                    }
                })
                .submit()
        }

        @JavascriptInterface
        fun callPhone(s: String) {
        }

        @JavascriptInterface
        fun useCar(s: String) {
            //扫描二维码
            Permission.with(this@SecWebViewActivity)
                .addRequestCode(100)
                .addPermissions(CAMERA)
                .addInterface(object : PermissionResult {
                    override fun result(code: Int) {
                        // s must be JSON for UserCarBean and is parsed only after camera
                        // permission is granted. Its mission_id, car_no and car_number go to
                        // CaptureActivity as first_param, second_param and third_param, with type
                        // 3 under request code 300.
                        val userCarBean =
                            Gson().fromJson(s, UserCarBean::class.java)
                        val intent = Intent(this@SecWebViewActivity, CaptureActivity::class.java)
                        intent.putExtra("type", 3)
                        intent.putExtra("first_param", userCarBean.mission_id)
                        intent.putExtra("second_param", userCarBean.car_no)
                        intent.putExtra("third_param", userCarBean.car_number)
                        startActivityForResult(intent, 300)
                        KLog.d("ppppppppaa>$s")
                    }

                    override fun faild(code: Int) {
                        ToastUtils.showShort(R.string.picture_camera)
                    }
                })
                .submit()
        }

        @JavascriptInterface
        fun projectDetail(s: String) {
            // s is parsed as ProjectDetailBean, and only its id is forwarded, as first_param.
            val projectDetailBean = Gson().fromJson(s, ProjectDetailBean::class.java)
            val intent = Intent(this@SecWebViewActivity, ProjectDetailActivity::class.java)
            intent.putExtra("first_param", projectDetailBean.id)
            startActivity(intent)
            KLog.d("ppppppppaa>$s")
        }

        @JavascriptInterface
        fun getDataFormVue(s: String) {
            // Only logs the payload.
            KLog.d("asaasssss>${false}  ?$s")
        }
    }

    /**
     * Values are inserted as they are, so each must already be a JSON literal such as a number or
     * a quoted string. The comma after the last entry is removed by dropping the final character.
     * Example: {a=1} gives {"a":1}.
     */
    fun getParameObject(hashMap: HashMap<String, String>): String {
        val sb: StringBuffer = StringBuffer()
        sb.append("{")
        hashMap.entries.iterator().forEach {
            sb.append("\"${it.key}\":${it.value}")
            sb.append(",")
        }
        var str = sb.toString()
        val subStr: String = str.substring(0, str.length - 1)
        return "$subStr}"
    }

    /**
     * Like getParameObject, but each value is quoted after its backslashes and double quotes are
     * escaped, so any text becomes a JSON string. Key order follows HashMap iteration. The result
     * is escaped once more by script() for the single-quoted JS literal.
     */
    fun getParame(hashMap: HashMap<String, String>): String {
        val sb: StringBuffer = StringBuffer()
        sb.append("{")
        hashMap.entries.iterator().forEach {
            sb.append("\"${it.key}\":\"${it.value.replace("\\", "\\\\").replace("\"", "\\\"")}\"")
            sb.append(",")
        }
        var str = sb.toString()
        val subStr: String = str.substring(0, str.length - 1)
        return "$subStr}"
    }

    /**
     * Finishes this activity when an RxEventEntity of type RX_H5_CAPTURE arrives; other types are
     * ignored. The subscription is added to RxSubscriptions here and removed in onDestroy.
     */
    fun registerRxBus() {
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)?.subscribe { event ->
            when (event.tpye) {
                ConstantOther.RX_H5_CAPTURE -> {
                    finish()
                }
            }
        }
        RxSubscriptions.add(disposable)
    }


    /**
     * JavaScript is disabled and history cleared before destroy(), and the destroyed WebView is
     * then detached from its parent. The subscription is removed before super.onDestroy runs.
     */
    override fun onDestroy() {
        webView.clearHistory()
        webView.settings.javaScriptEnabled = false
        webView.clearHistory()
        webView.clearView()
        webView.removeAllViews()
        webView.destroy()
        val parent = webView.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(webView)
        }

        RxSubscriptions.remove(disposable)
        super.onDestroy()
    }

    //点击返回上一页面而不是退出浏览器
    override fun onKeyDown(keyCoder: Int, event: KeyEvent?): Boolean {
        // Before the first page finishes, Back always closes the screen; afterwards it walks
        // WebView history and closes only when there is nothing to go back to. Back is always
        // consumed, while other keys return false without reaching super.
        if (keyCoder == KeyEvent.KEYCODE_BACK) {
            if (!isLoadUrl) {
                finish()
                return true
            }
            if (!webView.canGoBack()) {
                finish()
            } else {
                webView.goBack()
            }
            return true
        }
        return false
    }
}
