/*
 * Runs the forgot-password screen, where the user enters a phone number, loads an image captcha
 * for it, requests an SMS code and submits a new password. Moving focus off the phone field, or
 * tapping the captcha image once that field has lost focus, calls captcha(). The tvCode button
 * runs getCode(), which sends the phone number and the captcha text and starts the countdown in
 * timeCountPhoneModel on success. submit() checks every field and then sends the code, area, phone
 * and password. Each request shows the dialog when it is subscribed and dismisses it when it
 * finishes; the area list from statecode() fills tvArea, which submit() sends.
 */
package com.lordato.zczl.ui.activity

import android.graphics.BitmapFactory
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.manager.LoginManager
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.response.StatecodeResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.TimeCountModel
import com.lordato.zczl.views.toast
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_forget.*
import okhttp3.ResponseBody
import java.io.InputStream

class ForgetActivity : BaseActivity(), View.OnClickListener {

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .keyboardEnable(false)
            .statusBarDarkFont(true)
            .init()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_forget
    }

    override fun initView() {
        cltBg.setBackgroundColor(resources.getColor(R.color.white))
        imgBack.setOnClickListener(this)
        tvTitle.text = getString(R.string.txt_pwd_forget)
        imgMore.visibility = View.GONE
        imgCode.setOnClickListener(this)
        tvCode.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        tvArea.setOnClickListener(this)
        imgDown.setOnClickListener(this)
        // Records whether the phone field has focus, and loads a captcha for the typed number
        // whenever the field loses focus.
        edPhone.setOnFocusChangeListener { view, b ->
            edPhoneFocus = b
            if (!b) {
                captcha()
            }
        }
    }

    /**
     * Null until initData creates it; getCode and onDestroy reach it through ?. so a null model is
     * skipped without error.
     */
    private var timeCountPhoneModel: TimeCountModel? = null
    override fun initData() {
        timeCountPhoneModel = TimeCountModel(this, tvCode, 60000, 1000)
    }

    /**
     * Starts true, so the first tap on the captcha image moves focus to edImgCode instead of
     * loading directly.
     */
    private var edPhoneFocus = true
    override fun onClick(v: View?) {
        when (v) {
            imgBack -> {
                finish()
            }
            imgCode -> {
                // When edPhone actually holds focus, moving focus to edImgCode makes the phone
                // field's listener see the loss and call captcha(), so the image is not fetched
                // twice.
                if (edPhoneFocus) {
                    edImgCode.requestFocus()
                } else {
                    captcha()
                }
            }
            tvCode -> {
                getCode()
            }
            btnSubmit -> {
                submit()
            }
            tvArea, imgDown -> {
                statecode()
            }
        }
    }

    private fun getCode() {
        val phone = edPhone.text.toString()
        // Checks run in order and stop at the first empty field, so only one hint toast appears.
        if (phone.isEmpty()) {
            toast(this, getString(R.string.txt_hint_phone))
            return
        }
        val imgCode = edImgCode.text.toString()
        if (imgCode.isEmpty()) {
            toast(this, getString(R.string.txt_hint_img_code))
            return
        }
        // The "resetpwd" argument is sent with the trimmed phone number and captcha text, while
        // the emptiness checks above use the untrimmed text.
        RetrofitClient.getInstance().create(ApiService::class.java)
            .sms("resetpwd", edPhone.text.toString().trim(), edImgCode.text.toString().trim())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    // The countdown starts only after a successful send, so a failed request
                    // leaves tvCode ready to tap again.
                    timeCountPhoneModel?.start()
                    toast(this@ForgetActivity, getString(R.string.toast_send_success))
                }

                override fun onFinish() {
                    super.onFinish()
                    // Dismissing the dialog in onFinish hides the spinner that doOnSubscribe
                    // showed.
                    dismissDialog()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }

    /**
     * Fetches the captcha as raw image bytes and decodes them into imgCode. A plain Observer
     * replaces ApiObserver here, so the dialog is dismissed in onNext or onError rather than
     * onFinish.
     */
    private fun captcha() {
        val phone = edPhone.text.toString()
        if (phone.isEmpty()) {
            toast(this, getString(R.string.txt_hint_phone))
            return
        }

        RetrofitClient.getInstance().create(ApiService::class.java)
            .captcha(edPhone.text.toString().trim())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : Observer<ResponseBody> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: ResponseBody) {
                    var inputStream: InputStream = t.byteStream()
                    // decodeStream returns null for bytes it cannot decode, and
                    // setImageBitmap(null) then clears the captcha image.
                    imgCode.setImageBitmap(BitmapFactory.decodeStream(inputStream))
                    dismissDialog()
                }

                override fun onError(e: Throwable) {
                    dismissDialog()
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Loads the area-code list with the fixed argument "a" and opens a wheel picker whose choice
     * is written into tvArea, which submit() later sends; a null response or list opens nothing.
     */
    private fun statecode() {
        RetrofitClient.getInstance().create(ApiService::class.java)
            .statecode("a")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<StatecodeResponse>(lifecycle) {
                override fun onSuccess(t: StatecodeResponse?) {
                    super.onSuccess(t)
                    t?.getList()?.apply {
                        LoginManager.getInstance().areaDialogWheelView(
                            this@ForgetActivity,
                            this
                        ) { area ->
                            tvArea.text = area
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

    /**
     * Validates phone, captcha text, SMS code, new password and the repeated password in that
     * order, and only then sends the reset request; tvArea is sent without a check.
     */
    private fun submit() {
        val phone = edPhone.text.toString()
        if (phone.isEmpty()) {
            toast(this, getString(R.string.txt_hint_phone))
            return
        }
        val imgCode = edImgCode.text.toString()
        if (imgCode.isEmpty()) {
            toast(this, getString(R.string.txt_hint_img_code))
            return
        }
        val code = edCode.text.toString()
        if (code.isEmpty()) {
            toast(this, getString(R.string.txt_hint_code))
            return
        }
        val pwd = edPwd.text.toString()
        if (pwd.isEmpty()) {
            toast(this, getString(R.string.txt_hint_new_pwd))
            return
        }
        val pwdAgain = edPwdAgain.text.toString()
        if (pwdAgain.isEmpty()) {
            toast(this, getString(R.string.txt_hint_new_again_pwd))
            return
        }
        // The comparison uses untrimmed text, so "abc " and "abc" are rejected here as different.
        if (pwdAgain != pwd) {
            toast(this, getString(R.string.txt_pwd_not_same))
            return
        }
        // The arguments go in the order SMS code, area, phone, new password, each trimmed.
        RetrofitClient.getInstance().create(ApiService::class.java)
            .resetpwd(
                edCode.text.toString().trim(),
                tvArea.text.toString().trim(),
                edPhone.text.toString().trim(),
                edPwd.text.toString().trim()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    toast(
                        this@ForgetActivity,
                        getString(R.string.toast_change_success)
                    )
                    // Closing the screen after the success toast returns the user to the activity
                    // below it.
                    finish()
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

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown that getCode may have started, once the screen is destroyed.
        timeCountPhoneModel?.cancel()
    }
}
