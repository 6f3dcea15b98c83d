/*
 * Builds a home screen that shows an embedded statistics web page, a block of headline figures, a
 * grid of function shortcuts, a short to-do list and a list of announcements. Each section is
 * filled by its own request through StirRetrofitClient's ApiService. Every request runs on the io
 * scheduler and delivers its result on the main thread, where it writes into views or into one of
 * the three lists behind the adapters and then calls notifyDataSetChanged. initView must run
 * first: it sets up the adapters and adds the trailing "All" entry that menu results are later
 * inserted in front of. RxBus carries events both ways, posting screen-switch and unread-total
 * events and receiving a request to refresh the organization line.
 */
package com.lordato.zczl.ui.digitalSecurity

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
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
import com.lordato.zczl.okhttp.StirRetrofitClient
import com.lordato.zczl.okhttp.UrlRequest
import com.lordato.zczl.okhttp.response.AppTopResponse
import com.lordato.zczl.okhttp.response.HasNewResponse
import com.lordato.zczl.okhttp.response.MenuResponse
import com.lordato.zczl.okhttp.response.NoticeResponse
import com.lordato.zczl.okhttp.response.NotreadcountResponse
import com.lordato.zczl.okhttp.response.ToDoListResponse
import com.lordato.zczl.okhttp.response.UserinfoResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.ui.activity.WebViewActivity
import com.lordato.zczl.utils.LanguageUtils
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.views.CircularProgressView
import com.lordato.zczl.views.FullRecyclerView
import com.lordato.zczl.views.recyclerview.RecycleViewDivider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class StirHomeFragment : BaseFragment() {
    /**
     * Holds the RxBus subscription created in registerRxBus; it is registered with RxSubscriptions
     * there and removed again in onDestroy.
     */
    private var disposable: Disposable? = null
    /**
     * Menu entries come first and the fixed "All" entry is always last, because getMenuByUseTotal
     * inserts at index 0; notreadcount writes unread counts into these entries by module.
     */
    var functionList: ArrayList<MenuResponse.Data> = ArrayList()
    var upcomingList: ArrayList<ToDoListResponse.Rows> = ArrayList()
    /**
     * Announcement rows are appended by notice() and never cleared here.
     */
    var announcementList: ArrayList<NoticeResponse.Rows> = ArrayList()
    /**
     * Each adapter is built in initView over the matching list; the request callbacks change that
     * list and then call notifyDataSetChanged on the adapter through a safe call.
     */
    var homeFunctionAdapter: HomeFunctionAdapter? = null
    var upcomingAdapter: UpcomingAdapter? = null
    var announcementAdapter: AnnouncementAdapter? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_stir_home
    }

    private fun initWebView() {
        // JavaScript and DOM storage are switched on for the page; zoom is supported, but the
        // on-screen zoom buttons are hidden.
        val setting = requireView().findViewById<WebView>(R.id.stirWebView).settings
        setting.javaScriptEnabled = true
        setting.domStorageEnabled = true
        setting.layoutAlgorithm = android.webkit.WebSettings.LayoutAlgorithm.NORMAL
        setting.setSupportZoom(true)
        setting.displayZoomControls = false
        requireView().findViewById<WebView>(R.id.stirWebView).setInitialScale(150) // 100代表不缩放
        setting.useWideViewPort = true
        val config =
            BaseApplication.instance.resources.configuration
        // The language comes from the application's resource configuration rather than the
        // fragment's, and LanguageUtils maps the locale code into the value sent as the lang
        // parameter.
        val language: String = LanguageUtils.getLanguageDes(config.locale.language)
        // The URL is the stir web base plus the fixed path "stats/index", with lang and sid added
        // as query parameters; the sid comes from LocalUtils.getSID(), the same value every
        // request in this screen sends.
        val stirUrl =
            UrlRequest.getStirWebUrl() + "stats/index" + "?lang=" + language + "&sid=" + LocalUtils.getSID()

        LogUtils.e("stirUrl", stirUrl)
        requireView().findViewById<WebView>(R.id.stirWebView).loadUrl(stirUrl)

    }

    override fun initView() {
        // The statusBar view is sized to the system status bar height, so the content below it is
        // not drawn under the status bar.
        requireView().findViewById<TextView>(R.id.statusBar).height = BarUtils.getStatusBarHeight()
        initWebView()
        // The message block is hidden until hasNew reports something new; tapping it posts
        // RX_SWITCH_MESSAGE for whoever listens on RxBus.
        requireView().findViewById<ConstraintLayout>(R.id.CltMessage).setOnClickListener {
            RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_SWITCH_MESSAGE))
        }

        // The "All" entry is added before any menu data exists and uses a local icon. Because
        // later menu items go in at index 0, it stays at the end of the list.
        functionList.add(MenuResponse.Data().also {
            it.title = getString(R.string.txt_all)
            it.localIcon = R.mipmap.icon_c_all
        })
        // The grid has four columns, so up to seven menu entries plus "All" fill two rows.
        requireView().findViewById<FullRecyclerView>(R.id.functionRlv).layoutManager =
            GridLayoutManager(activity, 4)
        homeFunctionAdapter = HomeFunctionAdapter(
            requireActivity(),
            functionList,
            R.layout.item_home_function
        )
        // The last position is always "All" and posts RX_SWITCH_WORK. Any other entry first
        // reports its use through addMenuUseTotal, then opens its url in WebViewActivity, or posts
        // RX_SWITCH_WORK when it has no url. For example, with three menu entries the list size is
        // 4, so position 3 is "All".
        homeFunctionAdapter!!.setOnItemClickListener { adapter, view, position ->

            if (position == functionList.size - 1) {
                RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_SWITCH_WORK))
            } else {
                addMenuUseTotal(functionList[position].id)
                if (functionList[position].url != null) {
                    startActivity(
                        Intent(activity, WebViewActivity::class.java).putExtra(
                            "url",
                            functionList[position].url
                        )
                    )
                } else {
                    RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_SWITCH_WORK))
                }
            }
        }
        requireView().findViewById<FullRecyclerView>(R.id.functionRlv)
            .adapter = homeFunctionAdapter

        requireView().findViewById<FullRecyclerView>(R.id.upcomingRlv).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        upcomingAdapter = UpcomingAdapter(
            requireActivity(),
            upcomingList,
            R.layout.item_home_upcoming
        )
        // read() marks the row as read in the background, and the detail page opens straight away
        // without waiting for that request. The page URL is built by LocalUtils.getMessageDetail
        // from the row's type and business_id.
        upcomingAdapter!!.setOnItemClickListener { adapter, view, position ->

            read(position, 0)
            var url = LocalUtils.getMessageDetail(
                upcomingList[position].type,
                upcomingList[position].business_id
            )
            startActivity(
                Intent(activity, WebViewActivity::class.java).putExtra(
                    "url",
                    url
                )
            )

        }
        // Rows are separated by a 10dp divider in white; the announcement list below uses the same
        // height in normalBg.
        requireView().findViewById<FullRecyclerView>(R.id.upcomingRlv).addItemDecoration(
            RecycleViewDivider(
                activity,
                LinearLayoutManager.VERTICAL,
                SizeUtils.dp2px(10f),
                resources.getColor(R.color.white)
            )
        )
        requireView().findViewById<FullRecyclerView>(R.id.upcomingRlv)
            .adapter = upcomingAdapter

        requireView().findViewById<FullRecyclerView>(R.id.AnnouncementRlv).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        announcementAdapter = AnnouncementAdapter(
            requireActivity(),
            announcementList,
            R.layout.item_home_announcement
        )
        // Works like the to-do tap, but with read type 1 and a detail URL built only from the
        // announcement id.
        announcementAdapter!!.setOnItemClickListener { adapter, view, position ->

            read(position, 1)
            var url =
                LocalUtils.getNoticeDetail(
                    announcementList[position].id
                )
            startActivity(
                Intent(activity, WebViewActivity::class.java).putExtra(
                    "url",
                    url
                )
            )

        }
        requireView().findViewById<FullRecyclerView>(R.id.AnnouncementRlv).addItemDecoration(
            RecycleViewDivider(
                activity,
                LinearLayoutManager.VERTICAL,
                SizeUtils.dp2px(10f),
                resources.getColor(R.color.normalBg)
            )
        )
        requireView().findViewById<FullRecyclerView>(R.id.AnnouncementRlv)
            .adapter = announcementAdapter

        // The back area finishes the whole host activity, not just this fragment.
        requireView().findViewById<ConstraintLayout>(R.id.cltBack).setOnClickListener {
            requireActivity().finish()
        }

    }

    /**
     * The organization line, the message badge, the function menu and the notices load once here; the
     * unread counts follow from the menu request's onFinish.
     */
    override fun initData() {
        // The subscription is set up before the requests start, and setPersonalData fills the
        // organization line straight from the cache. The three requests after it run
        // independently, so their responses can arrive in any order.
        registerRxBus()
        setPersonalData()
        hasNew()
        getMenuByUseTotal()
        notice()
    }

    /**
     * Only reveals the message entry; nothing in this screen hides it again once it is shown.
     */
    private fun hasNew() {
        StirRetrofitClient.getInstance().create(
            ApiService::class.java
        ).stirHasNew(
            LocalUtils.getSID()
        )
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .doOnSubscribe { }
            .subscribe(object : ApiObserver<HasNewResponse>(lifecycle) {
                override fun onSuccess(response: HasNewResponse?) {
                    super.onSuccess(response)
                    if (null != response) {
                        // Only the exact string "1" shows the block; any other value, or a null
                        // field, leaves the visibility as it was.
                        if (response.has_new == "1") {
                            requireView().findViewById<ConstraintLayout>(R.id.CltMessage).visibility =
                                View.VISIBLE
                        }

                    }

                }

                override fun onFinish() {
                    super.onFinish()
                }

                override fun onFailed(error: Throwable) {
                    super.onFailed(error)
                }

            })
    }

    /**
     * Called only from initData; the rows are appended to announcementList, so calling it again
     * would show duplicates.
     */
    private fun notice() {
        StirRetrofitClient.getInstance().create(
            ApiService::class.java
        ).stirNotice(
            LocalUtils.getSID()
        )
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .doOnSubscribe { }
            .subscribe(object : ApiObserver<NoticeResponse>(lifecycle) {
                override fun onSuccess(response: NoticeResponse?) {
                    super.onSuccess(response)
                    if (null != response) {
                        val rows = response.rows
                        if (null != rows) {
                            // The announcement section appears only when at least one row arrives.
                            // An empty list still reaches addAll and the notify call, but changes
                            // nothing.
                            if (rows.size > 0) {
                                requireView().findViewById<ConstraintLayout>(R.id.cltAnnouncement).visibility =
                                    View.VISIBLE
                            }
                            announcementList.addAll(rows)
                            announcementAdapter?.notifyDataSetChanged()
                        }
                    }

                }

                override fun onFinish() {
                    super.onFinish()
                }

                override fun onFailed(error: Throwable) {
                    super.onFailed(error)
                }

            })
    }

    /**
     * Runs on every onResume, so the to-do block is refreshed each time the screen comes back.
     */
    private fun toDoList() {
        StirRetrofitClient.getInstance().create(
            ApiService::class.java
        ).stirToDoList(
            LocalUtils.getSID(), "1", "5"
        )
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .doOnSubscribe { }
            .subscribe(object : ApiObserver<ToDoListResponse>(lifecycle) {
                override fun onSuccess(response: ToDoListResponse?) {
                    super.onSuccess(response)
                    if (null != response) {
                        val rows = response.rows
                        if (null != rows) {
                            if (rows.size > 0) {
                                requireView().findViewById<ConstraintLayout>(R.id.cltUpcoming).visibility =
                                    View.VISIBLE
                            }
                            // Rows past the fifth are dropped, so a response of 8 rows shows rows
                            // 0 to 4. The list is cleared first so that repeated resumes replace
                            // the content instead of adding to it.
                            if (rows.size <= 5) {
                                upcomingList.clear()
                                upcomingList.addAll(0, rows)
                            } else {
                                upcomingList.clear()
                                upcomingList.addAll(0, rows.subList(0, 5))
                            }
                            upcomingAdapter?.notifyDataSetChanged()
                        }
                    }

                }

                override fun onFinish() {
                    super.onFinish()
                }

                override fun onFailed(error: Throwable) {
                    super.onFailed(error)
                }

            })
    }

    /**
     * Called from onResume. A loading dialog is shown when the request is subscribed and dismissed
     * in onFinish, which runs after success or failure.
     */
    private fun appTop() {
        StirRetrofitClient.getInstance().create(
            ApiService::class.java
        ).stirAppTop(
            LocalUtils.getSID()
        )
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<AppTopResponse>(lifecycle) {
                override fun onSuccess(response: AppTopResponse?) {
                    super.onSuccess(response)
                    if (null != response) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvName).text =
                            response.title
                        response.top?.let {
                            requireView().findViewById<AppCompatTextView>(R.id.tvNumDes).text =
                                it.title
                            // Values above 10000 are divided by 10000, formatted to one decimal
                            // with "W" appended: "25000" gives 2.5 and shows "2.5W". "10000"
                            // itself is not above the limit and is shown unchanged.
                            if (it.value.toInt() > 10000) {
                                var dataShow = String.format("%.1f", it.value.toFloat() / 10000)
                                requireView().findViewById<AppCompatTextView>(R.id.tvNum).text =
                                    dataShow + "W"
                            } else {
                                requireView().findViewById<AppCompatTextView>(R.id.tvNum).text =
                                    it.value
                            }

                            // A zero value would make the division below divide by zero, so
                            // progress is set to 0 instead. Otherwise progress is total / value *
                            // 100, truncated: total 30 and value 120 give 25.
                            if (it.value.toInt() == 0) {
                                requireView().findViewById<CircularProgressView>(R.id.pv)
                                    .progress = 0
                            } else {
                                requireView().findViewById<CircularProgressView>(R.id.pv)
                                    .progress =
                                    (it.total.toFloat() / it.value.toFloat() * 100).toInt()
                            }

                            val url = it.url
                            // The headline number becomes clickable only when the server sends a
                            // non-empty url. That url is treated as a path and appended to the
                            // stir web base.
                            if (!url.isNullOrEmpty()) {
                                requireView().findViewById<AppCompatTextView>(R.id.tvNum)
                                    .setOnClickListener {
                                        startActivity(
                                            Intent(activity, WebViewActivity::class.java).putExtra(
                                                "url",
                                                UrlRequest.getStirWebUrl() + url
                                            )
                                        )

                                    }
                            }
                        }
                        // Items are mapped by index to the four blocks llt1 to llt4. Items past
                        // the fourth match no branch and are ignored, and blocks with no item keep
                        // their current visibility.
                        response.item?.let {
                            for (i in 0 until it.size) {
                                when (i) {
                                    0 -> {
                                        requireView().findViewById<LinearLayout>(R.id.llt1).visibility =
                                            View.VISIBLE
                                        // Same scaling as the headline value: above 10000 it is
                                        // shown in tenths of ten thousand with "W". The first
                                        // three blocks use this rule, while the fourth shows its
                                        // value text unchanged.
                                        if (it[i].value!!.toInt() > 10000) {
                                            var dataShow =
                                                String.format(
                                                    "%.1f",
                                                    it[i].value!!.toFloat() / 10000
                                                )
                                            requireView().findViewById<AppCompatTextView>(R.id.tv1).text =
                                                dataShow + "W"
                                        } else {
                                            requireView().findViewById<AppCompatTextView>(R.id.tv1).text =
                                                it[i].value
                                        }

                                        requireView().findViewById<AppCompatTextView>(R.id.tv1des).text =
                                            it[i].title
                                        val url = it[i].url
                                        if (!url.isNullOrEmpty()) {
                                            requireView().findViewById<LinearLayout>(R.id.llt1)
                                                .setOnClickListener {
                                                    startActivity(
                                                        Intent(
                                                            activity,
                                                            WebViewActivity::class.java
                                                        ).putExtra(
                                                            "url",
                                                            UrlRequest.getStirWebUrl() + url
                                                        )
                                                    )
                                                }
                                        }
                                    }
                                    1 -> {
                                        requireView().findViewById<LinearLayout>(R.id.llt2).visibility =
                                            View.VISIBLE
                                        if (it[i].value!!.toInt() > 10000) {
                                            var dataShow =
                                                String.format(
                                                    "%.1f",
                                                    it[i].value!!.toFloat() / 10000
                                                )
                                            requireView().findViewById<AppCompatTextView>(R.id.tv2).text =
                                                dataShow + "W"
                                        } else {
                                            requireView().findViewById<AppCompatTextView>(R.id.tv2).text =
                                                it[i].value
                                        }
                                        requireView().findViewById<AppCompatTextView>(R.id.tv2des).text =
                                            it[i].title
                                        val url = it[i].url
                                        if (!url.isNullOrEmpty()) {
                                            requireView().findViewById<LinearLayout>(R.id.llt2)
                                                .setOnClickListener {
                                                    startActivity(
                                                        Intent(
                                                            activity,
                                                            WebViewActivity::class.java
                                                        ).putExtra(
                                                            "url",
                                                            UrlRequest.getStirWebUrl() + url
                                                        )
                                                    )
                                                }
                                        }
                                    }
                                    2 -> {
                                        requireView().findViewById<LinearLayout>(R.id.llt3).visibility =
                                            View.VISIBLE
                                        if (it[i].value!!.toInt() > 10000) {
                                            var dataShow =
                                                String.format(
                                                    "%.1f",
                                                    it[i].value!!.toFloat() / 10000
                                                )
                                            requireView().findViewById<AppCompatTextView>(R.id.tv3).text =
                                                dataShow + "W"
                                        } else {
                                            requireView().findViewById<AppCompatTextView>(R.id.tv3).text =
                                                it[i].value
                                        }
                                        requireView().findViewById<AppCompatTextView>(R.id.tv3des).text =
                                            it[i].title
                                        val url = it[i].url
                                        if (!url.isNullOrEmpty()) {
                                            requireView().findViewById<LinearLayout>(R.id.llt3)
                                                .setOnClickListener {
                                                    startActivity(
                                                        Intent(
                                                            activity,
                                                            WebViewActivity::class.java
                                                        ).putExtra(
                                                            "url",
                                                            UrlRequest.getStirWebUrl() + url
                                                        )
                                                    )
                                                }
                                        }
                                    }
                                    // Unlike blocks one to three, this block shows the raw value
                                    // text without the "W" scaling.
                                    3 -> {
                                        requireView().findViewById<LinearLayout>(R.id.llt4).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<AppCompatTextView>(R.id.tv4).text =
                                            it[i].value
                                        requireView().findViewById<AppCompatTextView>(R.id.tv4des).text =
                                            it[i].title
                                        val url = it[i].url
                                        if (!url.isNullOrEmpty()) {
                                            requireView().findViewById<LinearLayout>(R.id.llt4)
                                                .setOnClickListener {
                                                    startActivity(
                                                        Intent(
                                                            activity,
                                                            WebViewActivity::class.java
                                                        ).putExtra(
                                                            "url",
                                                            UrlRequest.getStirWebUrl() + url
                                                        )
                                                    )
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

                override fun onFailed(error: Throwable) {
                    super.onFailed(error)
                }

            })
    }

    /**
     * The request passes "8" as a fixed string argument; the code below keeps at most seven
     * entries so that "All" makes the eighth cell.
     */
    private fun getMenuByUseTotal() {
        StirRetrofitClient.getInstance().create(
            ApiService::class.java
        ).getStirMenuByUseTotal(
            LocalUtils.getSID(),
            "8"
        )
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .doOnSubscribe { }
            .subscribe(object : ApiObserver<MenuResponse>(lifecycle) {
                override fun onSuccess(response: MenuResponse?) {
                    super.onSuccess(response)
                    if (null != response) {
                        // The entries go in at index 0, ahead of "All": ten entries keep the first
                        // seven, giving eight cells. functionList is not cleared, so a second call
                        // would add another batch in front of the first.
                        if (response.size <= 7) {
                            functionList.addAll(0, response!!)
                        } else {
                            functionList.addAll(0, response.subList(0, 7))
                        }
                        homeFunctionAdapter?.notifyDataSetChanged()
                    }

                }

                override fun onFinish() {
                    super.onFinish()
                    // The unread counts are requested in onFinish, so they follow the menu request
                    // whether it succeeded or failed. When it succeeded, the menu entries they
                    // match are already in functionList.
                    notreadcount()
                }

                override fun onFailed(error: Throwable) {
                    super.onFailed(error)
                }

            })
    }

    /**
     * Runs both after the menu request and on every onResume, so on first display it can run
     * twice; each run overwrites the counts of the entries it matches.
     */
    fun notreadcount() {
        StirRetrofitClient.getInstance().create(
            ApiService::class.java
        ).stirNotReadCount(
            LocalUtils.getSID()
        )
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<NotreadcountResponse>(lifecycle) {
                override fun onSuccess(response: NotreadcountResponse?) {
                    super.onSuccess(response)
                    if (null != response) {
                        // The total adds up every module in the response, including modules with
                        // no menu entry, while only matching entries get their own count. For
                        // example, modules a=2 and b=3 with only a in the menu give a total of 5,
                        // and the a entry shows 2.
                        var allCount = 0
                        for (item in response) {
                            allCount = allCount + item.count
                            for (function in functionList) {
                                if (function.module == item.module) {
                                    function.count = item.count
                                }
                            }
                        }
                        // The summed total is posted as RX_CHANGE_MAIN_RED, with the count as
                        // payload, for a listener outside this fragment.
                        RxBus.getDefault()
                            ?.post(RxEventEntity(ConstantOther.RX_CHANGE_MAIN_RED, allCount))//更新数据
                        // Entries whose module is absent from the response keep any count they had
                        // from an earlier run.
                        homeFunctionAdapter?.notifyDataSetChanged()
                    }

                }

                override fun onFinish() {
                    super.onFinish()
                    dismissDialog()
                }

                override fun onFailed(error: Throwable) {
                    super.onFailed(error)
                }

            })
    }

    /**
     * Reports one use of the tapped menu id; the response and any error are passed only to the
     * base ApiObserver, and nothing on screen changes.
     */
    private fun addMenuUseTotal(menuid: String) {
        StirRetrofitClient.getInstance().create(
            ApiService::class.java
        ).addStirMenuUseTotal(
            LocalUtils.getSID(), menuid
        )
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .doOnSubscribe { }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(response: Any?) {
                    super.onSuccess(response)

                }

                override fun onFinish() {
                    super.onFinish()

                }

                override fun onFailed(error: Throwable) {
                    super.onFailed(error)

                }

            })
    }


    /**
     * @param position
     * @param type     0:代办，1：公告
     */
    private fun read(position: Int, type: Int) {
        if (type == 0) {
            if (upcomingList.size <= position) {
                return
            }
        } else {
            if (announcementList.size <= position) {
                return
            }
        }
        // The tapped row object is captured before the request starts, so onSuccess updates that
        // same object even if the list has changed meanwhile.
        val upcoming = if (type == 0) upcomingList[position] else null
        val announcement = if (type != 0) announcementList[position] else null
        // The id sent is the to-do row's id for type 0 and the announcement's id otherwise; the
        // non-null assertions hold because the matching value was set just above.
        StirRetrofitClient.getInstance().create(
            ApiService::class.java
        ).stirRead(
            LocalUtils.getSID(),
            if (type == 0) upcoming!!.id else announcement!!.id
        )
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .doOnSubscribe { }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(response: Any?) {
                    super.onSuccess(response)
                    // Marks the item tapped as read after success, whatever a reload did to the
                    // list since.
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

                override fun onFailed(error: Throwable) {
                    super.onFailed(error)
                }

            })
    }


    /**
     * 使用RxJava 订阅
     */
    fun registerRxBus() {

        // The subscription is stored so onDestroy can remove it; only event 1 is handled here, and
        // it refreshes the organization line while the view exists.
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)
            ?.subscribe(
                { rxEvent ->
                    view ?: return@subscribe
                    /**
                     * 根据下发的参数值来区分不同的接收数据
                     */
                    when (rxEvent.tpye) {
                        // Only RX_RENEW_PERSONAL_DATA is acted on; it re-reads the cached user
                        // data so the organization line follows changes made elsewhere.
                        ConstantOther.RX_RENEW_PERSONAL_DATA -> {
                            setPersonalData()
                        }
                        else -> {
                        }
                    }
                }
            )

        //桥接订阅者与被订阅者
        RxSubscriptions.add(disposable)
    }

    /**
     * Reads the cached user info stored under "hawk_personal_data". If nothing is stored,
     * getHawk's null result skips the update and the line keeps its layout text.
     */
    private fun setPersonalData() {
        HawkUtils.getInstance().getHawk("hawk_personal_data")?.apply {
            this as UserinfoResponse
            // The string resource txt_organization is used as a format pattern, with orgtitle
            // filled in.
            requireView().findViewById<AppCompatTextView>(R.id.tvOrganization).text = String.format(
                getString(R.string.txt_organization),
                this.orgtitle
            )
        }
    }


    /**
     * By onDestroy the view is already gone, so the WebView is destroyed here, with the view.
     */
    override fun onDestroyView() {
        // The WebView is looked up through the nullable view, so this step does nothing when the
        // view was never created.
        if (null != view?.findViewById<WebView>(R.id.stirWebView)) {
            view?.findViewById<WebView>(R.id.stirWebView)?.destroy()
        }
        super.onDestroyView()
    }

    /**
     * The subscription is removed only here, so it outlives the view. That is why the handler in
     * registerRxBus returns early when view is null.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxSubscriptions.remove(disposable)//取消订阅
    }

    /**
     * Pauses the WebView along with the fragment; requireView() means this expects the view to
     * still exist at pause time.
     */
    override fun onPause() {
        super.onPause()
        if (null != requireView().findViewById<WebView>(R.id.stirWebView)) {
            requireView().findViewById<WebView>(R.id.stirWebView).onPause()
        }
    }

    /**
     * Resumes the WebView, then refreshes the headline figures, the to-do list and the unread
     * counts on every resume. The menu and announcements are loaded only once, from initData.
     */
    override fun onResume() {
        super.onResume()
        if (null != requireView().findViewById<WebView>(R.id.stirWebView)) {
            requireView().findViewById<WebView>(R.id.stirWebView).onResume()
        }
        appTop()
        toDoList()
        notreadcount()
    }

}
