/*
 * Runs the login screen. It signs in either with a phone and password, or with a phone, an area
 * code and an SMS code that is requested after an image captcha. The isPwdLogin flag picks the
 * mode: tvOtherLogin flips it and swaps the visible inputs, and login() checks the fields for the
 * current mode before calling loginPwd or loginCode. Every request runs on the io scheduler,
 * returns on the main thread and shows a loading dialog while it is in flight. A successful login
 * stores sid and userkey in SPUtils, adds the phone to a history that feeds the drop-down built in
 * initView, and opens MainNewActivity.
 */
package com.lordato.zczl.ui.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.bean.LanguageBean
import com.lordato.zczl.manager.LoginManager
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.response.LoginResponse
import com.lordato.zczl.okhttp.response.StatecodeResponse
import com.lordato.zczl.pickerview.TypeBean
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.StatusBarUtils
import com.lordato.zczl.utils.TimeCountModel
import com.lordato.zczl.views.popupwindow.PhoneListPopupWindow
import com.lordato.zczl.views.toast
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login.*
import okhttp3.ResponseBody
import java.io.InputStream
import java.util.Locale

class LoginActivity : BaseActivity(), View.OnClickListener {
    /**
     * Countdown for the SMS button, created in initData with 60000 ms total and 1000 ms steps,
     * started only after sms() succeeds and cancelled in onDestroy.
     */
    private var timeCountPhoneModel: TimeCountModel? = null
    /**
     * Working copy of the saved phone history, filled only by savePhoneList.
     */
    private var phoneList: ArrayList<String>? = null
    /**
     * Stays null unless the saved history parses to a non-empty list, so a click on imgMorePhone
     * then does nothing.
     */
    private var phoneListPopupWindow: PhoneListPopupWindow? = null

    // 是否是密码登录
    private var isPwdLogin = true

    // 手机号输入框是否有焦点
    private var edPhoneFocus = true

    override fun getLayoutResId(): Int {
        return R.layout.activity_login
    }

    /**
     * isShowBar is set before super.onCreate so the value is already in place while the base class
     * runs its own creation steps.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        isShowBar = false
        super.onCreate(savedInstanceState)
        StatusBarUtils.with(this).init()
    }

    /**
     * Has no body, so nothing runs here for this screen and the status bar is set only through
     * StatusBarUtils in onCreate.
     */
    override fun initImmersionBar() {
    }

    // Remembers "phone-" entries, newest first; the password is not kept
    private fun savePhoneList() {
        // Example: "138 " is stored as "138-". The first save gives ["138-"], saving "139" next
        // gives ["139-","138-"], and saving "138" again changes nothing, because a known entry is
        // not moved to the front.
        val phone = edPhone.text.toString().trim() + "-";
        val phoneListStr = SPUtils.getInstance("phone_sp_name").getString("phone");
        if (TextUtils.isEmpty(phoneListStr)) {
            phoneList = arrayListOf<String>()
            phoneList?.add(phone)
            SPUtils.getInstance("phone_sp_name").put("phone", GsonUtils.toJson(phoneList));
        } else {
            phoneList = GsonUtils.fromJson(phoneListStr, GsonUtils.getListType(String::class.java))
            // If the stored JSON parses to null, nothing is written and the history stays as it
            // was.
            if (phoneList != null) {
                if (!phoneList!!.contains(phone)) {
                    phoneList?.add(0, phone)
                    SPUtils.getInstance("phone_sp_name").put("phone", GsonUtils.toJson(phoneList));
                }
            }
        }
    }

    /**
     * Runs once from initView, so phones saved later in the same session show up only the next
     * time the screen is created.
     */
    private fun setPhoneListView() {
        val phoneListStr = SPUtils.getInstance("phone_sp_name").getString("phone");
        if (TextUtils.isEmpty(phoneListStr)) {
            imgMorePhone.visibility = View.GONE
        } else {
            imgMorePhone.visibility = View.VISIBLE
            phoneListStr?.let {
                val phoneList: List<String> = GsonUtils.fromJson(it, GsonUtils.getListType(String::class.java))
                if (phoneList.isNotEmpty()) {
                    phoneListPopupWindow =
                        PhoneListPopupWindow(
                            this,
                            phoneList,
                            object : PhoneListPopupWindow.OnItemClickCallBack {
                                // The popup hands back a phone and a password for the chosen
                                // entry, and both fields are overwritten with them.
                                override fun callBack(phone: String?, pwd: String) {
                                    edPhone.setText(phone)
                                    edPwd.setText(pwd)
                                }
                            },
                    object : PhoneListPopupWindow.OnClearCallBack {
                        // After the popup clears the history, the arrow is hidden and both inputs
                        // are emptied.
                        override fun callBack() {
                            imgMorePhone.visibility = View.GONE
                            edPhone.setText("")
                            edPwd.setText("")
                        }
                    })
                }
            }
        }
        imgMorePhone.setOnClickListener {
            phoneListPopupWindow?.showAsDropDown(edPhone)
        }
    }

    override fun initView() {
        setPhoneListView()
        tvLanguage.setOnClickListener(this)
        tvArea.setOnClickListener(this)
        imgDown.setOnClickListener(this)
        imgDelete.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        tvOtherLogin.setOnClickListener(this)
        tvForgetPwd.setOnClickListener(this)
        imgCode.setOnClickListener(this)
        tvSendCode.setOnClickListener(this)
        LoginManager.getInstance().privacy(this, tvProtocol)
        edPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // The clear icon follows the phone text: it shows for one or more characters and hides
            // when the field is empty.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (s.length > 0) {
                        imgDelete.visibility = View.VISIBLE
                    } else {
                        imgDelete.visibility = View.GONE
                    }
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        cbVisibility.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                edPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                edPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        // In code mode, leaving the phone field fetches a new captcha image for the number just
        // typed.
        edPhone.setOnFocusChangeListener { v, hasFocus ->
            edPhoneFocus = hasFocus
            // 处理失去焦点的事件
            if (!hasFocus) {
                if (!isPwdLogin)
                    captcha()
            }
        }
    }

    override fun initData() {
        timeCountPhoneModel = TimeCountModel(this, tvSendCode, 60000, 1000)
        // Only the language part of the locale is compared. Any language not listed keeps the
        // label and logo from the layout.
        val language = resources.configuration.locale.language
        when (language) {
            "zh" -> {
                tvLanguage.text = getString(R.string.txt_china1)
                imgLogo.setBackgroundResource(R.mipmap.icon_logo01)
            }
            "zh-CN" -> {
                tvLanguage.text = getString(R.string.txt_china1)
                imgLogo.setBackgroundResource(R.mipmap.icon_logo01)
            }
            "en" -> {
                tvLanguage.text = getString(R.string.txt_english1)
                imgLogo.setBackgroundResource(R.mipmap.icon_logo02)
            }
            "fr" -> {
                tvLanguage.text = getString(R.string.txt_french1)
                imgLogo.setBackgroundResource(R.mipmap.icon_logo02)
            }
            "es" -> {
                tvLanguage.text = getString(R.string.txt_es_name)
                imgLogo.setBackgroundResource(R.mipmap.icon_logo02)
            }
        }
    }

    override fun onClick(v: View?) {
        // Matches the clicked view against each bound widget in turn. tvArea and imgDown share the
        // area-code branch.
        when (v) {
            tvLanguage -> {
                val mListLanguage: MutableList<TypeBean> = ArrayList()
                mListLanguage.add(TypeBean(0, getString(R.string.txt_english)))
                mListLanguage.add(TypeBean(1, getString(R.string.txt_china)))
                mListLanguage.add(TypeBean(2, getString(R.string.txt_french)))
                mListLanguage.add(TypeBean(3, getString(R.string.txt_es)))
                // The picker returns a list position, and the when below maps positions 0 to 3 to
                // the same order used to build mListLanguage.
                LoginManager.getInstance().bottomDialogWheelView(
                    this,
                    getString(R.string.txt_change_language),
                    1,
                    mListLanguage
                ) { position ->
                    val languageBean = when (position) {
                        0 -> {
                            LanguageBean("en", Locale.ENGLISH)
                        }
                        1 -> {
                            LanguageBean("zh", Locale.SIMPLIFIED_CHINESE)
                        }
                        2 -> {
                            LanguageBean("fr", Locale.FRENCH)
                        }
                        3 -> {
                            LanguageBean("es", Locale.forLanguageTag("es"))
                        }
                        else -> {
                            LanguageBean("zh", Locale.SIMPLIFIED_CHINESE)
                        }
                    }
                    LocalUtils.toSetLanguage(languageBean, 0)
                }
            }
            tvArea, imgDown -> {
                statecode()
            }
            imgDelete -> {
                edPhone.setText(null)
            }
            btnLogin -> {
                login()
            }
            tvSendCode -> {
                getCode()
            }
            imgCode -> {
                // When the phone field has focus, moving focus to edImgCode makes the phone field
                // lose it, and its focus listener then calls captcha() in code mode. Otherwise the
                // captcha is requested directly.
                if (edPhoneFocus) {
                    edImgCode.requestFocus()
                } else {
                    captcha()
                }
            }
            // The branch tested is the mode being left, because isPwdLogin flips only after the
            // views are swapped. For example, starting in password mode hides edPwd and shows the
            // code inputs, and then sets isPwdLogin to false.
            tvOtherLogin -> {
                if (isPwdLogin) {
                    edPwd.visibility = View.GONE
                    cbVisibility.visibility = View.GONE
                    cltImgCode.visibility = View.VISIBLE
                    tvOtherLogin.text = getString(R.string.txt_pwd_register)
                    imgPwd.setBackgroundResource(R.mipmap.icon_message)
                    edPwd.visibility = View.GONE
                    edCode.visibility = View.VISIBLE
                    tvSendCode.visibility = View.VISIBLE
                    cbVisibility.visibility = View.GONE
                } else {
                    edPwd.visibility = View.VISIBLE
                    cbVisibility.visibility = View.VISIBLE
                    cltImgCode.visibility = View.GONE
                    tvOtherLogin.text = getString(R.string.txt_code_register)
                    imgPwd.setBackgroundResource(R.mipmap.icon_password)
                    edPwd.visibility = View.VISIBLE
                    edCode.visibility = View.GONE
                    tvSendCode.visibility = View.GONE
                    cbVisibility.visibility = View.VISIBLE
                }
                isPwdLogin = !isPwdLogin
            }
            tvForgetPwd -> {
                toActivity(ForgetActivity::class.java)
            }
        }
    }
    /**
     * Requests the area-code list. The string chosen in the wheel dialog goes into tvArea, which
     * loginCode sends with the SMS code.
     */
    private fun statecode() {
        RetrofitClient.getInstance().create(ApiService::class.java).statecode("a")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<StatecodeResponse>(lifecycle) {
                override fun onSuccess(t: StatecodeResponse?) {
                    super.onSuccess(t)
                    t?.let {
                        // With a null list no dialog opens, and tvArea keeps its current text.
                        if (it.getList() != null) {
                            LoginManager.getInstance().areaDialogWheelView(
                                this@LoginActivity, it.getList()
                            ) { s ->
                                tvArea.text = s
                            }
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
     * Asks the server to text a login code. It needs the phone and the captcha answer from
     * edImgCode, and both are trimmed before sending.
     */
    private fun getCode() {
        val phone = edPhone.text.toString()
        if (phone.isEmpty()) {
            toast(this@LoginActivity, getString(R.string.txt_hint_phone))
            return
        } else {
            val imgCode = edImgCode.text.toString()
            if (imgCode.isEmpty()) {
                toast(this@LoginActivity, getString(R.string.txt_hint_img_code))
                return
            }
        }
        RetrofitClient.getInstance().create(ApiService::class.java).sms("login",edPhone.text.toString().trim(),edImgCode.text.toString().trim())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    // The countdown starts only on success, so a failed request leaves tvSendCode
                    // available for another try.
                    timeCountPhoneModel?.start()
                    toast(this@LoginActivity, getString(R.string.toast_send_success))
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
     * Loads the captcha image as a raw response body through a plain Observer, so the loading
     * dialog is closed by hand in both onNext and onError.
     */
    private fun captcha() {
        val phone = edPhone.text.toString()
        if (phone.isEmpty()) {
            toast(this@LoginActivity, getString(R.string.txt_hint_phone))
            return
        }
        RetrofitClient.getInstance().create(ApiService::class.java).captcha(edPhone.text.toString().trim())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : Observer<ResponseBody> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: ResponseBody) {
                    val inputStream: InputStream = t.byteStream()
                    // If the bytes do not decode, decodeStream gives null and the ImageView ends
                    // up with no image.
                    imgCode.setImageBitmap(BitmapFactory.decodeStream(inputStream))
                    dismissDialog()
                }

                override fun onError(e: Throwable) {
                    dismissDialog()
                }

                override fun onComplete() {}
            })
    }
    /**
     * Validation order: the phone is checked first, then either the password or the captcha answer
     * followed by the SMS code. The first empty field shows its hint and stops the login.
     */
    private fun login() {
        val phone = edPhone.text.toString()
        if (phone.isEmpty()) {
            toast(this@LoginActivity, getString(R.string.txt_hint_phone))
            return
        } else {
            if (isPwdLogin) {
                // 密码登录
                val pwd = edPwd.text.toString()
                if (pwd.isEmpty()) {
                    toast(this@LoginActivity, getString(R.string.txt_hint_pwd))
                    return
                }

            } else {
                val imgCode = edImgCode.text.toString()
                if (imgCode.isEmpty()) {
                    toast(this@LoginActivity, getString(R.string.txt_hint_img_code))
                    return
                } else {
                    val code = edCode.text.toString()
                    if (code.isEmpty()) {
                        toast(this@LoginActivity, getString(R.string.txt_hint_code))
                        return
                    }
                }
            }
        }
        // The agreement box cb must be ticked before any request is made. The button is then
        // disabled, and it comes back either when the request finishes or when the 10-second timer
        // ends, whichever happens first.
        if (cb.isChecked) {
            if (isPwdLogin) {
                loginPwd()
            } else {
                loginCode()
            }
            mCountDownTimer.start()
            btnLogin.isEnabled = false
        } else {
            toast(this@LoginActivity, getString(R.string.txt_login_check_agreement))
        }
    }

    // Re-enables the login button after 10 seconds
    private val mCountDownTimer =
        object : CountDownTimer(10000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                btnLogin.isEnabled = true
            }
        }

    /**
     * Sends the trimmed phone, the tvArea text and the SMS code. The captcha answer was only
     * checked in login() and is not part of this request.
     */
    private fun loginCode() {
        RetrofitClient.getInstance().create(ApiService::class.java).smslogin(edPhone.text.toString().trim(),tvArea.text.toString().trim(),edCode.text.toString().trim())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<LoginResponse>(lifecycle) {
                override fun onSuccess(t: LoginResponse?) {
                    super.onSuccess(t)
                    // A null body leaves the user on this screen, with the button re-enabled in
                    // onFinish.
                    t?.let {
                        // sid and userkey go to the default SPUtils store, while the phone history
                        // stays in the separate phone_sp_name store.
                        SPUtils.getInstance().put("key_sid",it.sid)
                        SPUtils.getInstance().put("key_userkey",it.userkey)
                        savePhoneList()
                        toActivity(MainNewActivity::class.java)
                        // finish() removes this screen after MainNewActivity is launched, so going
                        // back does not return to the login form.
                        finish()
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissDialog()
                    btnLogin.isEnabled = true
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }
    private fun loginPwd() {
        // The password is trimmed before sending, so leading or trailing spaces typed in edPwd are
        // not part of the credential.
        RetrofitClient.getInstance().create(ApiService::class.java).login(edPhone.text.toString().trim(),edPwd.text.toString().trim())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<LoginResponse>(lifecycle) {
                override fun onSuccess(t: LoginResponse?) {
                    super.onSuccess(t)
                    t?.let {
                        SPUtils.getInstance().put("key_sid",it.sid)
                        SPUtils.getInstance().put("key_userkey",it.userkey)
                        savePhoneList()
                        toActivity(MainNewActivity::class.java)
                        finish()
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissDialog()
                    btnLogin.isEnabled = true
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }

    /**
     * Both timers are cancelled so neither one ticks or finishes against the views of a destroyed
     * screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        timeCountPhoneModel?.cancel()
        mCountDownTimer.cancel()
    }
}
