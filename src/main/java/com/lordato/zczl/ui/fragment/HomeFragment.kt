/*
 * Builds a home screen from several server calls, each sent with LocalUtils.getSID(). The screen
 * has a grid of shortcut menus, a short pending list, a notice list, a statistics header and an
 * embedded web page. initView binds each RecyclerView to an ArrayList owned by this fragment. The
 * request callbacks then fill those lists and refresh through the nullable adapter fields, so a
 * refresh is skipped while an adapter is still null. initData runs the one-time loads and
 * registers the RxBus listener. onResume reloads the header and the pending list each time the
 * fragment is shown again. Taps either open WebViewActivity with a URL or post an RxEventEntity to
 * RxBus, and opening a pending or notice row also reports it as read.
 */
package com.lordato.zczl.ui.fragment

import android.content.Intent
import android.view.View
import android.webkit.WebSettings
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.lordato.zczl.R
import com.lordato.zczl.adapter.AnnouncementAdapter
import com.lordato.zczl.adapter.HomeFunctionAdapter
import com.lordato.zczl.adapter.UpcomingAdapter
import com.lordato.zczl.base.BaseApplication
import com.lordato.zczl.base.BaseFragment
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.bus.RxSubscriptions
import com.lordato.zczl.hawk.HawkUtils
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.UrlRequest
import com.lordato.zczl.okhttp.response.AppTopResponse
import com.lordato.zczl.okhttp.response.HasNewResponse
import com.lordato.zczl.okhttp.response.MenuResponse
import com.lordato.zczl.okhttp.response.NoticeResponse
import com.lordato.zczl.okhttp.response.ToDoListResponse
import com.lordato.zczl.okhttp.response.UserinfoResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.ui.activity.WebViewActivity
import com.lordato.zczl.utils.LanguageUtils
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.views.recyclerview.RecycleViewDivider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment() {
    //    本地顶部功能集合
    var functionList: ArrayList<MenuResponse.Data> = ArrayList()

    // Built in initView over functionList; getMenuByUseTotal refreshes it after inserting server
    // menus.
    var homeFunctionAdapter: HomeFunctionAdapter? = null

    //    首页ListData
    var upcomingList: ArrayList<ToDoListResponse.Rows> = ArrayList()
    var upcomingAdapter: UpcomingAdapter? = null

    //    公告ListData
    var announcementList: ArrayList<NoticeResponse.Rows> = ArrayList()
    // Displays announcementList; notice appends rows to that list and then notifies this adapter.
    var announcementAdapter: AnnouncementAdapter? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home
    }

    // Sets up the views and click handlers only; the list data arrives later from the request
    // callbacks.
    override fun initView() {
//        获取状态栏高度
        statusBar.height = BarUtils.getStatusBarHeight()

        // Starts loading the statistics web page as soon as the view is set up.
        initWebView()
//        本地事件：接收消息通知 刷选项
        CltMessage.setOnClickListener {
            // The message entry does not open a screen itself; it posts RX_SWITCH_MESSAGE for
            // whichever subscriber switches views.
            RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_SWITCH_MESSAGE))
        }

//        首页顶部功能本地项
        val localData = MenuResponse.Data()
        // This locally built "all" entry must stay the last element, because the grid click
        // handler treats index size - 1 as this entry, and getMenuByUseTotal inserts server menus
        // at index 0 to keep it there.
        localData.setTitle(getString(R.string.txt_all))
        localData.localIcon = R.mipmap.icon_c_all
        functionList.add(localData)

//        首页顶部功能
        functionRlv.layoutManager = GridLayoutManager(activity, 4)
        homeFunctionAdapter = HomeFunctionAdapter(requireActivity(), functionList, R.layout.item_home_function)
        // The last cell is the local "all" entry and switches to the work view. Any other cell
        // first reports its use to the server, then opens its own url, or switches to the work
        // view if the url is null.
        homeFunctionAdapter!!.setOnItemClickListener { adapter, view, position ->
            if (position == functionList.size - 1) {
                RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_SWITCH_WORK))
            } else {
//                顶部使用功能累加
                addMenuUseTotal(functionList[position].getId())
                // A menu with a url opens that address directly in WebViewActivity; the url is
                // passed without prefixing it with UrlRequest.getWebUrl().
                if (functionList[position].url != null) {
                    val intent = Intent(activity, WebViewActivity::class.java)
                    intent.putExtra("url", functionList[position].url)
                    startActivity(intent)
                } else {
                    RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_SWITCH_WORK))
                }
            }
        }
        functionRlv.adapter = homeFunctionAdapter

//        首页待办
        upcomingRlv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        upcomingAdapter = UpcomingAdapter(requireActivity(), upcomingList, R.layout.item_home_upcoming)
        // The read report is asynchronous and does not delay the detail page, which opens
        // immediately.
        upcomingAdapter!!.setOnItemClickListener { adapter, view, position ->
//            设置已阅读
            read(position, 0)
            // The detail URL is derived from the row's type and business id by LocalUtils, not
            // taken from the row.
            val url = LocalUtils.getMessageDetail(
                upcomingList[position].getType(),
                upcomingList[position].getBusiness_id()
            )

            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("url", url)
            startActivity(intent)
        }
        // The same 10 dp spacing is reused for the notice list's divider below, with a different
        // colour.
        val dp10 = SizeUtils.dp2px(10f)
        val bgUpcoming = resources.getColor(R.color.white)
        // The divider colour white separates pending rows, while notices use normalBg.
        upcomingRlv.addItemDecoration(RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, dp10, bgUpcoming))
        upcomingRlv.adapter = upcomingAdapter

//        首页公告
        AnnouncementRlv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        announcementAdapter = AnnouncementAdapter(requireActivity(), announcementList, R.layout.item_home_announcement)
        announcementAdapter!!.setOnItemClickListener { adapter, view, position ->
//            设置已阅读
            read(position, 1)

            // Notice details are addressed only by the notice id.
            val url = LocalUtils.getNoticeDetail(announcementList[position].id)
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("url", url)
            startActivity(intent)
        }
        // getColor(int) without a theme is the older Resources overload; the colour is read once
        // and handed to the divider.
        val bgAnnouncement = resources.getColor(R.color.normalBg)
        AnnouncementRlv.addItemDecoration(RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, dp10, bgAnnouncement))
        AnnouncementRlv.adapter = announcementAdapter

//        关闭使用
        cltBack.setOnClickListener {
            // Finishes the hosting activity itself, not just this fragment.
            requireActivity().finish()
        }
    }

    //    初始化webView
    private fun initWebView() {
        // Configures the embedded WebView before loadUrl, so the settings apply to the first page
        // load.
        val webSettings: WebSettings = carWebView.settings
        //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webSettings.javaScriptEnabled = true
        // 支持缩放
        webSettings.setSupportZoom(true)
        // 支持DOM storage API
        webSettings.domStorageEnabled = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL;
        // 不显示webview 缩放工具
        webSettings.setDisplayZoomControls(false)
        // The 150 percent initial scale works together with useWideViewPort and the hidden zoom
        // controls, which still leave zoom gestures on.
        carWebView.setInitialScale(150)

        webSettings.useWideViewPort = true //将图片调整到适合webView的大小
        // The language comes from the application's current configuration locale, so the page
        // follows the in-app language rather than the fragment's own context.
        val language = BaseApplication.instance.resources.configuration.locale.language
        val lang = LanguageUtils.getLanguageDes(language)
        // The page receives the mapped language code and the session id as query parameters after
        // the hash, so the web app reads them from its route.
        carWebView.loadUrl(
            "https://portal.example/web/index.html#/homeStatistics?lang=" + lang
                    + "&sid=" + LocalUtils.getSID()
        )
    }

    // Registers the bus listener before the first setPersonalData, so later RX_RENEW_PERSONAL_DATA
    // events refresh the organization text again.
    override fun initData() {
        registerRxBus()
        setPersonalData()
//        消息通知
        hasNew()
//        使用功能
        getMenuByUseTotal()
//        公告
        notice()
    }

    //    消息通知
    private fun hasNew() {
        // Each request method builds its own ApiService from the shared Retrofit client; the
        // response is delivered on the main thread, and ApiObserver is given the fragment
        // lifecycle.
        val api = RetrofitClient.getInstance().create(ApiService::class.java)
        api.hasNew(LocalUtils.getSID())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer<Disposable> {

            })
            .subscribe(object : ApiObserver<HasNewResponse>(lifecycle) {
                override fun onSuccess(t: HasNewResponse?) {
                    super.onSuccess(t)
                    if (null != t) {
                        // Only the string "1" shows the unread dot; any other value, or a null
                        // response, leaves the view as it is.
                        if (t.has_new == "1") {
//                            未读红点显示
                            CltMessage.visibility = View.VISIBLE
                        }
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

    //    通知公告
    private fun notice() {
        val api = RetrofitClient.getInstance().create(ApiService::class.java)
        api.notice(LocalUtils.getSID())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer<Disposable> {

            })
            .subscribe(object : ApiObserver<NoticeResponse>(lifecycle) {
                override fun onSuccess(t: NoticeResponse?) {
                    super.onSuccess(t)
                    if (null != t) {
                        // A null rows field leaves the list and the section unchanged; an empty
                        // list keeps cltAnnouncement in its current visibility.
                        if (null != t.rows) {
                            if (t.rows.size > 0) {
//                                公告显示
                                cltAnnouncement.visibility = View.VISIBLE
                            }
                            // Rows are appended without clearing, so the list grows across calls;
                            // only initData calls this method.
                            announcementList.addAll(t.rows)
                            announcementAdapter?.notifyDataSetChanged()
                        }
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

    //    消息待办
    private fun toDoList() {
        // Asks for page 1 with 5 rows, and the success handler also trims locally to the first
        // five.
        val page = "1"
        val rows = "5"
        val api = RetrofitClient.getInstance().create(ApiService::class.java)
        api.toDoList(LocalUtils.getSID(), page, rows)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer<Disposable> {

            })
            .subscribe(object : ApiObserver<ToDoListResponse>(lifecycle) {
                override fun onSuccess(t: ToDoListResponse?) {
                    super.onSuccess(t)
                    // The list is cleared before the null checks. A null response or null rows
                    // therefore leaves an empty pending list, refreshed the next time the adapter
                    // is notified.
                    upcomingList.clear()
                    if (null != t) {

                        if (null != t.rows) {
                            if (t.rows.size > 0) {
//                                待办显示
                                cltUpcoming.visibility = View.VISIBLE
                            }
//                            首页只显示前五条
                            if (t.rows.size <= 5) {
                                // Example: 3 rows are all kept; 8 rows are cut with subList(0, 5)
                                // to rows 0 to 4.
                                upcomingList.addAll(0, t.rows)
                            } else {
                                upcomingList.addAll(0, t.rows.subList(0, 5))
                            }
                            upcomingAdapter?.notifyDataSetChanged()
                        }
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

    //    首页标题
    private fun appTop() {
        val api = RetrofitClient.getInstance().create(ApiService::class.java)
        api.appTop(LocalUtils.getSID())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer<Disposable> {

                // The loading dialog opens when the request starts and is closed in onFinish.
                showDialog()
            })
            .subscribe(object : ApiObserver<AppTopResponse>(lifecycle) {
                override fun onSuccess(t: AppTopResponse?) {
                    super.onSuccess(t)
                    if (null != t) {
                        // The header title and the main figure are shown as raw strings before any
                        // numeric parsing.
                        tvName.text = t.title
                        val top = t.top

                        if (null != top) {
                            tvNum.text = top.value
                            tvNumDes.text = top.title

                            val value: Float
                            // A trailing "w" is stripped and the number is scaled by 10000, for
                            // example "1.5w" becomes 1.5 then 15000. The stripped string is
                            // written back into top.value, but tvNum already holds the original
                            // text.
                            if (top.value.contains("w")) {
                                top.value = top.value.substring(0, top.value.length - 1)
                                value = (top.value.toFloat() * 10000)
                            } else {
                                value = top.value.toFloat()
                            }

                            val total: Float
                            // total is parsed the same way, so "2w" gives 20000 and "300" gives
                            // 300.
                            if (top.total.contains("w")) {
                                top.total = top.total.substring(0, top.total.length - 1)
                                total = (top.total.toFloat() * 10000)
                            } else {
                                total = top.total.toFloat()
                            }

                            // The zero test prevents dividing by zero; a value under 1, such as
                            // 0.4, also becomes 0 after toInt and gives zero progress.
                            if (value.toInt() == 0) {
                                pv.setProgress(0)
                            } else {
                                // Progress is total divided by value, times 100, truncated. For
                                // example, total 20000 and value 15000 give 133, and total 300 and
                                // value 1000 give 30.
                                pv.setProgress(((total / value) * 100).toInt())
                            }

                            val topUrl = top.url
                            if (!topUrl.isNullOrEmpty()) {
                                tvNum.setOnClickListener {
                                    val intent = Intent(activity, WebViewActivity::class.java)
                                    // Header links are relative and are joined to
                                    // UrlRequest.getWebUrl(); an empty or null url leaves the
                                    // figure without a click handler.
                                    intent.putExtra("url", UrlRequest.getWebUrl() + topUrl)
                                    startActivity(intent)
                                }
                            }
                        }
                        val item = t.item
                        if (null != item) {
                            // Only the first four items have slots (llt1 to llt4); extra items are
                            // ignored, and slots with no item keep their current visibility.
                            for (i in 0 until item.size) {
                                when (i) {
                                    0 -> {
                                        llt1.visibility = View.VISIBLE
                                        tv1.text = item[i].value
                                        tv1des.text = item[i].title
                                        val url = item[i].url
//                                      这里的id是url
                                        if (!url.isNullOrEmpty()) {
                                            llt1.setOnClickListener {
                                                val intent = Intent(activity, WebViewActivity::class.java)
                                                intent.putExtra("url", UrlRequest.getWebUrl() + url)
                                                startActivity(intent)
                                            }
                                        }
                                    }
                                    1 -> {
                                        llt2.visibility = View.VISIBLE
                                        tv2.text = item[i].value
                                        tv2des.text = item[i].title
//                                      这里的id是url
                                        val url = item[i].url
                                        if (!url.isNullOrEmpty()) {
                                            llt2.setOnClickListener {
                                                val intent = Intent(activity, WebViewActivity::class.java)
                                                intent.putExtra("url", UrlRequest.getWebUrl() + url)
                                                startActivity(intent)
                                            }
                                        }
                                    }
                                    2 -> {
                                        llt3.visibility = View.VISIBLE
                                        tv3.text = item[i].value
                                        tv3des.text = item[i].title
//                                      这里的id是url
                                        val url = item[i].url
                                        if (!url.isNullOrEmpty()) {
                                            llt3.setOnClickListener {
                                                val intent = Intent(activity, WebViewActivity::class.java)
                                                intent.putExtra("url", UrlRequest.getWebUrl() + url)
                                                startActivity(intent)
                                            }
                                        }
                                    }
                                    3 -> {
                                        llt4.visibility = View.VISIBLE
                                        tv4.text = item[i].value
                                        tv4des.text = item[i].title
//                                      这里的id是url
                                        val url = item[i].url
                                        if (!url.isNullOrEmpty()) {
                                            llt4.setOnClickListener {
                                                val intent = Intent(activity, WebViewActivity::class.java)
                                                intent.putExtra("url", UrlRequest.getWebUrl() + url)
                                                startActivity(intent)
                                            }
                                        }
                                    }
                                }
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

    //    最常用的类别
    private fun getMenuByUseTotal() {
        val api = RetrofitClient.getInstance().create(ApiService::class.java)
        // Asks for 8 menus, but the handler keeps at most 7, so the grid holds 7 server menus plus
        // the local "all" entry.
        api.getMenuByUseTotal(LocalUtils.getSID(), "8")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer<Disposable> {

            })
            .subscribe(object : ApiObserver<MenuResponse>(lifecycle) {
                override fun onSuccess(t: MenuResponse?) {
                    super.onSuccess(t)
                    if (null != t) {
                        // Example: 5 menus give 6 cells; 8 menus are cut to subList(0, 7), giving
                        // 8 cells, or two rows of four.
                        if (t.size <= 7) {
                            // Inserting at index 0 keeps the "all" entry last. A second call would
                            // insert again in front without removing the earlier menus.
                            functionList.addAll(0, t)
                        } else {
                            functionList.addAll(0, t.subList(0, 7))
                        }
                        homeFunctionAdapter?.notifyDataSetChanged()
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

    //    首页顶部功能使用次数累加
    private fun addMenuUseTotal(menuid: String) {
        val api = RetrofitClient.getInstance().create(ApiService::class.java)
        // Fire-and-forget usage counter: the response is ignored, and a failure does not stop the
        // tap from opening its page.
        api.addMenuUseTotal(LocalUtils.getSID(), menuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer<Disposable> {

            })
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                }

                override fun onFinish() {
                    super.onFinish()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }

    //    标记已阅读
    private fun read(position: Int, type: Int) {
        // A position beyond the current list size returns without a request. Type 0 selects the
        // pending list, and any other value selects the notice list.
        if (type == 0 && upcomingList.size <= position) return
        if (type != 0 && announcementList.size <= position) return

        val api = RetrofitClient.getInstance().create(ApiService::class.java)
        val upcoming = if (type == 0) upcomingList[position] else null
        val announcement = if (type != 0) announcementList[position] else null
        // Only the id of the chosen row is sent; the other branch's row is null and is not used.
        api.read(LocalUtils.getSID(), if (type == 0) upcoming?.id else announcement?.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer<Disposable> {

            })
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                // The row is marked read locally only after the server accepts the request. The
                // row taken at the click is marked, whatever a reload did to the list since.
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    if (type == 0) {
                        upcoming?.is_read = "1"
                        upcomingAdapter?.notifyDataSetChanged()
                    } else {
                        announcement?.is_read = "1"
                        announcementAdapter?.notifyDataSetChanged()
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

    override fun onPause() {
        super.onPause()
        if (carWebView != null) {
            // Pauses the WebView together with the fragment, and onResume resumes it.
            carWebView.onPause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the bus subscription registered in registerRxBus, so the listener stops calling
        // setPersonalData after the fragment is destroyed.
        RxSubscriptions.remove(disposable)
        if (carWebView != null) {
            // The WebView is destroyed in onDestroy, after onPause has already paused it.
            carWebView.destroy()
        }
    }

    override fun onResume() {
        super.onResume()
        if (carWebView != null) {
            // Resumes the WebView that onPause paused.
            carWebView.onResume()
        }
        // The header and the pending list reload on every resume, so they reflect changes made on
        // screens opened from here. appTop shows its loading dialog each time.
        appTop()
        toDoList()
    }

    // Holds the RxBus subscription between registerRxBus and onDestroy.
    private var disposable: Disposable? = null

    //    注册监听
    fun registerRxBus() {
        // Listens to every RxEventEntity on the bus and ignores all types except
        // RX_RENEW_PERSONAL_DATA.
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)?.subscribe { event ->

            if (event.tpye == ConstantOther.RX_RENEW_PERSONAL_DATA) {
//                个人中心数据刷新
                setPersonalData()
            }
        }
        // The subscription is also kept in RxSubscriptions so that onDestroy can remove it.
        RxSubscriptions.add(disposable)
    }

    //    设置个人本地信息
    private fun setPersonalData() {
//        从hawk中取个人信息数据
        val hawk = HawkUtils.getInstance().getHawk("hawk_personal_data")
        // With no stored entry, the organization text keeps whatever it showed before.
        if (null != hawk) {
            val personalData = hawk as UserinfoResponse
            // The stored value is cast to UserinfoResponse, and its orgtitle fills the format
            // string txt_organization.
            tvOrganization.text = String.format(getString(R.string.txt_organization), personalData.orgtitle)
        }
    }
}
