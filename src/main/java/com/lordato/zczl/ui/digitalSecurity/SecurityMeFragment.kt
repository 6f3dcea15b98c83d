/*
 * Builds the "my" screen for the security section. It fills name, organisation, project, avatar,
 * app version, language and map labels from the cached profile, the locale and LocalUtils. Clicks
 * open settings activities, ask the server for an update link, or log out after a confirmation
 * dialog. An RxBus subscription made in initData refreshes the profile or map label when other
 * screens post events. Its Disposable is kept in a field so that onDestroy can remove the same one
 * from RxSubscriptions.
 */
package com.lordato.zczl.ui.digitalSecurity

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.AppUtils
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseFragment
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.bus.RxSubscriptions
import com.lordato.zczl.hawk.HawkUtils
import com.lordato.zczl.manager.EasyPopupManager
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.SecRetrofitClient
import com.lordato.zczl.okhttp.response.UpdateResponse
import com.lordato.zczl.okhttp.response.UserinfoResponse
import com.lordato.zczl.okhttp.response.VersionResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.ui.activity.AboutActivity
import com.lordato.zczl.ui.activity.ChangeMapActivity
import com.lordato.zczl.ui.activity.FeedbackActivity
import com.lordato.zczl.ui.activity.PrivacyAgreementActivity
import com.lordato.zczl.utils.GlideUtils
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.version.Version_update
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_security_me.*

/**
 * Describe：国安-我的
 */
class SecurityMeFragment : BaseFragment(), View.OnClickListener {

    // RxBus
    private var disposable: Disposable? = null

    override fun getLayoutResId(): Int = R.layout.fragment_security_me

    // Wires every clickable row to this fragment so that onClick can tell them apart by comparing
    // the View against each synthetic view reference.
    override fun initView() {
        cltHead.setOnClickListener(this)
        cltProject.setOnClickListener(this)
        cltLanguage.setOnClickListener(this)
        cltMapSwitching.setOnClickListener(this)
        cltVersionUpdate.setOnClickListener(this)
        cltPrivacyAgreement.setOnClickListener(this)
        cltAbout.setOnClickListener(this)
        cltFeedback.setOnClickListener(this)
        btnLogout.setOnClickListener(this)

        // Prefixes the installed version name, so a version name of "1.2.0" is shown as "V1.2.0".
        tvVersionUpdate.text = "V" + AppUtils.getAppVersionName()

        // Only the listed language codes set a label; any other locale leaves tvLanguage with
        // whatever the layout shows.
        when (resources.configuration.locale.language) {
            "zh", "zh-CN" -> {
                tvLanguage.text = getString(R.string.txt_china)
            }
            "en" -> tvLanguage.text = getString(R.string.txt_english)
            "es" -> tvLanguage.text = getString(R.string.txt_es)
            "fr" -> tvLanguage.text = getString(R.string.txt_french)
        }

        setMapData()
    }

    override fun initData() {
        setPersonalData()

        registerRxBus()
    }

    // Reads the profile cached under "hawk_personal_data"; when nothing is cached the views keep
    // their current text and image.
    private fun setPersonalData() {
        // The Kotlin cast throws ClassCastException if a non-null value of another type is stored
        // under this key.
        val data = HawkUtils.getInstance().getHawk("hawk_personal_data") as UserinfoResponse?
        if (data != null) {
            tvName.text = data.truename
            tvOrganization.text = data.orgtitle
            // Without a project, only the placeholder name is shown and tvProjectPosition is
            // cleared.
            if (data.projecttitle == null) {
                tvProjectName.text = getString(R.string.txt_no_join_project)
                tvProjectPosition.text = ""
            } else {
                tvProjectName.text = data.projecttitle
                tvProjectPosition.text = data.roletitle
            }

            // The default head icon is passed as both placeholder and error image, so a missing or
            // failing avatar URL still shows it.
            GlideUtils.getInstance().picShow(getActivity(), data.avatar, R.mipmap.icon_my_head_default, R.mipmap.icon_my_head_default, imgHead)
        }
    }

    /**
     * @Function 设置地图
     */
    private fun setMapData(){
        // Type 0 selects the Gaode label; every other value shows the Google label.
        if(LocalUtils.getMapType() == 0){
            tvMapSwitching.text = getString(R.string.txt_gaode_map)
        }else{
            tvMapSwitching.text = getString(R.string.txt_google_map)
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            cltHead -> {
            }

            cltProject ->
                toActivity(SecChangeProjectActivity::class.java)

            cltLanguage ->
                toActivity(SecChangeLanguageActivity::class.java)

            cltMapSwitching -> {
                toActivity(ChangeMapActivity::class.java)
            }

            // 版本更新
            cltVersionUpdate -> {
                update()
            }

            //隐私合作声明
            cltPrivacyAgreement -> {
                toActivity(PrivacyAgreementActivity::class.java)
            }

            cltAbout ->
                toActivity(AboutActivity::class.java)

            // 意见反馈
            cltFeedback -> {
                toActivity(FeedbackActivity::class.java)
            }

            // 退出登录
            btnLogout -> {
                // The confirm text sits on the negative button, which is the one that calls
                // loginout. The positive button carries the cancel text and does nothing beyond
                // closing the dialog.
                var builder = AlertDialog.Builder(requireActivity())
                builder.setTitle(getString(R.string.txt_dialog_hint))
                builder.setMessage(getString(R.string.txt_logout1))
                builder.setNegativeButton(getString(R.string.txt_sure)) { dialogInterface, i ->
                    loginout()
                }
                builder.setPositiveButton(getString(R.string.txt_cancel)) { dialogInterface, i -> }
                var dialog1 = builder.create()
                dialog1.show()
            }
        }
    }

    /**
     * 获取更新链接
     */
    private fun update() {
        // Sends the session id with the platform string "android". The progress dialog opens on
        // subscription and is closed in onFinish rather than in onSuccess, so it closes whichever
        // way the request ends.
        RetrofitClient.getInstance().create(ApiService::class.java).update(LocalUtils.getSID(), "android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<UpdateResponse>(
                lifecycle
            ) {
                override fun onSuccess(t: UpdateResponse?) {
                    super.onSuccess(t)
                    // A null body is ignored, so no update dialog appears. Otherwise the
                    // response's version and url are copied into a VersionResponse.Data for
                    // Version_update, anchored to the version row.
                    if (t != null) {
                        //显示更新Dialog
                        Version_update(getActivity()!!, cltVersionUpdate).update_Version(
                            VersionResponse.Data().apply {
                                setVersion(t.version)
                                setUrl(t.url)
                            },
                            true
                        )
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

    // Chains two calls. First the push id is cleared through RetrofitClient using the normal SID.
    // concatMap then issues the logout call through SecRetrofitClient with lwSeSID for each item
    // the first call emits. If the first call fails, the logout request is never made and
    // onSuccess does not run.
    private fun loginout() {
        val loginout = RetrofitClient.getInstance().create(ApiService::class.java)
            .setJpushId(LocalUtils.getSID(), null)
            .concatMap {
                SecRetrofitClient.getInstance()
                    .create(ApiService::class.java)
                    .loginout(LocalUtils.lwSeSID)
            }
        loginout.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<Any>(
                lifecycle
            ) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    // Only a successful logout leaves for the login screen. On failure the user
                    // stays here, and onFinish only dismisses the progress dialog.
                    LocalUtils.goLogin(activity!!, 0)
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
     * 注册RxBus
     */
    fun registerRxBus() {
        // The safe calls leave disposable null if RxBus.getDefault() returns null, and that null
        // is what gets passed to RxSubscriptions.add.
        disposable = RxBus.getDefault()
            ?.toObservable(RxEventEntity::class.java)
            ?.subscribe {
                // Event type 1 reloads the cached profile and type 2 refreshes the map label;
                // other types, and any event while there is no view, are ignored.
                view ?: return@subscribe
                when (it.tpye) {
                    ConstantOther.RX_RENEW_PERSONAL_DATA -> {
                        setPersonalData()
                    }
                    ConstantOther.RX_SWITCH_MAP -> {
                        setMapData()
                    }
                }
            }
        RxSubscriptions.add(disposable)
    }

    // Removes the subscription only in onDestroy, not when the view is destroyed. The view check
    // inside the subscriber is what keeps events from reaching released views in between.
    override fun onDestroy() {
        super.onDestroy()
        //解除订阅
        RxSubscriptions.remove(disposable)
    }

    /**
     * 版本更新显示Popup
     */
    protected fun showDownloadDialog(view: View) {
        // Shows the version popup from EasyPopupManager anchored at the given view, passing an
        // empty callback.
        EasyPopupManager.getInstance().versionPop(requireActivity(), view) { }
    }
}
