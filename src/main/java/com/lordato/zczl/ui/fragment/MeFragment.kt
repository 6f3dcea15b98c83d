/*
 * Shows the user's profile screen and routes each settings row to an action. initView wires the
 * clicks and sets the version and map labels. initData fills the profile from Hawk storage and
 * subscribes to the RxBus, so later profile or map events redraw the matching views. The version
 * check and the logout both run as Retrofit calls on the io scheduler and show a dialog on
 * subscribe. Their results are handled on the main thread, and the dialog is dismissed in
 * onFinish. The bus disposable is added to RxSubscriptions at init and removed in onDestroy.
 */
package com.lordato.zczl.ui.fragment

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
import com.lordato.zczl.okhttp.response.UpdateResponse
import com.lordato.zczl.okhttp.response.UserinfoResponse
import com.lordato.zczl.okhttp.response.VersionResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.ui.activity.AboutActivity
import com.lordato.zczl.ui.activity.ChangeLanguageActivity
import com.lordato.zczl.ui.activity.ChangeMapActivity
import com.lordato.zczl.ui.activity.ChangeProjectActivity
import com.lordato.zczl.ui.activity.FeedbackActivity
import com.lordato.zczl.ui.activity.PersonalActivity
import com.lordato.zczl.ui.activity.PrivacyAgreementActivity
import com.lordato.zczl.utils.GlideUtils
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.version.Version_update
import com.lordato.zczl.views.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MeFragment : BaseFragment(), View.OnClickListener {
    /**
     * Holds the RxBus subscription made in registerRxBus, so onDestroy can remove the same
     * instance from RxSubscriptions; it is null until initData runs.
     */
    private var disposable: Disposable? = null
    override fun getLayoutResId(): Int {
        return R.layout.fragment_me
    }

    /**
     * Every row and the logout button share this fragment as their listener, and onClick tells
     * them apart by view. The version label is prefixed with "V", so a version name of 1.2.0 shows
     * as V1.2.0.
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
        requireView().findViewById<AppCompatTextView>(R.id.tvVersionUpdate).text = "V" + AppUtils.getAppVersionName()
        setMapData()
    }

    /**
     * Runs on every resume, so the language label is recomputed each time the fragment returns to
     * the foreground, not only at init. Only the language code of the configuration locale is
     * matched; any other code leaves the label as it was.
     */
    override fun onResume() {
        super.onResume()
        when (resources.configuration.locale.language) {//判断当前APP语言
            "en" ->{
                requireView().findViewById<AppCompatTextView>(R.id.tvLanguage).text =
                    this.getString(R.string.txt_english)
            }
            "fr" ->{
                requireView().findViewById<AppCompatTextView>(R.id.tvLanguage).text =
                    this.getString(R.string.txt_french)
            }
            "es" ->{
                requireView().findViewById<AppCompatTextView>(R.id.tvLanguage).text =
                    this.getString(R.string.txt_es)
            }
            "zh-CN",
            "zh" ->
                requireView().findViewById<AppCompatTextView>(R.id.tvLanguage).text =
                    this.getString(R.string.txt_china)
        }
    }

    override fun initData() {
        setPersonalData()
        registerRxBus()
    }

    /**
     * Reads the cached UserinfoResponse stored under "hawk_personal_data". When nothing is stored,
     * the safe call skips the whole block and the views keep their previous text. This is called
     * again from the bus on RX_RENEW_PERSONAL_DATA.
     */
    private fun setPersonalData() {
        (HawkUtils.getInstance().getHawk("hawk_personal_data") as UserinfoResponse?)?.apply {
            requireView().findViewById<AppCompatTextView>(R.id.tvName).text = truename
            requireView().findViewById<AppCompatTextView>(R.id.tvOrganization).text = orgtitle
            // With no project title, only the project name gets the no-project text;
            // tvProjectPosition is not written in that branch.
            if (projecttitle == null) {
                requireView().findViewById<AppCompatTextView>(R.id.tvProjectName).text =
                    getString(R.string.txt_no_join_project)
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvProjectName).text = projecttitle
                requireView().findViewById<AppCompatTextView>(R.id.tvProjectPosition).text = roletitle
            }
            // Loads the avatar into imgHead, passing the default head icon in both drawable slots.
            GlideUtils.getInstance().picShow(
                activity,
                avatar,
                R.mipmap.icon_my_head_default,
                R.mipmap.icon_my_head_default,
                requireView().findViewById<CircleImageView>(R.id.imgHead)
            )
        }
    }

    /**
     * A map type of 0 shows the Gaode label; any other value, such as 1, shows the Google label.
     * This runs at init and again on RX_SWITCH_MAP.
     */
    private fun setMapData() {
        if (LocalUtils.getMapType() == 0) {
            requireView().findViewById<AppCompatTextView>(R.id.tvMapSwitching).text =
                getString(R.string.txt_gaode_map)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvMapSwitching).text =
                getString(R.string.txt_google_map)
        }
    }

    /**
     * Compares p0 with each looked-up view in order, and the first match wins; a view not listed
     * here does nothing.
     */
    override fun onClick(p0: View?) {
        when (p0) {
            requireView().findViewById<ConstraintLayout>(R.id.cltHead) -> toActivity(PersonalActivity::class.java)
            requireView().findViewById<ConstraintLayout>(R.id.cltProject) -> toActivity(ChangeProjectActivity::class.java)
            requireView().findViewById<ConstraintLayout>(R.id.cltLanguage) -> toActivity(ChangeLanguageActivity::class.java)
            requireView().findViewById<ConstraintLayout>(R.id.cltMapSwitching) -> toActivity(ChangeMapActivity::class.java)
            requireView().findViewById<ConstraintLayout>(R.id.cltVersionUpdate) -> update()
            requireView().findViewById<ConstraintLayout>(R.id.cltPrivacyAgreement) -> toActivity(
                PrivacyAgreementActivity::class.java
            )
            requireView().findViewById<ConstraintLayout>(R.id.cltAbout) -> toActivity(AboutActivity::class.java)
            requireView().findViewById<ConstraintLayout>(R.id.cltFeedback) -> toActivity(FeedbackActivity::class.java)
            // Logout asks for confirmation first. The negative button carries the confirm text and
            // runs loginout, while the positive button carries the cancel text and only closes the
            // dialog.
            requireView().findViewById<AppCompatButton>(R.id.btnLogout) -> {
                val builder = AlertDialog.Builder(requireActivity())
                builder.setTitle(getString(R.string.txt_dialog_hint))
                builder.setMessage(getString(R.string.txt_logout1))
                builder.setNegativeButton(getString(R.string.txt_sure)) { _, _ -> loginout() }
                builder.setPositiveButton(getString(R.string.txt_cancel)) { _, _ -> }
                builder.create().show()
            }
        }
    }

    /**
     * Requests update info for the current session ID with the platform "android". On a non-null
     * response, it copies version and url into a new VersionResponse.Data and hands that to
     * Version_update, anchored on the version row, with true as the second argument.
     */
    private fun update() {
        RetrofitClient.getInstance()
            .create(ApiService::class.java)
            .update(LocalUtils.getSID(), "android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<UpdateResponse>(lifecycle) {
                override fun onSuccess(tData: UpdateResponse?) {
                    super.onSuccess(tData)
                    tData?.let {
                        val versionUpdate = Version_update(
                            requireActivity(),
                            requireView().findViewById<ConstraintLayout>(R.id.cltVersionUpdate)
                        )
                        val data = VersionResponse.Data()
                        data.version = it.version
                        data.url = it.url
                        versionUpdate.update_Version(
                            data,
                            true
                        )
                    }
                }

                // Closes the loading dialog opened in doOnSubscribe.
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
     * Runs two calls in sequence for the same session ID: setJpushId with null, then concatMap
     * starts loginout only once the first call emits. Success of the whole chain calls
     * LocalUtils.goLogin with 0.
     */
    private fun loginout() {
        RetrofitClient.getInstance()
            .create(ApiService::class.java)
            .setJpushId(LocalUtils.getSID(), null)
            .concatMap {
                RetrofitClient.getInstance().create(ApiService::class.java).loginout(LocalUtils.getSID())
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<Any?>(lifecycle) {
                override fun onSuccess(tData: Any?) {
                    super.onSuccess(tData)
                    LocalUtils.goLogin(requireActivity(), 0)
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
     * Receives every RxEventEntity on the default bus and dispatches on tpye; types other than the
     * two listed are ignored. The subscription is registered with RxSubscriptions so it can be
     * removed later.
     */
    fun registerRxBus() {
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)?.subscribe(object :
            Consumer<RxEventEntity> {
            override fun accept(t: RxEventEntity) {
                when (t.tpye) {
                    ConstantOther.RX_RENEW_PERSONAL_DATA -> setPersonalData()
                    ConstantOther.RX_SWITCH_MAP -> setMapData()
                }
            }
        })
        RxSubscriptions.add(disposable)
    }

    /**
     * Pairs with the add in registerRxBus, so the bus stops calling back into this fragment after
     * it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxSubscriptions.remove(disposable)
    }

    protected fun showDownloadDialog(view: View) {
        EasyPopupManager.getInstance().versionPop(requireActivity(), view) {
        }
    }
}
