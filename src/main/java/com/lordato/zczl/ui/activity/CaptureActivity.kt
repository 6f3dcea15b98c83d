/*
 * Reads a code, either scanned by a CaptureFragment or typed into a text field, and handles it
 * according to the integer "type" extra kept in from. initView reads the extras into fields,
 * mounts the fragment with analyzeCallback, and wires the manual button, which repeats most of the
 * callback's dispatch. Modes 0, 2 and 3 look the code up with selectCar, and modes 0 and 3 then
 * confirm in a popup and call usecar. Mode 1 returns the raw text, mode 4 opens a web page and
 * mode 5 calls scanCarNo. Each request shows a dialog on subscribe and dismisses it in onFinish.
 */
package com.lordato.zczl.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.manager.EasyPopupManager
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.StirRetrofitClient
import com.lordato.zczl.okhttp.UrlRequest
import com.lordato.zczl.okhttp.response.SelectCarResponse
import com.lordato.zczl.okhttp.response.UsecarResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.ui.fragment.ProjectDriverFragment
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CaptureActivity : BaseActivity() {
    /**
     * Mode taken from the "type" extra, defaulting to 0. Every scan and manual-entry branch
     * switches on it; the code handles the values 0 to 5.
     */
    private var from = 0
    /**
     * Set only in modes 0 and 3, from "first_param". It is sent by usecar and posted on RxBus in
     * mode 3; in any other mode it stays null.
     */
    private var Id: String? = null
    /**
     * Set only in mode 5. It is sent by scanCarNo and posted on success; in any other mode it is
     * null.
     */
    private var taskId: String? = null
    /**
     * Like carNumber below, it is read only in modes 0 and 3 and is used only in the confirm popup
     * text, formatted as "carId/carNumber".
     */
    var carId: String? = null
    var carNumber: String? = null
    /**
     * Created in initView. The later !! calls on it depend on initView having run first.
     */
    var captureFragment: CaptureFragment? = null
    override fun getLayoutResId():Int {
        return R.layout.camera
    }

    /**
     * 初始化ImmersionBar
     */
    override fun initImmersionBar() {
    }

    override fun initData() {
    }

    override fun initView() {
        // A missing "type" extra gives 0, so the screen then behaves as mode 0 and reads the three
        // params.
        from = intent.getIntExtra("type", 0)
        if (from == 0 || from == 3) {
            Id = intent.getStringExtra("first_param")
            carId = intent.getStringExtra("second_param")
            carNumber = intent.getStringExtra("third_param")

        }
        if (from == 5) {
            taskId = intent.getStringExtra("first_param")
        }
        // The callback is attached before the transaction is committed, so every decoded result
        // reaches analyzeCallback.
        captureFragment = CaptureFragment()
        captureFragment!!.setAnalyzeCallback(analyzeCallback)
        supportFragmentManager.beginTransaction().replace(R.id.fl_zxing_container, captureFragment!!).commit()
        // Manual entry. It has no branch for mode 4, so typed text does nothing there; mode 4 also
        // hides rlt below.
        findViewById<AppCompatImageView>(R.id.img).setOnClickListener { v: View? ->

            val inputStr = findViewById<AppCompatEditText>(R.id.ed).text.toString().trim()
            // The text is trimmed first, so input made only of spaces is ignored just like an
            // empty field.
            if (inputStr.isNotEmpty()) {
                when (from) {
                    0, 2, 3 -> {
                        selectCar(findViewById<AppCompatEditText>(R.id.ed).text.toString().trim())
                    }
                    // Mode 1 hands the typed text back to the caller unchanged and closes.
                    1 -> {
                        val resultIntent = Intent()
                        resultIntent.putExtra("first_param", findViewById<AppCompatEditText>(R.id.ed).text.toString().trim())
                        setResult(RESULT_OK, resultIntent)
                        finish()
                    }
                    5 -> {
                        scanCarNo(findViewById<AppCompatEditText>(R.id.ed).text.toString().trim())
                    }
                }
            }

        }
        findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener { finish() }
        // Hides the rlt layout only in mode 4.
        if (from == 4) {
            findViewById<RelativeLayout>(R.id.rlt).visibility = View.GONE
        }
    }

    /**
     * 处理二维码扫描结果
     */
    var analyzeCallback: CodeUtils.AnalyzeCallback = object : CodeUtils.AnalyzeCallback {
        // Dispatches a decoded result the same way as manual entry, plus mode 4. Modes 0, 2 and 3
        // query the server; modes 1 and 4 close at once.
        override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
            println("ffffffaaaaaaaawwwwwww>$result")
            when (from) {
                0, 2, 3 -> {
                    selectCar(result)
                }
                1 -> {
                    val resultIntent = Intent()
                    resultIntent.putExtra("first_param", result)
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
                4 -> {
                    val intent = Intent(this@CaptureActivity, WebViewActivity::class.java)
                    // The result is appended as it is, e.g. "A12" gives getWebUrl() +
                    // "asset/info?no=A12".
                    intent.putExtra("url", UrlRequest.getWebUrl() + "asset/info?no=" + result)
                    intent.putExtra("type", 1)
                    startActivity(intent)
                    finish()
                }
                5 -> {
                    // Mode 5 copies the scanned value into the text field before sending it, so
                    // the field shows what was submitted.
                    findViewById<AppCompatEditText>(R.id.ed).setText(result)
                    scanCarNo(result)
                }
            }
        }

        override fun onAnalyzeFailed() {
            // Restarting after a failed decode keeps the camera scanning instead of leaving it
            // stopped.
            captureFragment!!.restartCarema()
        }
    }

    /**
     * 根据车牌号查询车辆
     *
     * @param carNumber
     */
    private fun selectCar(carNumber: String) {
        // Looks up a car by number, sending the session id from LocalUtils.getSID(). The request
        // runs on the io scheduler and its result is delivered on the main thread.
        RetrofitClient.getInstance().create(ApiService::class.java)
                .selectCar(LocalUtils.getSID(), carNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    showDialog()
                }
                .subscribe(object : ApiObserver<SelectCarResponse?>(getLifecycle()) {
                    override fun onSuccess(t: SelectCarResponse?) {
                        super.onSuccess(t)

                        // A null body only ends in dialog dismissal; the camera is not restarted
                        // on this path.
                        if (t!=null){
                            when (from) {
                                0, 3 -> {
                                    // Shows the found car's number next to the expected
                                    // carId/carNumber. Choice 0 resumes scanning; any other choice
                                    // calls usecar with the found id and the scanned text, which
                                    // is the parameter, not the field.
                                    EasyPopupManager.getInstance().getQrPop(this@CaptureActivity,
                                            String.format(getString(R.string.txt_qr_pop_current_car), t.car_number.toString()),
                                            String.format(getString(R.string.txt_qr_pop_sure_car), carId+"/"+ this@CaptureActivity.carNumber),
                                            0,
                                            findViewById<AppCompatEditText>(R.id.ed)
                                    ) { choice ->
                                        if (choice==0){
                                            captureFragment!!.restartCarema()
                                        }else{
                                            usecar(t.id, carNumber)
                                        }
                                    }
                                }
                                2 -> {
                                    // Mode 2 returns the looked-up car id rather than the number
                                    // that was scanned.
                                    val resultIntent = Intent()
                                    resultIntent.putExtra("first_param", t.id)
                                    setResult(RESULT_OK, resultIntent)
                                    finish()
                                }
                            }
                        }

                    }

                    override fun onFinish() {
                        super.onFinish()
                        // onFinish dismisses the dialog on both success and failure, so showDialog
                        // and dismissDialog stay paired.
                        dismissDialog()
                    }

                    override fun onFailed(e: Throwable) {
                        super.onFailed(e)
                        // A transport failure resumes scanning so the user can try another code.
                        captureFragment!!.restartCarema()
                    }
                })
    }
    /**
     * Binds Id to the chosen car id. Mode 0 returns RESULT_OK with an empty intent. Mode 3 records
     * Id in ProjectDriverFragment and broadcasts it. Other modes do nothing on success.
     */
    fun usecar(saccarId: String?, carNumber: String?) {
        RetrofitClient.getInstance().create(ApiService::class.java)
                .usecar(LocalUtils.getSID(), Id, saccarId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    showDialog()
                }
                .subscribe(object : ApiObserver<UsecarResponse?>(getLifecycle()) {
                    override fun onSuccess(t: UsecarResponse?) {
                        super.onSuccess(t)
                        if (from == 0) {
                            val resultIntent = Intent()
                            setResult(RESULT_OK, resultIntent)
                            finish()
                        } else if (from == 3) {
                            // The static field is set before the event is posted.
                            ProjectDriverFragment.currentDriverTaskId = Id
                            RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_H5_CAPTURE, Id))
                            finish()
                        }
                    }

                    public override fun onApiError(code: Int, msg: String?) {
                        super.onApiError(code, msg)
                        KLog.d("fffffffffaaaaaa>" +  msg + "  >" + code)
                        // Only code 12003 gets extra handling; any other code goes only to
                        // super.onApiError. Choice 0 reopens the confirm popup, whose "current
                        // car" text uses the scanned carNumber, and confirming there retries
                        // usecar with the same arguments. Any other choice opens the edit page.
                        if (code==12003){
                            EasyPopupManager.getInstance().getQrCheck(
                                this@CaptureActivity,
                                msg,
                                0,
                                findViewById<AppCompatEditText>(R.id.ed),
                            ) { choice ->
                                if (choice==0){
                                    EasyPopupManager.getInstance().getQrPop(this@CaptureActivity,
                                        String.format(getString(R.string.txt_qr_pop_current_car), carNumber.toString()),
                                        String.format(getString(R.string.txt_qr_pop_sure_car), carId+"/"+ this@CaptureActivity.carNumber),
                                        0,
                                        findViewById<AppCompatEditText>(R.id.ed)
                                    ) { choice ->
                                        if (choice==0){
                                            captureFragment!!.restartCarema()
                                        }else{
                                            usecar(saccarId, carNumber)
                                        }
                                    }
                                }else{
                                    val intent = Intent(this@CaptureActivity, WebViewActivity::class.java)
                                    // With carNumber "X1" this gives getWebUrl() +
                                    // "deviceCheckEdit?id=0&is_app=1&car_number=X1". The activity
                                    // is not finished here, so it stays on the back stack.
                                    intent.putExtra("url", UrlRequest.getWebUrl() + "deviceCheckEdit?id=0&is_app=1&car_number=" + carNumber)
                                    startActivity(intent)
                                }
                            }
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        dismissDialog()
                    }

                    override fun onFailed(e: Throwable) {
                        // Unlike selectCar, a failure here does not restart the camera.
                        super.onFailed(e)
                    }
                })
    }

    /**
     * 扫描车牌
     *
     * @param carNo
     */
    private fun scanCarNo(carNo: String) {
        // Uses StirRetrofitClient, not RetrofitClient, and sends the mode-5 taskId along with the
        // car number.
        StirRetrofitClient.getInstance()
                .create(ApiService::class.java)
                .scanCarNo(LocalUtils.getSID(), taskId, carNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    showDialog()
                }
                .subscribe(object : ApiObserver<Any?>(getLifecycle()) {
                    override fun onSuccess(t: Any?) {
                        super.onSuccess(t)
                        LogUtils.e("scanCarNo:", GsonUtils.toJson(t))
                        // Posts RX_SCAN_NO_CHECK with taskId before closing.
                        RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_SCAN_NO_CHECK, taskId))
                        finish()
                    }

                    public override fun onApiError(code: Int, msg: String?) {
                        super.onApiError(code, msg)
                        // Code 501 shows the task_no_error toast and the screen stays open; any
                        // other code goes only to super.onApiError.
                        if (code == 501) {
                            ToastUtils.showShort(getString(R.string.task_no_error))
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Dismisses the dialog opened in doOnSubscribe, whatever the outcome.
                        dismissDialog()
                    }

                    override fun onFailed(e: Throwable) {
                        super.onFailed(e)
                    }
                })
    }
}
