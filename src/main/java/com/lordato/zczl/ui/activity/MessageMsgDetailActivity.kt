/*
 * Shows one category of messages as a paged list that can be pulled to refresh or to load more,
 * and lets the user open a message or pick several to delete. The refresh listener calls index,
 * which fetches ten rows per page for the intent's type and appends them to messageMsgDesList, the
 * list the adapter was built on. A tap opens a message through read and WebViewActivity, unless a
 * long press has put the adapter in selection mode, where taps toggle entries in clickData
 * instead. del sends the selected ids and, on success, leaves selection mode and reloads from page
 * one.
 */
package com.lordato.zczl.ui.activity

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.cjj.MaterialRefreshLayout
import com.cjj.MaterialRefreshListener
import com.lordato.zczl.R
import com.lordato.zczl.adapter.MessageMsgDesAdapter
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.response.IndexResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import com.lordato.zczl.views.recyclerview.RecycleViewDivider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MessageMsgDetailActivity : BaseActivity() {

    /**
     * Built in initView over messageMsgDesList; the code then changes that same list in place with
     * clear and addAll and calls notifyDataSetChanged, rather than handing the adapter a new list.
     */
    var messageMsgDesAdapter: MessageMsgDesAdapter? = null
    /**
     * Message type from the "second_param" extra, passed to every page request.
     */
    private var type: String? = null
    var messageMsgDesList: ArrayList<IndexResponse.Rows> = ArrayList()
    /**
     * Number of the next page to request. A value of 1 makes the next successful load replace the
     * list, and each successful load with rows moves it on by one.
     */
    var page: Int = 1
    /**
     * Selection keyed by adapter position: true marks a row chosen for deletion, while a missing
     * key or false means not chosen.
     */
    var clickData: HashMap<Int, Boolean> = HashMap()

    override fun getLayoutResId(): Int {
        return R.layout.activity_message_msg_detail
    }

    override fun initView() {
        findViewById<AppCompatTextView>(R.id.tvTitle).text = intent.getStringExtra("first_param")
        findViewById<AppCompatImageView>(R.id.imgMore).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.mgsRlv).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        messageMsgDesAdapter = MessageMsgDesAdapter(this@MessageMsgDetailActivity, messageMsgDesList, R.layout.item_message_msg_des)
        // What a tap does depends on the adapter's longClick flag, which the long-press listener
        // sets and which the cancel button and a successful delete clear.
        messageMsgDesAdapter?.setOnItemClickListener { adapter, view, position ->
            if (messageMsgDesAdapter?.longClick == true) {
                // Toggles the row: missing or false becomes true and true becomes false, so a
                // second tap on the same row deselects it.
                clickData[position] = clickData[position] == null || clickData[position] != true
                messageMsgDesAdapter?.setClickData(clickData)
                messageMsgDesAdapter?.notifyDataSetChanged()
            } else {
                // The read request runs in the background while the web page opens at once;
                // opening the page does not wait for the reply.
                read(position)
                val detail = LocalUtils.getMessageDetail(messageMsgDesList[position].type, messageMsgDesList[position].business_id)
                val i = Intent(this@MessageMsgDetailActivity, WebViewActivity::class.java)
                i.putExtra("url", detail)
                startActivity(i)
            }
        }
        // A long press on any row shows the delete bar and starts a new selection with an empty
        // map, so choices from an earlier selection are dropped.
        messageMsgDesAdapter?.setOnItemLongClickListener { adapter, view, position ->
            findViewById<ConstraintLayout>(R.id.cltDelete).visibility = View.VISIBLE
            clickData = HashMap()
            messageMsgDesAdapter?.setClickData(clickData)
            messageMsgDesAdapter?.longClick = true
            messageMsgDesAdapter?.notifyDataSetChanged()
            true
        }
        findViewById<RecyclerView>(R.id.mgsRlv).addItemDecoration(RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL,
                SizeUtils.dp2px(0.5f), resources.getColor(R.color.c_E8E8E8)))
        findViewById<RecyclerView>(R.id.mgsRlv).adapter = messageMsgDesAdapter
        type = intent.getStringExtra("second_param")
        // Pull-down restarts at page 1, while load-more asks for whatever page the last successful
        // load left in page.
        findViewById<MaterialRefreshLayout>(R.id.refresh).setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                page = 1
                index(type)
            }

            override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
                index(type)
            }
        })
        findViewById<AppCompatTextView>(R.id.tvDetele).setOnClickListener { del() }
        // Cancel leaves clickData as it is; the next long press replaces it anyway.
        findViewById<AppCompatTextView>(R.id.tvCancel).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.cltDelete).visibility = View.GONE
            messageMsgDesAdapter?.longClick = false
            messageMsgDesAdapter?.notifyDataSetChanged()
        }
    }

    override fun initData() {
        // Starts the refresh listener set in initView, so the first page loads as if the user had
        // pulled down.
        findViewById<MaterialRefreshLayout>(R.id.refresh).autoRefresh()
    }

    /**
     * 删除
     */
    private fun del() {
        // Joins the ids of the selected rows with commas. For example, rows 0 and 2 chosen with
        // ids 7 and 9 give "7,9," before the trailing comma is cut to "7,9".
        var id = ""
        for (i in messageMsgDesList.indices) {
            if (clickData[i] == true) {
                id = (id + messageMsgDesList[i].id + ",")
            }
        }
        // The trim runs only when something was added, so substring never gets a negative end.
        if (id.isNotEmpty()) {
            id = id.substring(0, id.length - 1)
        }
        KLog.d("ffffffffffffa>$id")
        RetrofitClient.getInstance().create(ApiService::class.java)
                .del(LocalUtils.getSID(), id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { }
                .subscribe(object : ApiObserver<Any>(lifecycle) {
                    override fun onSuccess(t: Any?) {
                        super.onSuccess(t)
                        // After the server deletes, selection mode ends and the list reloads from
                        // page 1, so the removed rows drop out of the list.
                        findViewById<ConstraintLayout>(R.id.cltDelete).visibility = View.GONE
                        messageMsgDesAdapter?.longClick = false
                        messageMsgDesAdapter?.notifyDataSetChanged()
                        page = 1
                        index(type)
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
     * 阅读消息
     */
    private fun read(position: Int) {
        val row = messageMsgDesList[position]
        RetrofitClient.getInstance().create(ApiService::class.java)
                .read(LocalUtils.getSID(), row.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { }
                .subscribe(object : ApiObserver<Any>(lifecycle) {
                    override fun onSuccess(t: Any?) {
                        super.onSuccess(t)
                        // Marks only the local copy, so the adapter shows the item as read without
                        // a reload; the row tapped, whatever a reload did to the list since.
                        row.is_read = "1"
                        messageMsgDesAdapter?.notifyDataSetChanged()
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
     * 获取消息列表
     */
    private fun index(type: String?) {
        // Requests the current page with a page size of "10". showDialog runs when the request is
        // subscribed, and dismissDialog in onFinish closes it.
        RetrofitClient.getInstance().create(ApiService::class.java)
                .index(LocalUtils.getSID(), type, page.toString(), "10")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showDialog() }
                .subscribe(object : ApiObserver<IndexResponse>(lifecycle) {
                    override fun onSuccess(t: IndexResponse?) {
                        super.onSuccess(t)
                        // A null response or null rows leaves both the list and page untouched, so
                        // the same page is requested next time.
                        if (t != null && t.rows != null) {
                            // Example: a refresh sets page to 1, the first reply clears the list
                            // and adds its rows, and page becomes 2. A later load-more then asks
                            // for page 2, appends those rows and leaves page at 3.
                            if (page == 1) {
                                messageMsgDesList.clear()
                            }
                            page++
                            messageMsgDesList.addAll(t.rows!!)
                            messageMsgDesAdapter?.notifyDataSetChanged()
                            // The empty-state text shows over an empty list, whose refresh layout
                            // stays to be pulled again.
                            if (messageMsgDesList.size > 0) {
                                findViewById<AppCompatTextView>(R.id.tvNoMessage).visibility = View.GONE
                                findViewById<MaterialRefreshLayout>(R.id.refresh).visibility = View.VISIBLE
                            } else {
                                findViewById<AppCompatTextView>(R.id.tvNoMessage).visibility = View.VISIBLE
                            }
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Stops both the pull-down and the load-more indicators, since this one
                        // method serves both actions.
                        findViewById<MaterialRefreshLayout>(R.id.refresh).finishRefresh()
                        findViewById<MaterialRefreshLayout>(R.id.refresh).finishRefreshLoadMore()
                        dismissDialog()
                    }

                    override fun onFailed(e: Throwable) {
                        super.onFailed(e)
                    }
                })
    }

    override fun initImmersionBar() {

    }

}
