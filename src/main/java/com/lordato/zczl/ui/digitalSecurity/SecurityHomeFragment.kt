/*
 * Builds the security home screen: a summary header with a circular progress view, a grid of
 * frequently used menu entries that ends in a fixed "all" cell, a list of up to five to-do rows
 * and a notice list. initView binds each RecyclerView to an adapter built on one of the fragment's
 * lists, and the network methods later change those lists and call notifyDataSetChanged. initData
 * sends the one-time requests (message flag, menu, notices, push id) and subscribes to RxBus,
 * while onResume fetches the header and to-do list again each time the screen comes back. Each
 * request goes through SecRetrofitClient with LocalUtils.lwSeSID, runs on the io scheduler and
 * reports on the main thread to an ApiObserver tied to the fragment lifecycle. Taps either open
 * SecWebViewActivity with a built URL or post RxBus events for other subscribers.
 */
package com.lordato.zczl.ui.digitalSecurity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.lordato.zczl.okhttp.SecRetrofitClient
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
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SecurityHomeFragment : BaseFragment() {

    /**
     * Backs the menu grid. The "all" cell added in initView stays the final element because menu
     * results are inserted at index 0, and the grid click handler relies on that position.
     */
    var functionList = ArrayList<MenuResponse.Data>()
    var upcomingList = ArrayList<ToDoListResponse.Rows>()
    /**
     * Holds notice rows; notice appends to it, and notice is only called from initData.
     */
    var announcementList = ArrayList<NoticeResponse.Rows>()

    /**
     * Set in initView; network callbacks use safe calls on these, so a response that arrives
     * before initView does not throw here.
     */
    var homeFunctionAdapter: HomeFunctionAdapter? = null
    var upcomingAdapter: UpcomingAdapter? = null
    var announcementAdapter: AnnouncementAdapter? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_security_home
    }

    override fun initView() {
        // Sizes the placeholder view to the status bar height so the content below starts under
        // the status bar.
        requireView().findViewById<TextView>(R.id.statusBar).height = BarUtils.getStatusBarHeight()

        // The message entry only posts RX_SWITCH_MESSAGE on RxBus; whoever subscribes to that
        // event does the switching.
        requireView().findViewById<ConstraintLayout>(R.id.CltMessage).setOnClickListener {
            RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_SWITCH_MESSAGE))
        }

        //全部
        val entity = MenuResponse.Data()
        // The "all" cell is built locally with a title and a local icon and has no url; it is
        // added before any menu data arrives.
        entity.title = getString(R.string.txt_all)
        entity.setLocalIcon(R.mipmap.icon_c_all)
        functionList.add(entity)
        // Four columns: up to seven menu entries plus the "all" cell give at most eight cells,
        // which is two full rows.
        requireView().findViewById<FullRecyclerView>(R.id.functionRlv).layoutManager = GridLayoutManager(activity, 4)
        homeFunctionAdapter = HomeFunctionAdapter(requireActivity(), functionList, R.layout.item_home_function)
        homeFunctionAdapter!!.setOnItemClickListener { adapter, view, position ->
            if (position == functionList.size - 1) {
                RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_SWITCH_WORK))
            } else {
                // Usage is reported for every menu entry that is tapped, whether or not it has a
                // url; the request is sent without waiting for its result before navigating.
                addMenuUseTotal(functionList[position].getId())

                // Entries with a url open it directly in SecWebViewActivity. Entries without one
                // fall back to the same RX_SWITCH_WORK event as the "all" cell.
                if (functionList[position].url != null) {
                    val intent = Intent(activity, SecWebViewActivity::class.java)
                    intent.putExtra("url", functionList[position].url)
                    startActivity(intent)
                } else {
                    RxBus.getDefault()?.post(RxEventEntity(ConstantOther.RX_SWITCH_WORK))
                }
            }
        }
        requireView().findViewById<FullRecyclerView>(R.id.functionRlv).adapter = homeFunctionAdapter

        //待办
        requireView().findViewById<FullRecyclerView>(R.id.upcomingRlv).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        upcomingAdapter = UpcomingAdapter(requireActivity(), upcomingList, R.layout.item_home_upcoming)
        upcomingAdapter!!.setOnItemClickListener { adapter, view, position ->
            read(position, 0)
            // A row opens only when extras exists and goto2 is non-empty; otherwise the tap has no
            // effect beyond the read request.
            if (upcomingList[position]?.extras != null) {
                if (!TextUtils.isEmpty(upcomingList[position]?.extras?.goto2)) {
                    // The URL is the web base, then goto2, then "&msgid=" and the row id. For id
                    // 42 it ends in "&msgid=42".
                    val url = UrlRequest.getSecWebUrl() + upcomingList[position]?.extras?.goto2 + "&msgid=" + upcomingList[position]?.id
                    val intent = Intent(activity, SecWebViewActivity::class.java)
                    intent.putExtra("url", url)
                    startActivity(intent)
                }
            }
        }
        // Puts a 10 dp white gap between to-do rows.
        requireView().findViewById<FullRecyclerView>(R.id.upcomingRlv).addItemDecoration(
                RecycleViewDivider(activity,
                        LinearLayoutManager.VERTICAL,
                        SizeUtils.dp2px(10f),
                        resources.getColor(R.color.white)
                )
        )
        requireView().findViewById<FullRecyclerView>(R.id.upcomingRlv).adapter = upcomingAdapter

        //通知
        requireView().findViewById<FullRecyclerView>(R.id.AnnouncementRlv).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        announcementAdapter = AnnouncementAdapter(requireActivity(), announcementList, R.layout.item_home_announcement)
        announcementAdapter!!.setOnItemClickListener { adapter, view, position ->
            read(position, 1)
            // Notices open a detail URL that LocalUtils builds from the notice id, not a path sent
            // by the server.
            val url = LocalUtils.getNoticeDetail(announcementList[position].id)

            val intent = Intent(activity, SecWebViewActivity::class.java)
            intent.putExtra("url", url)
            startActivity(intent)

        }
        // Puts a 10 dp gap in the normalBg colour between notice rows, unlike the white gap used
        // for to-do rows.
        requireView().findViewById<FullRecyclerView>(R.id.AnnouncementRlv).addItemDecoration(
                RecycleViewDivider(activity,
                        LinearLayoutManager.VERTICAL,
                        SizeUtils.dp2px(10f),
                        resources.getColor(R.color.normalBg)
                )
        )
        requireView().findViewById<FullRecyclerView>(R.id.AnnouncementRlv).adapter = announcementAdapter

        // The back button finishes the whole hosting activity, not just this fragment.
        requireView().findViewById<ConstraintLayout>(R.id.cltBack).setOnClickListener {
            requireActivity().finish()
        }
    }

    override fun initData() {
        registerRxBus()
        setPersonalData()
        setJPushId()
        hasNew()
        getMenuByUseTotal()
        notice()
    }

    /**
     * Registers the session with the push service endpoint and passes an empty string as the
     * second argument. No response field is read; the overrides only call their super methods.
     */
    private fun setJPushId() {
        SecRetrofitClient.getInstance().create(ApiService::class.java)
                .setJpushId(LocalUtils.lwSeSID, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                    }
                })
                .subscribe(object : ApiObserver<Any?>(lifecycle) {
                    override fun onSuccess(`object`: Any?) {
                        super.onSuccess(`object`)
                    }

                    override fun onFinish() {
                        super.onFinish()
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
     * Asks whether there are new messages for this session; the result decides whether the message
     * entry is shown.
     */
    private fun hasNew() {
        SecRetrofitClient.getInstance().create(ApiService::class.java)
                .hasNew(LocalUtils.lwSeSID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                    }
                })
                .subscribe(object : ApiObserver<HasNewResponse?>(lifecycle) {
                    override fun onSuccess(`object`: HasNewResponse?) {
                        super.onSuccess(`object`)
                        if (`object` != null) {
                            // Only has_new equal to "1" changes anything. Any other value, a null
                            // body or a failure leaves the entry's visibility as it was, so this
                            // call can show the entry but never hides it.
                            if(`object`.has_new=="1"){
                                requireView().findViewById<ConstraintLayout>(R.id.CltMessage).visibility=View.VISIBLE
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

    /**
     * Loads notices once. The section becomes visible only when rows is non-empty, and rows are
     * appended to announcementList without clearing it first.
     */
    private fun notice() {
        SecRetrofitClient.getInstance().create(ApiService::class.java)
                .notice(LocalUtils.lwSeSID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                    }
                })
                .subscribe(object : ApiObserver<NoticeResponse?>(lifecycle) {
                    override fun onSuccess(`object`: NoticeResponse?) {
                        super.onSuccess(`object`)
                        if (`object` != null) {
                            if (`object`!!.rows != null) {
                                // An empty rows list leaves the section's visibility unchanged but
                                // still runs addAll and notify, which has no visible effect.
                                if(`object`!!.rows!!.size>0){
                                    requireView().findViewById<ConstraintLayout>(R.id.cltAnnouncement).visibility=View.VISIBLE
                                }

                                announcementList.addAll(`object`.rows!!)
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

    /**
     * Requests to-do rows with the arguments "1" and "5"; the response is trimmed to five rows
     * again below, whatever its size.
     */
    private fun toDoList() {
        SecRetrofitClient.getInstance().create(ApiService::class.java)
                .toDoList(LocalUtils.lwSeSID,"1","5")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                    }
                })
                .subscribe(object : ApiObserver<ToDoListResponse?>(lifecycle) {
                    override fun onSuccess(`object`: ToDoListResponse?) {
                        super.onSuccess(`object`)
                        if (`object` != null) {
                            if (`object`!!.getRows() != null) {
                                if(`object`!!.getRows()!!.size>0){
                                    // The to-do section is made visible when rows exist; a later
                                    // empty response clears the list but does not hide the section
                                    // again.
                                    requireView().findViewById<ConstraintLayout>(R.id.cltUpcoming).visibility=View.VISIBLE
                                }

                                // Keeps at most five rows. For example, eight returned rows keep
                                // indexes 0 to 4. Both branches clear first, so repeated onResume
                                // calls replace the rows instead of stacking them.
                                if (`object`!!.getRows()!!.size <= 5) {
                                    upcomingList.clear()
                                    upcomingList.addAll(0, `object`!!.getRows()!!)
                                } else {
                                    upcomingList.clear()
                                    upcomingList.addAll(0, `object`!!.getRows()!!.subList(0,5))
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

    /**
     * Fills the header. showDialog runs when the request is subscribed and dismissDialog runs in
     * onFinish, so the loading dialog surrounds the request.
     */
    private fun appTop() {
        SecRetrofitClient.getInstance().create(ApiService::class.java)
                .seAppTop(LocalUtils.lwSeSID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                        showDialog()
                    }
                })
                .subscribe(object : ApiObserver<AppTopResponse?>(lifecycle) {
                    override fun onSuccess(`object`: AppTopResponse?) {
                        super.onSuccess(`object`)
                        if (`object` != null) {
                            // Each findViewById result is used with a safe call, so a missing view
                            // in the layout skips that assignment.
                            requireView().findViewById<AppCompatTextView>(R.id.tvName)?.text = `object`.title

                            val top = `object`.top
                            if (top != null) {
                                // The label text is set from the raw value before the suffix is
                                // removed below, so the label still shows the "w" while only the
                                // number is parsed.
                                requireView().findViewById<AppCompatTextView>(R.id.tvNum)?.text = top.value
                                requireView().findViewById<AppCompatTextView>(R.id.tvNumDes)?.text = top.title

                                // a trailing "w" marks a value in units of ten thousand
                                var value: Float? = null
                                // A trailing "w" is cut off and the rest is multiplied by 10000.
                                // For example, "1.5w" becomes "1.5" and then 15000; "3000" parses
                                // as 3000. After the suffix is removed, both strings must parse as
                                // floats.
                                if (top!!.value.contains("w")) {
                                    // Writes the stripped string back into top.value, so top keeps
                                    // the numeric form after this point.
                                    top!!.value = top!!.value.substring(0, top!!.value.length - 1)
                                    value = top!!.value.toFloat() * 10000
                                } else {
                                    value = top!!.value.toFloat()
                                }

                                var total: Float? = null
                                // total follows the same rule, so "2w" gives 20000.
                                if (top!!.total.contains("w")) {
                                    top!!.total = top!!.total.substring(0, top!!.total.length - 1)
                                    total = top!!.total.toFloat() * 10000
                                } else {
                                    total = top!!.total.toFloat()
                                }

                                // Checks the integer part before dividing, so any value below 1,
                                // such as "0.5", sets progress to 0. Otherwise progress is total /
                                // value * 100, cut to an Int; total 3000 and value 15000 give 20.
                                if (value.toInt() == 0) {
                                    requireView().findViewById<CircularProgressView>(R.id.pv).setProgress(0)
                                } else {
                                    requireView().findViewById<CircularProgressView>(R.id.pv).setProgress(((total / value) * 100).toInt())
                                }

                                // The number is clickable only when url is non-empty. The listener
                                // captures top and puts UrlRequest.getSecWebUrl() in front of url.
                                if (top!!.url != null && top!!.url!!.isNotEmpty()) {
                                    requireView().findViewById<AppCompatTextView>(R.id.tvNum)?.setOnClickListener {
                                        val intent = Intent(activity, SecWebViewActivity::class.java)
                                        intent.putExtra("url", UrlRequest.getSecWebUrl() + top!!.url!!)
                                        startActivity(intent)
                                    }
                                }
                            }
                            // Items at indexes 0 to 3 fill slots llt1 to llt4 and make them
                            // visible. Later items match no branch and are not shown, and slots
                            // without an item keep the visibility set in the layout.
                            if (`object`!!.item != null) {
                                for (i in 0 until `object`!!.item!!.size) {
                                    when (i) {
                                        0 -> {
                                            requireView().findViewById<LinearLayout>(R.id.llt1).visibility = View.VISIBLE
                                            requireView().findViewById<AppCompatTextView>(R.id.tv1)?.text = `object`!!.item!!.get(i).value
                                            requireView().findViewById<AppCompatTextView>(R.id.tv1des)?.text = `object`!!.item!!.get(i).title

                                            if (`object`!!.item!!.get(i).url != null && `object`!!.item!!.get(i).url!!.isNotEmpty()) {
                                                // Each listener captures i and the response object,
                                                // so a tap opens the url of the item that filled
                                                // that slot in this response.
                                                requireView().findViewById<LinearLayout>(R.id.llt1).setOnClickListener {
                                                    val intent = Intent(activity, SecWebViewActivity::class.java)
                                                    intent.putExtra("url", UrlRequest.getSecWebUrl() + `object`!!.item!!.get(i).url)
                                                    startActivity(intent)
                                                }
                                            }
                                        }
                                        1 -> {
                                            requireView().findViewById<LinearLayout>(R.id.llt2).visibility = View.VISIBLE
                                            requireView().findViewById<AppCompatTextView>(R.id.tv2)?.text = `object`!!.item!!.get(i).value
                                            requireView().findViewById<AppCompatTextView>(R.id.tv2des)?.text = `object`!!.item!!.get(i).title

                                            if (`object`!!.item!!.get(i).url != null && `object`!!.item!!.get(i).url!!.isNotEmpty()) {
                                                requireView().findViewById<LinearLayout>(R.id.llt2).setOnClickListener {
                                                    val intent = Intent(activity, SecWebViewActivity::class.java)
                                                    intent.putExtra("url", UrlRequest.getSecWebUrl() + `object`!!.item!!.get(i).url!!)
                                                    startActivity(intent)
                                                }
                                            }
                                        }
                                        2 -> {
                                            requireView().findViewById<LinearLayout>(R.id.llt3).visibility = View.VISIBLE
                                            requireView().findViewById<AppCompatTextView>(R.id.tv3)?.text = `object`!!.item!!.get(i).value
                                            requireView().findViewById<AppCompatTextView>(R.id.tv3des)?.text = `object`!!.item!!.get(i).title

                                            if (`object`!!.item!!.get(i).url != null && `object`!!.item!!.get(i).url!!.isNotEmpty()) {
                                                requireView().findViewById<LinearLayout>(R.id.llt3).setOnClickListener {
                                                    val intent = Intent(activity, SecWebViewActivity::class.java)
                                                    intent.putExtra("url", UrlRequest.getSecWebUrl() + `object`!!.item!!.get(i).url!!)
                                                    startActivity(intent)
                                                }
                                            }
                                        }
                                        3 -> {
                                            requireView().findViewById<LinearLayout>(R.id.llt4).visibility = View.VISIBLE
                                            requireView().findViewById<AppCompatTextView>(R.id.tv4)?.text = `object`!!.item!!.get(i).value
                                            requireView().findViewById<AppCompatTextView>(R.id.tv4des)?.text = `object`!!.item!!.get(i).title

                                            if (`object`!!.item!!.get(i).url != null && `object`!!.item!!.get(i).url!!.isNotEmpty()) {
                                                requireView().findViewById<LinearLayout>(R.id.llt4).setOnClickListener {
                                                    val intent = Intent(activity, SecWebViewActivity::class.java)
                                                    intent.putExtra("url", UrlRequest.getSecWebUrl() + `object`!!.item!!.get(i).url!!)
                                                    startActivity(intent)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // dismissDialog is called here after super.onFinish, which ends the loading
                    // dialog started when the request was subscribed.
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
     * Fetches the most-used menu entries, passing "8" as the second argument. It runs once from
     * initData, which is why functionList is not cleared before the insert.
     */
    private fun getMenuByUseTotal() {
        SecRetrofitClient.getInstance().create(ApiService::class.java)
                .getMenuByUseTotal(LocalUtils.lwSeSID, "8")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                    }
                })
                .subscribe(object : ApiObserver<MenuResponse?>(lifecycle) {
                    override fun onSuccess(`object`: MenuResponse?) {
                        super.onSuccess(`object`)
                        if (`object` != null) {
                            // Keeps at most seven entries and inserts them in front of the "all"
                            // cell. For example, ten returned entries keep subList(0, 7), and
                            // "all" ends up at index 7.
                            if (`object`!!.size <= 7) {
                                functionList.addAll(0, `object`!!)
                            } else {
                                functionList.addAll(0, `object`!!.subList(0, 7))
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

    /**
     * Reports one use of the given menu id. The result is ignored and the screen is not updated.
     */
    private fun addMenuUseTotal(menuid: String) {
        SecRetrofitClient.getInstance().create(ApiService::class.java)
                .addMenuUseTotal(LocalUtils.lwSeSID, menuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                    }
                })
                .subscribe(object : ApiObserver<Any?>(lifecycle) {
                    override fun onSuccess(`object`: Any?) {
                        super.onSuccess(`object`)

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
     * type 0 refers to upcomingList and any other value to announcementList. A position outside
     * the chosen list returns before any request is made; the tapped row is kept, so a list
     * refilled before the answer arrives does not change which row is marked read.
     */
    private fun read(position: Int, type: Int) {
        if (type == 0) {
            if (upcomingList.size <= position) return
        } else {
            if (announcementList.size <= position) return
        }
        val upcoming = if (type == 0) upcomingList[position] else null
        val announcement = if (type == 0) null else announcementList[position]

        SecRetrofitClient.getInstance().create(ApiService::class.java)
                .read(LocalUtils.lwSeSID, if (type == 0) upcoming?.id else announcement?.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                    }
                })
                .subscribe(object : ApiObserver<Any?>(lifecycle) {
                    // On success only the row captured at tap time is changed: is_read becomes "1"
                    // and the matching adapter redraws. Nothing is fetched again.
                    override fun onSuccess(`object`: Any?) {
                        super.onSuccess(`object`)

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

    /**
     * Holds the RxBus subscription made in registerRxBus; onDestroy passes it to
     * RxSubscriptions.remove.
     */
    private var disposable: Disposable? = null
    /**
     * The subscription reacts only to events whose tpye is 1, which refresh the organization line
     * from cached user data while the view exists.
     */
    fun registerRxBus() {
        disposable = RxBus.getDefault()?.toObservable(RxEventEntity::class.java)?.subscribe(
                Consumer {
                    view ?: return@Consumer
                    if (it.tpye == ConstantOther.RX_RENEW_PERSONAL_DATA) {
                        setPersonalData()
                    }
                }
        )
        // The disposable is held in RxSubscriptions and removed in onDestroy. It stays active
        // while the fragment exists, not only while its view does, so events without a view are
        // ignored.
        RxSubscriptions.add(disposable)
    }

    /**
     * Reads the cached user info stored under hawk_personal_data, casts it to UserinfoResponse and
     * writes orgtitle into the organization line. If nothing is cached, the line keeps its current
     * text. It calls requireView, so it must run while the view exists, which is why the RxBus
     * handler checks view first.
     */
    private fun setPersonalData() {
        val obj = HawkUtils.getInstance().getHawk("hawk_personal_data")
        if (obj != null) {
            val response = obj as UserinfoResponse

            requireView().findViewById<AppCompatTextView>(R.id.tvOrganization).text = String.format(this.getString(R.string.txt_organization), response.orgtitle)
        }
    }

    /**
     * Pairs with RxSubscriptions.add in registerRxBus, so events posted after this point no longer
     * reach setPersonalData through this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxSubscriptions.remove(disposable)
    }
}
