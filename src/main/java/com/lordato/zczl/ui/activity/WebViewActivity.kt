/*
 * Hosts a web page in a WebView: it appends session, user key and language to the given url and
 * connects the page to native features. The page calls the activity through
 * WebViewJavaScriptInterface, exposed to script as "$App", to open the camera, the album, the
 * scanner or other screens. Results go back either through the pending file-chooser callback in
 * valueList or through onActivityResult, which calls a page function with evaluateJavascript.
 * getParame, getParameObject and script build that call's argument and text. An RxBus subscription
 * lets other screens close this one, and onDestroy tears down the WebView and that subscription.
 */
package com.lordato.zczl.ui.activity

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
import com.android.huangl.permission.Permission
import com.android.huangl.permission.PermissionResult
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.google.gson.Gson
import com.guoxiaoxing.phoenix.picker.Phoenix
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.base.BaseApplication
import com.lordato.zczl.bean.ProjectDetailBean
import com.lordato.zczl.bean.UserCarBean
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.bus.RxSubscriptions
import com.lordato.zczl.manager.WebViewManager
import com.lordato.zczl.media.MyMediaSelector
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.response.UploadResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.KeyBoardWorkaround
import com.lordato.zczl.utils.LanguageUtils
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import com.lordato.zczl.views.popupwindow.ChoosePicWindow
import com.lordato.zczl.views.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_webview.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class WebViewActivity : BaseActivity() {
    /**
     * When true, the back key closes the activity at once instead of stepping back through WebView
     * history. It is reset in initView and set by the first callback given to webConfiguration.
     */
    private var isLoadUrl = false
    /**
     * Holds the RxBus subscription made in registerRxBus so that onDestroy can remove it from
     * RxSubscriptions.
     */
    private var disposable: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KeyBoardWorkaround().solve(this)
    }
    override fun getLayoutResId(): Int {
        return R.layout.activity_webview
    }

    override fun initData() {

    }

    /**
     * This is the default bar; initView replaces it with R.color.c_5F5BA5 and a false flag when
     * the "type" extra is 1.
     */
    override fun initImmersionBar() {
        setImmersionBar(R.color.white, true)
    }
    override fun initView() {
        isLoadUrl = false
        // Subscribes before the url check, so the subscription exists even when a missing url
        // finishes the activity on the next lines.
        registerRxBus()
        if (intent.getIntExtra("type", 0) == 1) {
            setImmersionBar(R.color.c_5F5BA5, false)
        }
        // With no "url" extra there is nothing to show, so the activity finishes and the WebView
        // is never configured.
        val url = intent.getStringExtra("url") ?: run {
            finish()
            return
        }
        var newUrl = ""
        val sid = LocalUtils.getSID()
        val user_key = LocalUtils.getUserKey()
        val language = BaseApplication.instance.resources.configuration.locale.language
        if (url.indexOf("?") > 0) {
            newUrl = "$url&sid=$sid&user_key=$user_key&lang=${LanguageUtils.getLanguageDes(language)}"
        } else {
            newUrl = "$url?sid=$sid&user_key=$user_key&lang=${LanguageUtils.getLanguageDes(language)}"
        }

        KLog.d("url>"+newUrl)
        // Three callbacks are passed in: the first marks isLoadUrl, the second receives the page's
        // file-chooser callback, and the third receives load progress.
        WebViewManager.getInstance().webConfiguration(this, webView, newUrl, {
                isLoadUrl = true
        }, {
            // Stores the chooser callback so that whichever picking path runs later can answer it
            // through answerChooser.
            valueList = it
            // In the popup, type 0 means camera and type 1 means album; any other type answers the
            // chooser with null. On every path, success, cancel and permission failure each end in
            // one answerChooser call, so the page is not left waiting.
            ChoosePicWindow(this, { type ->
                when (type) {
                    0 -> {
                        // Both picking paths ask for storage and CAMERA together, so the album
                        // also needs camera permission.
                        Permission.with(this).addRequestCode(100)
                                .addPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                                .addInterface(object : PermissionResult {
                                    override fun result(code: Int) {
                                        MyMediaSelector.getInstance().openCameraForImage(this@WebViewActivity, object : OnResultCallbackListener<LocalMedia> {
                                            override fun onResult(result: MutableList<LocalMedia>) {
                                                // Uses only the first selected item; it is turned
                                                // into a file Uri and handed to the page as a
                                                // one-element array.
                                                val uri = arrayOf(UriUtils.file2Uri(File(MyMediaSelector.getInstance().getImagePath(result[0]))))
                                                answerChooser(uri)
                                            }

                                            override fun onCancel() {
                                                answerChooser(null)
                                            }

                                        })

                                    }

                                    override fun faild(code: Int) {
                                        toast(this@WebViewActivity, getString(R.string.toast_permission))
                                        answerChooser(null)
                                    }

                                }).submit()

                    }
                    1 -> {
                        Permission.with(this).addRequestCode(100)
                                .addPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                                .addInterface(object : PermissionResult {
                                    override fun result(code: Int) {
                                        MyMediaSelector.getInstance().selectorSingleImage(this@WebViewActivity, false, object : OnResultCallbackListener<LocalMedia> {
                                            override fun onResult(result: MutableList<LocalMedia>) {
                                                val uri = arrayOf(UriUtils.file2Uri(File(MyMediaSelector.getInstance().getImagePath(result[0]))))
                                                answerChooser(uri)
                                            }

                                            override fun onCancel() {
                                                answerChooser(null)
                                            }

                                        })
                                    }

                                    override fun faild(code: Int) {
                                        toast(this@WebViewActivity, getString(R.string.toast_permission))
                                        answerChooser(null)
                                    }

                                }).submit()
                    }
                    else -> {
                        answerChooser(null)
                    }
                }

            }).showAsDropDown(webView, 0, 0)

        }, {
            // Progress values below 100 only move the bar. At 100 the WebView is shown and the bar
            // and the text view are hidden.
            pb.progress = it
            when(it){
                100 ->{
                    webView.visibility = View.VISIBLE
                    pb.visibility = View.GONE
                    tv.visibility = View.GONE
                }
            }
        })
        // Registers the bridge under the script name "$App", so page code calls, for example,
        // $App.scan().
        webView.addJavascriptInterface(WebViewJavaScriptInterface(), "\$App")
    }

    /**
     * The page's pending file-chooser callback. It is null when no chooser request is waiting, and
     * answerChooser then does nothing.
     */
    var valueList: ValueCallback<Array<Uri>>? = null

    // The page's file chooser takes one answer; later ones have no callback to go to
    private fun answerChooser(uris: Array<Uri>?) {
        // A null value tells the page that no file was picked.
        valueList?.onReceiveValue(uris)
        valueList = null
    }

    inner class WebViewJavaScriptInterface() {

        @JavascriptInterface
        fun getDataFormVue(s: String) {
            KLog.d("asaasssss>false  ?$s")
        }
        @JavascriptInterface
        fun back() {
            KLog.d("iiiiiiii>back")
            finish()
        }
        @JavascriptInterface
        fun scan() {
            // The scan result comes back in onActivityResult under request code 100 and is passed
            // to the page's scanNotify function.
            qRCode()
        }
        @JavascriptInterface
        fun photo() {
            // Does the same as camera option 0 in the chooser popup. The picked image only reaches
            // the page if a chooser callback is pending in valueList.
            Permission.with(this@WebViewActivity).addRequestCode(100)
                    .addPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .addInterface(object : PermissionResult {
                        override fun result(code: Int) {
                            MyMediaSelector.getInstance().openCameraForImage(this@WebViewActivity, object : OnResultCallbackListener<LocalMedia> {
                                override fun onResult(result: MutableList<LocalMedia>) {
                                    val uri = arrayOf(UriUtils.file2Uri(File(MyMediaSelector.getInstance().getImagePath(result[0]))))
                                    answerChooser(uri)
                                }

                                override fun onCancel() {
                                    answerChooser(null)
                                }

                            })

                        }

                        override fun faild(code: Int) {
                            toast(this@WebViewActivity, getString(R.string.toast_permission))
                            answerChooser(null)
                        }

                    }).submit()
        }
        @JavascriptInterface
        fun album() {
            KLog.d("aaaaaaaaaaaaa1>")
                       // Does the same as album option 1 in the chooser popup and answers the
                       // pending chooser in the same way.
                       Permission.with(this@WebViewActivity).addRequestCode(100)
                               .addPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                               .addInterface(object : PermissionResult {
                                   override fun result(code: Int) {
                                       MyMediaSelector.getInstance().selectorSingleImage(this@WebViewActivity, false, object : OnResultCallbackListener<LocalMedia> {
                                           override fun onResult(result: MutableList<LocalMedia>) {
                                               val uri = arrayOf(UriUtils.file2Uri(File(MyMediaSelector.getInstance().getImagePath(result[0]))))
                                               answerChooser(uri)
                                           }
                                           override fun onCancel() {
                                               answerChooser(null)
                                           }

                                       })
                                   }

                                   override fun faild(code: Int) {
                                       toast(this@WebViewActivity, getString(R.string.toast_permission))
                                       answerChooser(null)
                                   }

                               }).submit()
        }
        @JavascriptInterface
        fun useCar(s: String) {
            Permission.with(this@WebViewActivity).addRequestCode(100)
                    .addPermissions(Manifest.permission.CAMERA)
                    .addInterface(object : PermissionResult {
                        override fun result(code: Int) {
                            // The JSON must contain mission_id, car_no and car_number, which are
                            // forwarded to the capture screen as the first, second and third
                            // params.
                            val userCarBean = Gson().fromJson(s, UserCarBean::class.java)
                            val intent = Intent(this@WebViewActivity, CaptureActivity::class.java)
                            intent.putExtra("type", 3)
                            intent.putExtra("first_param", userCarBean.mission_id)
                            intent.putExtra("second_param", userCarBean.car_no)
                            intent.putExtra("third_param", userCarBean.car_number)
                            // Starts with request code 300, which has no branch in
                            // onActivityResult, so the page gets no reply from here.
                            startActivityForResult(intent, 300)
                            KLog.d("ppppppppaa>" + s)
                        }

                        override fun faild(code: Int) {
                            ToastUtils.showShort(R.string.picture_camera)
                        }

                    }).submit()
        }

        @JavascriptInterface
        fun projectDetail(s: String) {
            // Only the id field of the page's JSON is used; it opens the project detail screen
            // without asking for any permission.
            val projectDetailBean = Gson().fromJson(s, ProjectDetailBean::class.java)
            val intent = Intent(this@WebViewActivity, ProjectDetailActivity::class.java)
            intent.putExtra("first_param", projectDetailBean.id)
            startActivity(intent)
            KLog.d("ppppppppaa>" + s)
        }

        @JavascriptInterface
        fun callPhone(s: String) {
        }
    }

    private fun callEvaluateJavascript(methodName: String, parame: String) {
        // evaluateJavascript exists only from KITKAT onward, so on older versions the call is
        // dropped and the page gets nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val script = script(methodName, parame)
            KLog.d("ooooooooooooaa>" + script)
            webView.evaluateJavascript(script) {
                Log.d("混合开发打印1>", it!!)
            }
        }
    }

    /**
     * Returns the call text for evaluateJavascript. The argument is passed as a single-quoted
     * string, so the page function receives JSON text and not an object.
     */
    private fun script(methodName: String, parame: String): String {
        // escape the argument so it stays inside the single-quoted JS string literal
        val escaped = parame.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
        return "$methodName('$escaped')"
    }
    private fun qRCode() {
        Permission.with(this)
                .addRequestCode(100)
                .addPermissions(Manifest.permission.CAMERA)
                .addInterface(object : PermissionResult {
                    override fun result(code: Int) {
                        val intent = Intent(this@WebViewActivity, CaptureActivity::class.java)
                        intent.putExtra("type", 1)
                        // Type 1 opens the capture screen in scan mode; the matching result branch
                        // is request code 100.
                        startActivityForResult(intent, 100)

                    }

                    override fun faild(code: Int) {
                        ToastUtils.showShort(R.string.picture_camera)
                    }

                }).submit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                // The scanned text arrives as "first_param". If there is no data or no extra,
                // nothing is sent to the page.
                val promise = data?.getStringExtra("first_param")
                promise?.apply {
                    KLog.d("pppppppppppppppppppaa>" + promise)
                    val hashMap = HashMap<String, String>()
                    hashMap["value"] = promise
                    // With the value ab the page receives scanNotify('{"value":"ab"}').
                    callEvaluateJavascript("scanNotify", getParame(hashMap))
                }
            }
            200 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val images = Phoenix.result(data)
                    KLog.d("ppppppppppp>" + images[0].finalPath)
                    // Each image is passed to answerChooser, but the first call clears valueList,
                    // so only the first image reaches the page.
                    images.forEach {
                        val uri = arrayOf(UriUtils.file2Uri(File(it.finalPath)))
                        answerChooser(uri)
                    }

                } else {
                    answerChooser(null)
                }

            }
        }
    }


    /**
     * Uploads the image as a multipart form: public params, sid and fixed fields (fieldname
     * "file", type "img", width and height "100") are handled by LocalUtils.getToken, and the file
     * part is named "file". A progress dialog shows from subscribe until onFinish.
     */
    fun upload(finalPath: String) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val file = File(finalPath)
        val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
        val hashMap = LocalUtils.getPublicParams()
        hashMap["sid"] = LocalUtils.getSID()
        hashMap["fieldname"] = "file"
        hashMap["type"] = "img"
        hashMap["width"] = "100"
        hashMap["height"] = "100"
        LocalUtils.getToken(hashMap, builder)
        builder.addFormDataPart("file", file.name, requestBody)
        RetrofitClient.getInstance().create(ApiService::class.java).upload(builder.build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showDialog() }
                .subscribe(object : ApiObserver<UploadResponse?>(lifecycle){
                    override fun onSuccess(res: UploadResponse?) {
                        super.onSuccess(res)
                        // The page is notified only when the response and its filepath are both
                        // non-null; the JSON passed on carries both fileurl and filepath.
                        res?.let { response ->
                            response.filepath?.let {
                                val hashMap = HashMap<String,String>()
                                hashMap["value"] = getImageNotify(response)
                                // getParameObject is used here because the value is already a JSON
                                // object and must not be quoted. The page receives
                                // imageNotify('{"value":{"full_path":…,"half_path":…}}').
                                callEvaluateJavascript("imageNotify",getParameObject(hashMap))
                            }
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
    private fun getImageNotify(res:UploadResponse):String{
        // Builds the object by string joining; full_path comes from fileurl and half_path from
        // filepath.
        val addImageNotifyBean = "{\"full_path\":\""+res.fileurl+"\",\"half_path\":\""+res.filepath+"\"}"
        KLog.d("ppppppppppppppp>" + addImageNotifyBean)
        return addImageNotifyBean
    }

    /**
     * Builds a JSON object whose values are written raw, so each value must already be valid JSON.
     * The trailing comma is removed by dropping the last character before the closing brace.
     */
    fun getParameObject(hashMap: HashMap<String, String>): String {
        val stringBuffer = StringBuffer()
        stringBuffer.append("{")
        for (entry in hashMap.entries) {
            stringBuffer.append("\"" + entry.key + "\":" + entry.value)
            stringBuffer.append(",")
        }
        val substring = stringBuffer.toString().substring(0, stringBuffer.toString().length - 1)
        return "$substring}"
    }
    /**
     * Like getParameObject, but each value is written as a JSON string, with backslashes and
     * double quotes escaped. For example, {value=a"b} becomes {"value":"a\"b"}.
     */
    fun getParame(hashMap: HashMap<String, String>): String {
        val stringBuffer = StringBuffer()
        stringBuffer.append("{")
        for (entry in hashMap.entries) {
            stringBuffer.append("\"" + entry.key + "\":\"" + entry.value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"")
            stringBuffer.append(",")
        }
        val substring = stringBuffer.toString().substring(0, stringBuffer.toString().length - 1)
        return "$substring}"
    }

    /**
     * Any RxEventEntity whose tpye equals RX_H5_CAPTURE posted on the bus closes this activity.
     */
    fun registerRxBus() {
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)?.subscribe {
            if (it.tpye == ConstantOther.RX_H5_CAPTURE) {
                finish()
            }
        }

        RxSubscriptions.add(disposable)
    }


    override fun onDestroy() {
        //清除历史记录
        webView.clearHistory()
        // Turns script off before the WebView is cleared and destroyed, so the page cannot run
        // further while teardown goes on.
        webView.settings.javaScriptEnabled = false
        webView.clearHistory()
        webView.clearView()
        //移除WebView中所有View
        webView.removeAllViews()
        webView.destroy()
        // Detaches the WebView from its parent layout after destroy, and only when a parent
        // exists.
        val parent = webView.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(webView)
        }
        // Removes the bus subscription so that later RX_H5_CAPTURE events no longer reach this
        // activity once it is destroyed.
        RxSubscriptions.remove(disposable)
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Once isLoadUrl is set, back closes the screen even if the WebView has history.
            // Before that, back steps through page history and closes only when there is none.
            if (isLoadUrl) {
                finish()
                return true
            } else {
                if (webView.canGoBack()) {//是否有上一个页面
                    webView.goBack()//回退到上一个页面(h5页面)
                } else {
                    finish()
                }
                return true
            }
        }
        // Keys other than back are not consumed here.
        return false
    }
}
