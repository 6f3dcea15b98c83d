/*
 * Fragment that shows the signed-in user's profile and a settings menu. initView attaches one
 * shared click listener to every row and the logout button, and fills the version, language and
 * map labels; initData fills the profile from the Hawk cache and listens on the RxBus so later
 * events can refresh the profile or map labels. onClick either opens another screen or starts the
 * version check or the logout request. Both requests show a loading dialog when they are
 * subscribed and hide it in onFinish. The bus subscription is kept in disposable, added to
 * RxSubscriptions when registered and removed in onDestroy.
 */
package com.lordato.zczl.ui.digitalLabour

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.lordato.zczl.views.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class LabMeFragment : BaseFragment(), View.OnClickListener {
    /**
     * Holds the RxBus subscription made in registerRxBus so that onDestroy can hand the same
     * object to RxSubscriptions.remove.
     */
    private var disposable: Disposable? = null

    /**
     * Every row and the logout button share this fragment as their listener, so onClick must tell
     * them apart by comparing the clicked view.
     */
    override fun initView() {
        requireView().findViewById<ConstraintLayout>(R.id.cltHead).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cltProject).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cltLanguage).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cltMapSwitching).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cltVersionUpdate).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cltPrivacyAgreement).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cltAbout).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cltFeedback).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.btnLogout).setOnClickListener(this)
        // Builds the label from the installed version name, so a version name of "2.3.1" shows as
        // "V2.3.1".
        requireView().findViewById<AppCompatTextView>(R.id.tvVersionUpdate).text =
            "V" + AppUtils.getAppVersionName();


        // Picks the language label from the current locale's language code. For any language not
        // listed, tvLanguage keeps the text it already has in the layout.
        val language = resources.configuration.locale.language
        when (language) {
            "zh", "zh-CN" -> { requireView().findViewById<AppCompatTextView>(R.id.tvLanguage)
                .text = getString(R.string.txt_china)
            }
            "en" -> { requireView().findViewById<AppCompatTextView>(R.id.tvLanguage)
                .text = getString(R.string.txt_english)
            }
            "es" -> { requireView().findViewById<AppCompatTextView>(R.id.tvLanguage)
                .text = getString(R.string.txt_es)
            }
            "fr" -> { requireView().findViewById<AppCompatTextView>(R.id.tvLanguage)
                .text = getString(R.string.txt_french)
            }
            else -> { }
        }
        // Sets the map label here at setup; the RX_SWITCH_MAP bus event sets it again after the
        // user changes the map.
        setMapData()
    }

    override fun initData() {
        // Fills the profile from the cache first, then subscribes to the bus so that later refresh
        // events update the same views.
        setPersonalData()

        registerRxBus()
    }

    private fun setPersonalData() {
        // Reads the user info cached under "hawk_personal_data". The cast is to a nullable type,
        // so a missing entry gives null and the whole block is skipped, leaving the layout's
        // default texts.
        val userinfoResponse = HawkUtils.getInstance()
            .getHawk("hawk_personal_data") as UserinfoResponse?
        if (userinfoResponse != null) {
            requireView().findViewById<AppCompatTextView>(R.id.tvName).text =
                userinfoResponse.truename
            requireView().findViewById<AppCompatTextView>(R.id.tvOrganization).text =
                userinfoResponse.orgtitle
            // With no project title, only tvProjectName gets the placeholder text;
            // tvProjectPosition is not touched in this branch, so it keeps whatever text it
            // already had.
            if (userinfoResponse.projecttitle == null) {
                requireView().findViewById<AppCompatTextView>(R.id.tvProjectName).text =
                    getString(R.string.txt_no_join_project)
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvProjectName).text =
                    userinfoResponse.projecttitle
                requireView().findViewById<AppCompatTextView>(R.id.tvProjectPosition).text =
                    userinfoResponse.roletitle
            }
            //设置头像
            GlideUtils.getInstance().picShow(activity, userinfoResponse.avatar, R.mipmap.icon_my_head_default,R.mipmap.icon_my_head_default,
                requireView().findViewById<CircleImageView>(R.id.imgHead)
            )
        }
    }

    private fun setMapData() {
        // A map type of 0 selects the Gaode label; any other value, such as 1, selects the Google
        // label.
        if (LocalUtils.getMapType() == 0) { //高德地图
            requireView().findViewById<AppCompatTextView>(R.id.tvMapSwitching).text =
                getString(R.string.txt_gaode_map)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvMapSwitching).text =
                getString(R.string.txt_google_map)
        }
    }

    /**
     * Each branch looks up a view again by id and compares it with p0, which matches the same
     * instance that was registered in initView. A null p0 matches no branch, and cltHead's branch
     * does nothing.
     */
    override fun onClick(p0: View?) {
        when(p0){
            requireView().findViewById<ConstraintLayout>(R.id.cltHead) -> {
                //头像区域不做处理
            }
            requireView().findViewById<ConstraintLayout>(R.id.cltProject) -> {
                toActivity(LwChangeProjectActivity::class.java);
            }
            requireView().findViewById<ConstraintLayout>(R.id.cltLanguage) -> {
                toActivity(LwChangeLanguageActivity::class.java);
            }
            requireView().findViewById<ConstraintLayout>(R.id.cltMapSwitching) -> {
                toActivity(ChangeMapActivity::class.java);
            }
            requireView().findViewById<ConstraintLayout>(R.id.cltVersionUpdate) -> {
                update();
            }
            requireView().findViewById<ConstraintLayout>(R.id.cltPrivacyAgreement) -> {
                toActivity(PrivacyAgreementActivity::class.java);
            }
            requireView().findViewById<ConstraintLayout>(R.id.cltAbout) -> {
                toActivity(AboutActivity::class.java);
            }
            requireView().findViewById<ConstraintLayout>(R.id.cltFeedback) -> {
                toActivity(FeedbackActivity::class.java);
            }

            requireView().findViewById<AppCompatButton>(R.id.btnLogout) -> {
                //退出登录
                val builder = AlertDialog.Builder(requireActivity())
                builder.setTitle(getString(R.string.txt_dialog_hint))
                builder.setMessage(getString(R.string.txt_logout1))
                // The confirm action sits on the negative button and cancel on the positive one.
                // Only confirm calls loginout; the cancel listener is empty, so that button just
                // closes the dialog.
                builder.setNegativeButton(getString(R.string.txt_sure)) { dialog, i ->
                    //执行退出登录操作
                    loginout()
                }
                builder.setPositiveButton(getString(R.string.txt_cancel)) { dialog, i -> }
                val dialog = builder.create() //创建对话框
                dialog.show() //显示对话框
            }
        }
    }

    /**
     * 版本更新
     */
    private fun update() {
        // Sends the session id and the platform string "android", makes the request on the io
        // scheduler and delivers the result on the main thread. The loading dialog is shown as
        // soon as the chain is subscribed.
        RetrofitClient.getInstance()
            .create(ApiService::class.java)
            .update(LocalUtils.getSID(), "android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer<Disposable?> { showDialog() })
            .subscribe(object : ApiObserver<UpdateResponse?>(lifecycle) {
                override fun onSuccess(data: UpdateResponse?) {
                    super.onSuccess(data)
                    // A null response does nothing. Otherwise the version and url are copied into
                    // a VersionResponse.Data, which Version_update receives together with the
                    // cltVersionUpdate row as its view.
                    if (data != null) {
                        val version_update = Version_update(requireActivity(), requireView().findViewById<ConstraintLayout>(R.id.cltVersionUpdate))
                        val vsersion = VersionResponse.Data()
                        vsersion.version = data?.version
                        vsersion.url = data?.url
                        version_update.update_Version(vsersion, true)
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // Hides the loading dialog that was opened in doOnSubscribe.
                    dismissDialog()
                }

                override fun onFailed(throwable: Throwable) {
                    super.onFailed(throwable)
                }
            })
    }

    /**
     * 退出登录
     */
    private fun loginout() {
        // Logout is two requests in order. First setJpushId sends null for the session id; only
        // after it emits does concatMap call loginout through the second client with lwSeSID. An
        // error in the first request ends the chain, so the second request is never sent.
        RetrofitClient.getInstance()
            .create(ApiService::class.java)
            .setJpushId(LocalUtils.getSID(), null)
            .concatMap { _ ->
                SecRetrofitClient.getInstance()
                    .create(ApiService::class.java)
                    .loginout(LocalUtils.lwSeSID)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer<Disposable?> { showDialog() })
            .subscribe(object : ApiObserver<Any?>(lifecycle){
                override fun onSuccess(data: Any?) {
                    super.onSuccess(data)
                    // After the logout response arrives, the user is sent to the login screen with
                    // mode 0.
                    LocalUtils.goLogin(requireActivity(), 0)
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissDialog()
                }

                override fun onFailed(throwable: Throwable) {
                    super.onFailed(throwable)
                }
            })
    }

    /**
     * Receives every RxEventEntity on the bus. RX_RENEW_PERSONAL_DATA re-reads the cached profile
     * and RX_SWITCH_MAP refreshes the map label; any other tpye value is ignored.
     */
    fun registerRxBus() {
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)
            ?.subscribe(Consumer { rxBean: RxEventEntity ->
                when (rxBean.tpye) {
                    ConstantOther.RX_RENEW_PERSONAL_DATA -> {
                        //个人信息刷新
                        setPersonalData();
                    }
                    ConstantOther.RX_SWITCH_MAP -> {
                        //地图变更
                        setMapData();
                    }
                }
            })
        // Registers the subscription with RxSubscriptions; the matching removal happens in
        // onDestroy.
        RxSubscriptions.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passes the same disposable stored by registerRxBus so that RxSubscriptions drops this
        // fragment's bus listener.
        RxSubscriptions.remove(disposable)
    }

    /**
     * 下载提示
     */
    protected fun showDownloadDialog(view: View) {
        // Shows the version popup from EasyPopupManager, anchored to the given view, with an empty
        // callback.
        EasyPopupManager.getInstance().versionPop(requireActivity(), view) { }
    }


    override fun getLayoutResId(): Int {
        // This layout must contain every id that the methods above look up with
        // requireView().findViewById.
        return R.layout.fragment_security_me
    }
}
