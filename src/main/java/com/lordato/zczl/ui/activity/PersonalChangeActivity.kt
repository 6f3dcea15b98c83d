/*
 * Lets the user edit either their real name or their ID card number, chosen by the "first_param"
 * extra, with "second_param" filling the text field in advance. Confirming sends a field key
 * ("truename" or "IDNo") and the entered text through ApiService.saveinfo on an IO thread. On
 * success it updates the cached UserinfoResponse under "hawk_personal_data", posts
 * RX_RENEW_PERSONAL_DATA on RxBus, shows a toast and closes. The type field set in initView is
 * read again by the click handler and the success callback.
 */
package com.lordato.zczl.ui.activity

import android.view.View
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.hawk.HawkUtils
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.response.UserinfoResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.views.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_personal_change.*

class PersonalChangeActivity : BaseActivity(), View.OnClickListener {

    // 0 edits the real name, any other value edits the ID card number
    var type: Int = 0
    override fun initImmersionBar() {
        setImmersionBar(R.color.white, true)
    }

    override fun getLayoutResId() = R.layout.activity_personal_change

    override fun initView() {
        cltBg.setBackgroundResource(R.color.white)
        imgBack.setOnClickListener(this)
        tvSure.setOnClickListener(this)
        // A missing extra leaves type at 0, which opens the name editor.
        type = intent.getIntExtra("first_param", 0)
        tv.setText(intent.getStringExtra("second_param"))
        if (type == 0) {
            tv.setHint(getString(R.string.txt_hint_name))
            tvTitle.setText(getString(R.string.txt_name))
        } else {
            tv.setHint(getString(R.string.txt_hint_card_num))
            tvTitle.setText(getString(R.string.txt_card_number))
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            imgBack -> {
                finish()
            }
            tvSure -> {
                // Maps the mode to the server's field key, so type 1 sends "IDNo" with the entered
                // text.
                if (type == 0) {
                    saveinfo("truename")
                } else {
                    saveinfo("IDNo")
                }
            }
        }
    }

    private fun saveinfo(s: String) {
        val txtName = tv.text.toString()
        // Empty input shows the field's own hint text as a toast and sends no request. Text made
        // only of spaces is not empty and is sent.
        if (txtName.isEmpty()) {
            if (type == 0) {
                toast(this,getString(R.string.txt_hint_name))
            } else {
                toast(this,getString(R.string.txt_hint_card_num))
            }
            return
        }
        RetrofitClient.getInstance().create(ApiService::class.java).saveinfo(LocalUtils.getSID(), s, tv.text.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The progress dialog opens when the request is subscribed and is paired with
                // dismissDialog in onFinish.
                showDialog()
            }.subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    // If nothing is cached under this key, the cache update is skipped and only
                    // the refresh event and toast follow. The cast assumes the stored object is a
                    // UserinfoResponse.
                    var userinfoResponse =
                        HawkUtils.getInstance().getHawk("hawk_personal_data")
                    if (userinfoResponse != null) {
                        (userinfoResponse as UserinfoResponse).let {
                            if (type == 0) {
                                // Only the field matching the current mode is overwritten, so the
                                // rest of the cached profile stays as it was.
                                it.truename = tv.text.toString()
                            } else {
                                it.IDNo = tv.text.toString()
                            }
                            // Writing the object back keeps the local cache in step with the saved
                            // value, for screens that read it after the event below.
                            HawkUtils.getInstance().putHawk("hawk_personal_data", it)
                        }
                    }
                    // The safe call means nothing is posted if getDefault returns null.
                    RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_RENEW_PERSONAL_DATA))
                    toast(this@PersonalChangeActivity,getString(R.string.toast_change_success))
                    finish()
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissDialog()
                }

                override fun onFailed(e: Throwable) {
                    // A failure gets no local handling beyond the superclass, and the screen stays
                    // open.
                    super.onFailed(e)
                }
            })
    }

    override fun initData() {
    }
}
