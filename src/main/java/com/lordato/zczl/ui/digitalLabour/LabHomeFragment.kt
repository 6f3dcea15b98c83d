/*
 * Builds a home screen that shows a grid of functions, a short to-do list, announcements and a
 * summary panel, each filled by its own ApiService request that sends the session value
 * LocalUtils.lwSeSID. initView connects three RecyclerViews to adapters backed by this fragment's
 * own mutable lists. The request callbacks then change those lists on the main thread and call
 * notifyDataSetChanged. initData starts the one-time requests, and onResume reloads the summary
 * panel and the to-do list each time the fragment resumes. Taps either open LabWebViewActivity
 * with a URL or post RxBus events, and an RxBus subscription refreshes the organization label.
 */
package com.lordato.zczl.ui.digitalLabour

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.lordato.zczl.R
import com.lordato.zczl.adapter.AnnouncementAdapter
import com.lordato.zczl.adapter.HomeFunctionAdapter
import com.lordato.zczl.adapter.UpcomingAdapter
import com.lordato.zczl.base.BaseFragment
import com.lordato.zczl.bean.ConstantOther
import com.lordato.zczl.bus.RxBus
import com.lordato.zczl.bus.RxEventEntity
import com.lordato.zczl.bus.RxSubscriptions
import com.lordato.zczl.hawk.HawkUtils
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.LwRetrofitClient
import com.lordato.zczl.okhttp.UrlRequest
import com.lordato.zczl.okhttp.response.AppTopResponse
import com.lordato.zczl.okhttp.response.HasNewResponse
import com.lordato.zczl.okhttp.response.MenuResponse
import com.lordato.zczl.okhttp.response.NoticeResponse
import com.lordato.zczl.okhttp.response.ToDoListResponse
import com.lordato.zczl.okhttp.response.UserinfoResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.views.CircularProgressView
import com.lordato.zczl.views.FullRecyclerView
import com.lordato.zczl.views.recyclerview.RecycleViewDivider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LabHomeFragment : BaseFragment() {

    /**
     * Holds the RxBus subscription made in registerRxBus. It is added to RxSubscriptions there and
     * passed to RxSubscriptions.remove in onDestroy.
     */
    private var disposable: Disposable? = null


    /**
     * Backs the function grid. initView appends the local "all" entry first, and getMenuByUseTotal
     * inserts server items at index 0, so that entry stays last. The click handler depends on this
     * order.
     */
    var functionList = ArrayList<MenuResponse.Data>()

    var upcomingList = ArrayList<ToDoListResponse.Rows>()

    /**
     * Backs the announcement list. Only notice() changes it, and only by appending.
     */
    var announcementList = ArrayList<NoticeResponse.Rows>()

    /**
     * The three adapters are null until initView creates them, so the request callbacks reach them
     * through ?.
     */
    var homeFunctionAdapter: HomeFunctionAdapter? = null

    var upcomingAdapter: UpcomingAdapter? = null

    var announcementAdapter: AnnouncementAdapter? = null
    /**
     * Every step uses requireView(), so this needs the fragment's view to exist already.
     */
    override fun initView() {

        // Sets the height of the spacer view to the status bar height, so the content below it
        // starts under the system bar.
        requireView().findViewById<TextView>(R.id.statusBar).height = BarUtils.getStatusBarHeight()
        //点击消息入口时发送事件
        requireView().findViewById<ConstraintLayout>(R.id.CltMessage).setOnClickListener {
            RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_SWITCH_MESSAGE))
        }

        // Adding this entry before any server menu arrives keeps it at the end later. For example,
        // three server items give [m0, m1, m2, all], and the entry sits at position 3.
        val functionData = MenuResponse.Data()
        functionData.title = getString(R.string.txt_all)
        functionData.localIcon = R.mipmap.icon_c_all
        functionList.add(functionData)

        // Uses four columns. With at most seven server items plus the local entry, the grid holds
        // at most eight cells, which fill two rows.
        requireView().findViewById<FullRecyclerView>(R.id.functionRlv).layoutManager = GridLayoutManager(activity, 4)
        homeFunctionAdapter = HomeFunctionAdapter(requireActivity(), functionList, R.layout.item_home_function)
        // The last position is always the local entry, which posts RX_SWITCH_WORK. Any other tap
        // first records the use of that menu, then opens its URL, or posts the same event when the
        // URL is null.
        homeFunctionAdapter!!.setOnItemClickListener { parent, view, position ->
            if (position == functionList.size - 1) {
                RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_SWITCH_WORK))
            } else {
                // The usage call runs on its own and its result is ignored, so navigation does not
                // wait for it.
                addMenuUseTotal(functionList[position].id)
                if (functionList[position].url != null) {
                    val intent = Intent(activity, LabWebViewActivity::class.java)
                    intent.putExtra("url", functionList[position].url)
                    startActivity(intent)
                } else {
                    RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_SWITCH_WORK))
                }
            }

        }
        requireView().findViewById<FullRecyclerView>(R.id.functionRlv).adapter = homeFunctionAdapter

        requireView().findViewById<FullRecyclerView>(R.id.upcomingRlv).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        upcomingAdapter = UpcomingAdapter(requireActivity(), upcomingList, R.layout.item_home_upcoming)
        // A tap marks the row read through read(position, 0) whether or not it leads anywhere.
        upcomingAdapter!!.setOnItemClickListener { parent, view, position ->
            read(position, 0)

            if (upcomingList[position].extras != null) {
                // Rows without extras or with an empty goto2 are only marked read, and nothing
                // opens.
                if (TextUtils.isEmpty(upcomingList[position].extras?.goto2) == false) {
                    // The message id is joined with "&". For example, goto2 "page?a=1" and id "9"
                    // give lwWebUrl + "page?a=1&msgid=9".
                    val url: String = UrlRequest.lwWebUrl + upcomingList[position].extras?.goto2.toString() + "&msgid=" + upcomingList[position].id
                    val intent = Intent(activity, LabWebViewActivity::class.java)
                    intent.putExtra("url", url)
                    startActivity(intent)
                }
            }
        }
        // Adds a 10dp white gap between to-do rows.
        requireView().findViewById<FullRecyclerView>(R.id.upcomingRlv).addItemDecoration(
            RecycleViewDivider(
                activity,
                RecyclerView.VERTICAL,
                SizeUtils.dp2px(10f),
                resources.getColor(R.color.white)
            )
        )
        requireView().findViewById<FullRecyclerView>(R.id.upcomingRlv).adapter = upcomingAdapter

        requireView().findViewById<FullRecyclerView>(R.id.AnnouncementRlv).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        announcementAdapter = AnnouncementAdapter(requireActivity(), announcementList, R.layout.item_home_announcement)
        // Marks the announcement read, then opens the detail URL that LocalUtils.getNoticeDetail
        // returns for the row id. Unlike to-do rows, every announcement tap navigates.
        announcementAdapter!!.setOnItemClickListener { parent, view, position ->
            read(position, 1)
            val url = LocalUtils.getNoticeDetail(announcementList[position].id)
            val intent = Intent(activity, LabWebViewActivity::class.java)
            intent.putExtra("url", url)
            startActivity(intent)
        }
        // Adds a 10dp gap in the normalBg color between announcement rows.
        requireView().findViewById<FullRecyclerView>(R.id.AnnouncementRlv).addItemDecoration(
            RecycleViewDivider(
                activity,
                RecyclerView.VERTICAL,
                SizeUtils.dp2px(10f),
                resources.getColor(R.color.normalBg)
            )
        )
        requireView().findViewById<FullRecyclerView>(R.id.AnnouncementRlv).adapter = announcementAdapter

        // The back area closes the whole hosting activity, not just this fragment.
        requireView().findViewById<ConstraintLayout>(R.id.cltBack).setOnClickListener {
            requireActivity().finish()
        }
    }

    /**
     * The subscription is registered first, and the cached profile label is drawn before the
     * requests start. The five requests are asynchronous and may finish in any order. The menu and
     * notice responses are added to their lists without clearing them, so every call of these two
     * adds rows again.
     */
    override fun initData() {
        registerRxBus()
        setPersonalData()
        setJPushId()
        hasNew()
        getMenuByUseTotal()
        notice()

    }

    /**
     * Sends the session id to setJpushId and ignores the result. A loading dialog is shown on
     * subscribe and dismissed in onFinish.
     */
    private fun setJPushId() {
        LwRetrofitClient.getInstance()
            .create(ApiService::class.java)
            .setJpushId(LocalUtils.lwSeSID, "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
            .subscribe(object : ApiObserver<Any?>(this.getLifecycle()) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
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

    override fun onResume() {
        super.onResume()
        appTop()
        toDoList()
    }

    /**
     * Can only make the message entry visible. Nothing here hides it again, so once has_new was
     * "1" it stays shown.
     */
    private fun hasNew() {
        LwRetrofitClient.getInstance()
            .create(ApiService::class.java)
            .hasNew(LocalUtils.lwSeSID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {

            }
            .subscribe(object : ApiObserver<HasNewResponse?>(this.getLifecycle()) {
                override fun onSuccess(t: HasNewResponse?) {
                    super.onSuccess(t)
                    if (t == null) {
                        return
                    }
                    if (t.has_new == "1") {
                        requireView().findViewById<ConstraintLayout>(R.id.CltMessage).visibility = View.VISIBLE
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

    private fun notice() {
        LwRetrofitClient.getInstance()
            .create(ApiService::class.java)
            .notice(LocalUtils.lwSeSID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {

            }
            .subscribe(object : ApiObserver<NoticeResponse?>(this.getLifecycle()) {
                override fun onSuccess(t: NoticeResponse?) {
                    super.onSuccess(t)
                    if (t == null) {
                        return
                    }
                    var rows = t.rows
                    if (rows == null) {
                        return
                    }
                    // The container is shown when rows arrive and is never hidden here. An empty
                    // response changes neither the container nor the list.
                    if (rows.size > 0) {
                        requireView().findViewById<ConstraintLayout>(R.id.cltAnnouncement).visibility = View.VISIBLE
                    }
                    announcementList.addAll(rows)
                    announcementAdapter?.notifyDataSetChanged()
                }

                override fun onFinish() {
                    super.onFinish()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }

    /**
     * Shows at most five to-do rows. A null response or null rows leaves the current list
     * unchanged.
     */
    private fun toDoList() {
        LwRetrofitClient.getInstance()
            .create(ApiService::class.java)
            .toDoList(LocalUtils.lwSeSID, "1", "5")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {

            }
            .subscribe(object : ApiObserver<ToDoListResponse?>(this.getLifecycle()) {
                override fun onSuccess(t: ToDoListResponse?) {
                    super.onSuccess(t)
                    if (t == null) {
                        return
                    }
                    var rows = t.rows
                    if (rows == null) {
                        return
                    }
                    // An empty rows list still clears upcomingList below. The container keeps
                    // whatever visibility it had, so a section shown earlier stays visible with no
                    // rows.
                    if (rows.size > 0) {
                        requireView().findViewById<ConstraintLayout>(R.id.cltUpcoming).visibility = View.VISIBLE
                    }
                    upcomingList.clear()
                    // Truncates to the first five rows. For example, eight rows from the server
                    // leave rows 0 to 4 in the list.
                    if (rows!!.size <= 5) {
                        upcomingList.clear()
                        upcomingList.addAll(0, rows)
                    } else {
                        upcomingList.clear()
                        upcomingList.addAll(0, rows.subList(0, 5))
                    }
                    upcomingAdapter?.notifyDataSetChanged()
                }

                override fun onFinish() {
                    super.onFinish()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })

    }

    /**
     * Fills the summary panel: its title, a main figure with a circular progress, and up to four
     * extra figures. Shows a loading dialog that onFinish dismisses.
     */
    private fun appTop() {
        LwRetrofitClient.getInstance()
            .create(ApiService::class.java)
            .seAppTop(LocalUtils.lwSeSID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                showDialog()
            }
            .subscribe(object : ApiObserver<AppTopResponse?>(this.getLifecycle()) {
                override fun onSuccess(t: AppTopResponse?) {
                    super.onSuccess(t)
                    if (t == null) {
                        return
                    }
                    requireView().findViewById<AppCompatTextView>(R.id.tvName).text = t.title
                    // tvNum is given the raw value before the suffix is trimmed below, so the
                    // screen keeps the "w" while the calculation uses the number.
                    t.top?.let { top ->
                        requireView().findViewById<AppCompatTextView>(R.id.tvNum).text = top.value
                        requireView().findViewById<AppCompatTextView>(R.id.tvNumDes).text = top.title
                        var value: Float = 0f
                        // A trailing "w" multiplies the number by 10000. For example, "1.5w"
                        // becomes "1.5" and then 15000f. A string that is still not a number after
                        // trimming makes toFloat throw NumberFormatException.
                        if (top.value.contains("w")) {
                            top.value = top.value.substring(0, top.value.length - 1);
                            value = top.value.toFloat() * 10000
                        } else {
                            value = top.value.toFloat()
                        }
                        var value2: Float = 0f
                        if (top.total.contains("w")) {
                            top.total = top.total.substring(0, top.total.length - 1);
                            value2 = top.total.toFloat() * 10000
                        } else {
                            value2 = top.total.toFloat()
                        }
                        // Progress is total / value * 100, truncated to an Int. For example, value
                        // "2w" (20000) and total "5000" give 25. When value truncates to 0, as 0
                        // or 0.4 do, progress is set to 0 and no division happens.
                        if (value.toInt() == 0) {
                            requireView().findViewById<CircularProgressView>(R.id.pv).setProgress(0)
                        } else {
                            requireView().findViewById<CircularProgressView>(R.id.pv).setProgress((value2 / value * 100).toInt())
                        }
                        // A click listener is attached only when a URL is present, and the target
                        // is lwWebUrl + url. Without a URL, tvNum gets no new listener.
                        if (!top.url.isNullOrEmpty()) {
                            val url = top.url
                            requireView().findViewById<AppCompatTextView>(R.id.tvNum).setOnClickListener {
                                val intent = Intent(activity, LabWebViewActivity::class.java)
                                intent.putExtra("url", UrlRequest.lwWebUrl + url)
                                startActivity(intent)

                            }
                        }
                    }
                    // Item i fills slot i+1 (llt1 to llt4) and makes it visible. Items past index
                    // 3 match no case and are skipped. Slots without an item keep the visibility
                    // they already had.
                    t.item?.let { item ->
                        for (i in 0 until item.size) {
                            when (i) {
                                0 -> {
                                    requireView().findViewById<LinearLayout>(R.id.llt1).visibility = View.VISIBLE
                                    requireView().findViewById<AppCompatTextView>(R.id.tv1).text = item[i].value
                                    requireView().findViewById<AppCompatTextView>(R.id.tv1des).text = item[i].title
                                    val url = item[i].url
                                    if (!url.isNullOrEmpty()) {
                                        requireView().findViewById<LinearLayout>(R.id.llt1).setOnClickListener {
                                            val intent = Intent(activity, LabWebViewActivity::class.java)
                                            intent.putExtra("url", UrlRequest.lwWebUrl + url)
                                            startActivity(intent)
                                        }
                                    }
                                }
                                1 -> {
                                    requireView().findViewById<LinearLayout>(R.id.llt2).visibility = View.VISIBLE
                                    requireView().findViewById<AppCompatTextView>(R.id.tv2).text = item[i].value
                                    requireView().findViewById<AppCompatTextView>(R.id.tv2des).text = item[i].title
                                    val url = item[i].url
                                    if (!url.isNullOrEmpty()) {
                                        requireView().findViewById<LinearLayout>(R.id.llt2).setOnClickListener {
                                            val intent = Intent(activity, LabWebViewActivity::class.java)
                                            intent.putExtra("url", UrlRequest.lwWebUrl + url)
                                            startActivity(intent)
                                        }
                                    }
                                }
                                2 -> {
                                    requireView().findViewById<LinearLayout>(R.id.llt3).visibility = View.VISIBLE
                                    requireView().findViewById<AppCompatTextView>(R.id.tv3).text = item[i].value
                                    requireView().findViewById<AppCompatTextView>(R.id.tv3des).text = item[i].title
                                    val url = item[i].url
                                    if (!url.isNullOrEmpty()) {
                                        requireView().findViewById<LinearLayout>(R.id.llt3).setOnClickListener {
                                            val intent = Intent(activity, LabWebViewActivity::class.java)
                                            intent.putExtra("url", UrlRequest.lwWebUrl + url)
                                            startActivity(intent)
                                        }
                                    }
                                }
                                3 -> {
                                    requireView().findViewById<LinearLayout>(R.id.llt4).visibility = View.VISIBLE
                                    requireView().findViewById<AppCompatTextView>(R.id.tv4).text = item[i].value
                                    requireView().findViewById<AppCompatTextView>(R.id.tv4des).text = item[i].title
                                    val url = item[i].url
                                    if (!url.isNullOrEmpty()) {
                                        requireView().findViewById<LinearLayout>(R.id.llt4).setOnClickListener {
                                            val intent = Intent(activity, LabWebViewActivity::class.java)
                                            intent.putExtra("url", UrlRequest.lwWebUrl + url)
                                            startActivity(intent)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Dismisses the dialog that was shown on subscribe. onFinish is where both the
                // success path and the failure path end up.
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
     * Passes "8" to getMenuByUseTotal and keeps at most seven of the returned items. The response
     * is used as a list.
     */
    private fun getMenuByUseTotal() {
        LwRetrofitClient.getInstance()
            .create(ApiService::class.java)
            .getMenuByUseTotal(LocalUtils.lwSeSID, "8")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {

            }
            .subscribe(object : ApiObserver<MenuResponse?>(this.getLifecycle()) {
                override fun onSuccess(t: MenuResponse?) {
                    super.onSuccess(t)
                    if (t == null) {
                        return
                    }
                    // Inserts at index 0 so the local "all" entry stays last. For example, ten
                    // items keep items 0 to 6, giving eight entries in total.
                    if (t!!.size <= 7) {
                        functionList.addAll(0, t)
                    } else {
                        functionList.addAll(0, t.subList(0, 7))
                    }

                    homeFunctionAdapter?.notifyDataSetChanged()
                }

                override fun onFinish() {
                    super.onFinish()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })

    }

    /**
     * Reports one use of the given menu id. Every callback only calls its superclass, so nothing
     * on screen changes.
     */
    private fun addMenuUseTotal(menuid: String) {
        LwRetrofitClient.getInstance()
            .create(ApiService::class.java)
            .addMenuUseTotal(LocalUtils.lwSeSID, menuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
            }
            .subscribe(object : ApiObserver<Any?>(this.getLifecycle()) {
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

    /**
     * Type 0 means a to-do row, and any other type means an announcement. A position past the end
     * of the chosen list returns before any request is made.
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
        // The tapped row itself is kept, so a reload of the list while the request runs marks no
        // other row.
        val upcoming = if (type == 0) upcomingList[position] else null
        val announcement = if (type == 0) null else announcementList[position]
        LwRetrofitClient.getInstance()
            .create(ApiService::class.java)
            .read(LocalUtils.lwSeSID, if (type == 0) upcoming?.id else announcement?.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
            }
            .subscribe(object : ApiObserver<Any?>(this.getLifecycle()) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    if (type == 0) {
                        // The update is applied to the tapped row when the response arrives, and
                        // the adapter is refreshed so the row redraws as read.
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



    override fun getLayoutResId(): Int {
        return R.layout.fragment_lab_home
    }

    //注册RxBus
    fun registerRxBus() {
        // Receives every RxEventEntity posted on the bus and reacts only to
        // RX_RENEW_PERSONAL_DATA, by redrawing the organization label. The subscribe lambda reads
        // no other field.
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)?.subscribe { entity ->
            if (entity.tpye == ConstantOther.RX_RENEW_PERSONAL_DATA) {
                setPersonalData()
            }
        }
        // RxBus.getDefault() is called with ?., so the subscription can be null. It is added to
        // RxSubscriptions only when it exists.
        if (disposable != null) {
            RxSubscriptions.add(disposable)
        }
    }

    /**
     * Reads the object cached under "hawk_personal_data" and casts it to UserinfoResponse, so any
     * other stored type throws ClassCastException. When nothing is cached, the label is left
     * unchanged. orgtitle goes into the txt_organization format string.
     */
    private fun setPersonalData() {
        val data = HawkUtils.getInstance().getHawk("hawk_personal_data")
        if (data != null) {
            val personalData = data as UserinfoResponse
            requireView().findViewById<AppCompatTextView>(R.id.tvOrganization).text = String.format(getString(R.string.txt_organization), personalData.orgtitle)
        }
    }

    /**
     * Matches registerRxBus: the same disposable that was added to RxSubscriptions there is passed
     * to RxSubscriptions.remove here.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxSubscriptions.remove(disposable)
    }
}
