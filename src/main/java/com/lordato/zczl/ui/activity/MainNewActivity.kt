/*
 * Builds and runs the app's home screen: a picture banner, a three-column grid of eight work
 * tiles, and a paged news list. Tapping a tile opens a native screen, a web page, or a login step.
 * initData starts the startup network calls. User info comes back from two chained calls and is
 * written to SPUtils and Hawk. An RxBus event posted after the user-info fetch makes the avatar
 * reload. Token logins for the labour and security screens run only while the stored sid is empty.
 * The back key has to be pressed twice to exit.
 */
package com.lordato.zczl.ui.activity

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.huangl.permission.Permission
import com.android.huangl.permission.PermissionResult
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.cjj.MaterialRefreshLayout
import com.cjj.MaterialRefreshListener
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.util.BannerUtils
import com.lordato.zczl.MainActivity
import com.lordato.zczl.R
import com.lordato.zczl.adapter.ImageAdapter
import com.lordato.zczl.adapter.NewsAdapter
import com.lordato.zczl.adapter.WorkAdapter
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.bus.RxSubscriptions
import com.lordato.zczl.hawk.HawkUtils
import com.lordato.zczl.manager.AppManager
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.LwRetrofitClient
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.SecRetrofitClient
import com.lordato.zczl.okhttp.UrlRequest
import com.lordato.zczl.okhttp.response.LoginByTokenResponse
import com.lordato.zczl.okhttp.response.NewsListResponse
import com.lordato.zczl.okhttp.response.UpdateResponse
import com.lordato.zczl.okhttp.response.UserinfoResponse
import com.lordato.zczl.okhttp.response.VersionResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.ui.digitalLabour.LabMainActivity
import com.lordato.zczl.ui.digitalSecurity.SecurityMainActivity
import com.lordato.zczl.ui.digitalStirring.StirMainActivity
import com.lordato.zczl.utils.GlideUtils
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.version.Version_update
import com.lordato.zczl.views.recyclerview.RecycleViewDivider
import com.lordato.zczl.views.recyclerview.RecycleViewReportDivider
import com.lordato.zczl.views.toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_main_new.*

class MainNewActivity : BaseActivity(), View.OnClickListener {

    // Holds the RxBus subscription from registerRxBus so that onDestroy can remove the same object
    // from RxSubscriptions.
    private var disposable: Disposable? = null

    // Tile labels for the work grid; an item's index in this list is the position that the click
    // handler's when block switches on.
    private val mListContent = ArrayList<String>()
    private var contentAdapter: WorkAdapter? = null

    // Backing list for newsAdapter, cleared and refilled by newsIndex; the adapter is given this
    // same list, so each change needs a notifyDataSetChanged.
    private val newsList = ArrayList<NewsListResponse.Data>()
    private var newsAdapter: NewsAdapter? = null
    // Next news page to request, starting at 1; it only moves forward after a response with
    // non-null data.
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so that the value is already set while the base class's
        // onCreate runs.
        isShowBar = false
        super.onCreate(savedInstanceState)
    }

    override fun initImmersionBar() {
        setImmersionBar(R.color.c_D6000F, true)
    }

    override fun initView() {
        imgHead.setOnClickListener(this)
        ImgScan.setOnClickListener(this)
        //轮播图
        val list = ArrayList<Int>()
        // Six local drawable ids feed the banner through ImageAdapter, so the banner needs no
        // network.
        list.add(R.mipmap.icon_stir_banner1)
        list.add(R.mipmap.icon_stir_banner2)
        list.add(R.mipmap.icon_stir_banner3)
        list.add(R.mipmap.icon_stir_banner4)
        list.add(R.mipmap.icon_stir_banner5)
        list.add(R.mipmap.icon_stir_banner6)
        val indicator = CircleIndicator(this)
        (imgBanner as Banner<Int, ImageAdapter>).addBannerLifecycleObserver(this)
            .setBannerRound(20f)
            .setIndicator(indicator)
            .setAdapter(
                ImageAdapter(
                    list
                )
            )
        // The indicator config is changed after setIndicator, on the same CircleIndicator instance
        // the banner holds.
        indicator.indicatorConfig.normalColor = Color.parseColor("#88ffffff")
        indicator.indicatorConfig.selectedColor = Color.parseColor("#FF9000")
        indicator.indicatorConfig.normalWidth = BannerUtils.dp2px(7f)
        //工作列表
        mListContent.add(resources.getString(R.string.txt_work_1))
        mListContent.add(resources.getString(R.string.txt_work_2))
        mListContent.add(resources.getString(R.string.txt_work_3))
        mListContent.add(resources.getString(R.string.txt_work_4))
        mListContent.add(resources.getString(R.string.txt_work_5))
        mListContent.add(resources.getString(R.string.txt_work_8))
        mListContent.add(resources.getString(R.string.txt_work_9))
        mListContent.add(resources.getString(R.string.txt_work_6))
        // Tiles are added in the order 1, 2, 3, 4, 5, 8, 9, 6, and the when branches below depend
        // on that order. For example, index 5 holds txt_work_8 and opens digitQuality, so adding
        // or reordering entries changes which screen a tile opens.
        rlvContent.layoutManager = GridLayoutManager(this, 3)
        // The last argument, 3, matches the GridLayoutManager span count.
        rlvContent.addItemDecoration(RecycleViewReportDivider(SizeUtils.dp2px(4f), SizeUtils.dp2px(10f), 3))
        contentAdapter = WorkAdapter(this, mListContent, R.layout.item_work)
        contentAdapter!!.setOnItemClickListener { _, _, position->
            when (position) {
                //转杯焦点
                0 -> {
                    toActivity(MainActivity::class.java)
                }
                //劳务实名制
                1 -> {
                    // Both this branch and case 6 test the same lwSeSID. Both login methods write
                    // that same value, so a sid from either login lets the other tile open
                    // directly without a new token request.
                    if (TextUtils.isEmpty(LocalUtils.lwSeSID)) {
                        lwLoginByToken()
                    } else {
                        toActivity(LabMainActivity::class.java)
                    }
                }
                //智能搅拌
                2 -> {
                    toActivity(StirMainActivity::class.java)
                }
                //项目业务
                3 -> {
                    val intent = Intent(this@MainNewActivity, WebViewActivity::class.java)
                    // The page name is appended directly to UrlRequest.getWebUrl(), and no separator is
                    // added here.
                    intent.putExtra("url", UrlRequest.getWebUrl()+"projectBusiness")
                    startActivity(intent)
                }
                //进度管理
                4 -> {
                    val intent = Intent(this@MainNewActivity, WebViewActivity::class.java)
                    intent.putExtra("url", UrlRequest.getWebUrl()+"scheduleManagement")
                    startActivity(intent)
                }
                //数字质量
                5 -> {
                    val intent = Intent(this@MainNewActivity, WebViewActivity::class.java)
                    intent.putExtra("url", UrlRequest.getWebUrl()+"digitQuality")
                    startActivity(intent)
                }
                //数字安全
                6 -> {
                    // On an empty sid this runs the security-service token login, which opens
                    // SecurityMainActivity only when the response is non-null.
                    if (TextUtils.isEmpty(LocalUtils.lwSeSID)) {
                        secLoginByToken()
                    } else {
                        toActivity(SecurityMainActivity::class.java)
                    }
                }
                //样板工程
                7 -> {
                    val intent = Intent(this@MainNewActivity, WebViewActivity::class.java)
                    intent.putExtra("url", UrlRequest.getWebUrl()+"homeCraft")
                    startActivity(intent)
                }
            }
        }
        rlvContent.adapter = contentAdapter
        //资讯
        rlvNews.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter and click handler share newsList, so position indexes straight into the
        // current list contents.
        newsAdapter = NewsAdapter(this, newsList, R.layout.item_work_news)
        newsAdapter!!.setOnItemClickListener{_, _, position->
            val intent = Intent(this, NewsActivity::class.java)
            // Only the item's id is passed on, under the "first_param" extra.
            intent.putExtra("first_param", newsList[position].id)
            startActivity(intent)
        }
        rlvNews.addItemDecoration(RecycleViewDivider(this, RecyclerView.VERTICAL, SizeUtils.dp2px(10f), resources.getColor(R.color.c_F6F6F6)))
        rlvNews.adapter = newsAdapter

        // A pull-to-refresh resets page to 1, so the next success clears the list. Load-more keeps
        // the current page and appends.
        refresh.setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                page = 1
                newsIndex()
            }

            override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
                newsIndex()
            }
        })

    }

    //劳务获取登录用户key
    private fun lwLoginByToken() {
        // Exchanges the stored inner login token, written by userinfo(), for a sid and user key
        // from the labour service. If the token has not been fetched yet, this sends whatever
        // LocalUtils returns.
        LwRetrofitClient.getInstance().create(ApiService::class.java)
                .loginByToken(LocalUtils.getInnerLoginToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                }
                .subscribe(object : ApiObserver<LoginByTokenResponse>(lifecycle) {
                    override fun onSuccess(t: LoginByTokenResponse?) {
                        super.onSuccess(t)
                        if (t != null) {
                            // These values are saved before navigation so that later tile taps
                            // pass the isEmpty check and skip this request.
                            LocalUtils.setLwSeSID(t.sid)
                            LocalUtils.setLwSeUserKey(t.userkey)
                            toActivity(LabMainActivity::class.java)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                    }

                    override fun onFailed(e: Throwable) {
                        super.onFailed(e)
                    }
                })
    }
    // 数字安全
    private fun secLoginByToken() {
        // Same flow as lwLoginByToken but through SecRetrofitClient; the result is stored in the
        // same sid and user-key fields.
        SecRetrofitClient.getInstance().create(ApiService::class.java)
                .loginByToken(LocalUtils.getInnerLoginToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                }
                .subscribe(object : ApiObserver<LoginByTokenResponse>(lifecycle) {
                    override fun onSuccess(t: LoginByTokenResponse?) {
                        super.onSuccess(t)
                        if (t != null) {
                            LocalUtils.setLwSeSID(t.sid)
                            LocalUtils.setLwSeUserKey(t.userkey)
                            toActivity(SecurityMainActivity::class.java)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                    }

                    override fun onFailed(e: Throwable) {
                        super.onFailed(e)
                    }
                })
    }

    override fun initData() {
        // Subscribed first so that the RX_RENEW_PERSONAL_DATA event posted by userinfo() is
        // received by this screen.
        registerRxBus()

        setJPushId()
        // Shows the avatar from Hawk data cached earlier, before either user-info request returns.
        changeHead()
        // userinfo() and setJPushId() both fetch user info and both write the same SPUtils keys
        // and Hawk entry, so whichever response arrives last sets the stored values.
        userinfo()
        newsIndex()
        update()
    }

    private fun setJPushId() {
        // The jpush id is sent as an empty string. concatMap subscribes to the userinfo request
        // only after the setJpushId observable emits, and only the UserinfoResponse reaches the
        // observer.
        RetrofitClient.getInstance().create(ApiService::class.java)
            .setJpushId(LocalUtils.getSID(), "")
            .concatMap {
                RetrofitClient.getInstance().create(ApiService::class.java)
                    .userinfo(LocalUtils.getSID())
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
            .subscribe(object : ApiObserver<UserinfoResponse>(lifecycle) {
                override fun onSuccess(t: UserinfoResponse?) {
                    super.onSuccess(t)
                    if (t != null) {
                        SPUtils.getInstance().put("key_project_id", t.projectid)
                        SPUtils.getInstance().put("key_project_name", t.projecttitle)
                        SPUtils.getInstance().put("key_user_type", t.usertype)
                        SPUtils.getInstance().put("key_manager", t.manage)
                        // Only this path writes key_is_login; it does not store innerlogintoken or
                        // post the refresh event.
                        SPUtils.getInstance().put("key_is_login", "123")
                        HawkUtils.getInstance().putHawk("hawk_personal_data", t)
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

    private fun newsIndex() {
        // Requests pages of 10 items for the current page. Example: the first load asks for page
        // 1, clears the list, adds 10 items and sets page to 2; the next load-more asks for page 2
        // and appends.
        RetrofitClient.getInstance().create(ApiService::class.java)
            .newsIndex(LocalUtils.getSID(), null, page, 10)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
            }
            .subscribe(object : ApiObserver<NewsListResponse>(lifecycle) {
                override fun onSuccess(t: NewsListResponse?) {
                    super.onSuccess(t)
                    if (t != null) {
                        val data = t.data
                        if (data != null) {
                            // The clear happens here rather than when the refresh starts, so old
                            // items stay visible until new data arrives. A failed refresh leaves
                            // both the list and page unchanged.
                            if (page == 1) newsList.clear()
                            page ++
                            newsList.addAll(data)
                            newsAdapter?.notifyDataSetChanged()
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // Both finish calls run in onFinish, whatever the outcome, so the refresh and
                    // load-more spinners stop after either kind of request.
                    refresh.finishRefresh()
                    refresh.finishRefreshLoadMore()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }

    private fun changeHead() {
        // Hawk returns an untyped value, cast to the UserinfoResponse stored by userinfo() and
        // setJPushId(). A null value leaves imgHead unchanged.
        var t = HawkUtils.getInstance().getHawk("hawk_personal_data")
        if (t != null  ) {
            t = t as UserinfoResponse
            GlideUtils.getInstance().picShow(this@MainNewActivity, t.avatar, R.mipmap.icon_my_head_default, R.mipmap.icon_my_head_default, imgHead)
        }
    }

    //注册事件
    @SuppressLint("CheckResult")
    fun registerRxBus() {
        // Both calls are null-safe, so disposable can stay null when RxBus.getDefault() returns
        // null. Only events whose tpye equals RX_RENEW_PERSONAL_DATA trigger the avatar reload.
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)?.subscribe(
            {
                if (it.tpye == ConstantOther.RX_RENEW_PERSONAL_DATA) {
                    changeHead()
                }
            })
        //将订阅者加入管理站
        RxSubscriptions.add(disposable)
    }



    override fun onDestroy() {
        // The subscription is removed after super.onDestroy, so events can still reach changeHead
        // until this line runs.
        super.onDestroy()
        //将订阅者从管理站移除
        RxSubscriptions.remove(disposable)
    }

    private fun userinfo() {
        RetrofitClient.getInstance().create(ApiService::class.java)
                .userinfo(LocalUtils.getSID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    showDialog()
                }
                .subscribe(object : ApiObserver<UserinfoResponse>(lifecycle) {
                    override fun onSuccess(t: UserinfoResponse?) {
                        super.onSuccess(t)
                        if (t != null) {
                            SPUtils.getInstance().put("key_project_id", t.projectid)
                            SPUtils.getInstance().put("key_project_name", t.projecttitle)
                            SPUtils.getInstance().put("key_user_type", t.usertype)
                            SPUtils.getInstance().put("key_manager", t.manage)
                            // Stores the inner login token that lwLoginByToken and secLoginByToken
                            // later send.
                            LocalUtils.setInnerLoginToken(t.innerlogintoken)
                            HawkUtils.getInstance().putHawk("hawk_personal_data", t)
                            // Posted after the Hawk write, so changeHead, reached through
                            // registerRxBus, reads the new avatar.
                            RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_RENEW_PERSONAL_DATA))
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

    // Asks the server for the latest Android version and passes the result to Version_update.
    private fun update() {
        RetrofitClient.getInstance().create(ApiService::class.java)
                .update(LocalUtils.getSID(), "android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    showDialog()
                }
                .subscribe(object : ApiObserver<UpdateResponse>(lifecycle) {
                    override fun onSuccess(t: UpdateResponse?) {
                        super.onSuccess(t)
                        if (t != null) {
                            // UpdateResponse is copied into a VersionResponse.Data because
                            // update_Version takes that type; only version and url are carried
                            // over.
                            val version = Version_update(this@MainNewActivity, imgHead)
                            val data = VersionResponse.Data()
                            data.version = t.version
                            data.url = t.url
                            version.update_Version(data, false)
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


    // Time of the last back press that showed the exit toast, in milliseconds; 0 until the first
    // press.
    private var exitTime: Long = 0

    //点击两次退出应用
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Because exitTime starts at 0, the first press always shows the toast. Example: a
            // press at t stores t; a second press at t+1500 exits, while one at t+2500 shows the
            // toast again and restarts the window.
            if (System.currentTimeMillis() - exitTime > 2000) {
                this@MainNewActivity.toast(getString(R.string.toast_again_logout))
                exitTime = System.currentTimeMillis()
            } else {
                AppManager.instance.finishAllActivity()
            }
            // Returning true for every back press means the default back handling, which would
            // finish this activity, never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main_new
    }

    override fun onClick(v: View?) {
        when (v) {
            imgHead -> {
                val intent = Intent(this, MainActivity::class.java)
                // Opens MainActivity with 4 under "first_param"; the imgHead click has no other
                // effect.
                intent.putExtra("first_param", 4)
                startActivity(intent)
            }
            ImgScan -> {
                // The dialog asks before requesting storage and camera permissions with request
                // code 100. The confirm label is set on the negative button slot and the cancel
                // label on the positive slot.
                val dialog = AlertDialog.Builder(this)
                dialog.setTitle(getString(R.string.txt_dialog_hint))
                dialog.setMessage(getString(R.string.select_photo_text))
                dialog.setNegativeButton(getString(R.string.txt_sure)) { _, _ ->
                    Permission.with(this)
                        .addRequestCode(100)
                        .addPermissions(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA)
                        .addInterface(object : PermissionResult {
                            // Runs when the permission request succeeds. It opens CaptureActivity
                            // with a type extra of 4.
                            override fun result(code: Int) {
                                val intent = Intent(this@MainNewActivity, CaptureActivity::class.java)
                                intent.putExtra("type", 4)
                                startActivity(intent)
                            }
                            // If a permission is refused, the user sees a toast and the scanner
                            // does not open.
                            override fun faild(code: Int) {
                                this@MainNewActivity.toast(getString(R.string.toast_permission))
                            }
                        }).submit()
                }
                // This handler is empty, so pressing cancel only closes the dialog.
                dialog.setPositiveButton(getString(R.string.txt_cancel)) { _, _ ->
                }
                dialog.create().show()
            }
        }
    }
}
