/*
 * Shows a paged list of stir messages, loaded ten at a time by messageIndex through
 * pull-to-refresh and load-more, with page holding the next page to request. Tapping an item
 * normally tells the server it was read and opens its detail page in WebViewActivity. A long press
 * puts the adapter into selection mode, where taps toggle entries in clickData and the cltDelete
 * bar is shown. The delete button sends the checked ids and, on success, leaves selection mode and
 * reloads from page 1. Every change made in place to messageMsgDesList is followed by
 * notifyDataSetChanged.
 */
package com.lordato.zczl.ui.digitalStirring

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.cjj.MaterialRefreshLayout
import com.cjj.MaterialRefreshListener
import com.lordato.zczl.R
import com.lordato.zczl.adapter.StirMessageDesAdapter
import com.lordato.zczl.base.BaseFragment
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.StirRetrofitClient
import com.lordato.zczl.okhttp.response.IndexResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.ui.activity.WebViewActivity
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import com.lordato.zczl.views.recyclerview.RecycleViewDivider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_stir_message_msg.*

class StirMessageFragment : BaseFragment() {
    // Built in initView over messageMsgDesList; its longClick flag decides whether a tap selects
    // an item or opens it.
    var messageMsgDesAdapter: StirMessageDesAdapter? = null
    // Rows of all loaded pages in order; messageIndex clears it when page is 1 and appends
    // otherwise.
    var messageMsgDesList: ArrayList<IndexResponse.Rows> = ArrayList()
    // Example: a refresh sets 1, and a successful reply makes it 2; a load-more then asks for page
    // 2, and its reply makes it 3.
    var page = 1
    // Keys are indexes into messageMsgDesList and values are the checked state. del() reads it by
    // the same indexes, so a reload of page 1, which replaces the list, empties it.
    var clickData =  HashMap<Int, Boolean>()

    // Wires the list, click handlers, refresh listener and delete bar buttons, then starts the
    // first load through autoRefresh.
    override fun initView() {
        statusBar.height = BarUtils.getStatusBarHeight()
        mgsRlv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        messageMsgDesAdapter = StirMessageDesAdapter(requireActivity(),messageMsgDesList, R.layout.item_stir_message_des)
        // The position is used directly as an index into messageMsgDesList and as the key in
        // clickData.
        messageMsgDesAdapter?.setOnItemClickListener { _, _, position ->
            if (messageMsgDesAdapter?.longClick == true){
                // In selection mode a tap toggles the item's checked state
                clickData[position]=if (clickData[position]==null || clickData[position]==false){
                    true
                }else
                    false
                messageMsgDesAdapter?.setClickData(clickData)
                messageMsgDesAdapter?.notifyDataSetChanged()
            }else {
                // read is asynchronous, so the detail page opens without waiting for the server's
                // reply.
                read(position)
                // The detail url is built by LocalUtils from the row's type and business_id.
                val url = LocalUtils.getMessageDetail(messageMsgDesList[position].type,messageMsgDesList[position].business_id)
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("url", url)
                startActivity(intent)
            }
        }
        // A long press on any item starts selection with an empty map; returning true consumes the
        // event.
        messageMsgDesAdapter?.setOnItemLongClickListener{ _, _, _ ->
            cltDelete.visibility = View.VISIBLE
            // A new map replaces the old one, so it has to be handed to the adapter again.
            clickData= HashMap<Int, Boolean>()
            messageMsgDesAdapter?.setClickData(clickData)
            messageMsgDesAdapter?.longClick=true
            messageMsgDesAdapter?.notifyDataSetChanged()
            true
        }
        mgsRlv.addItemDecoration(
            RecycleViewDivider(
                activity, LinearLayoutManager.VERTICAL,
                SizeUtils.dp2px(0.5f), resources.getColor(R.color.c_E8E8E8)
            )
        )
        mgsRlv.adapter = messageMsgDesAdapter
        // A pull-down resets page to 1 so the reply replaces the list; load-more keeps page so the
        // reply is appended.
        refresh.setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                page = 1
                messageIndex()
            }

            override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
                messageIndex()
            }
        })
        // This triggers onRefresh, which performs the first load.
        refresh.autoRefresh()
        tvDetele.setOnClickListener {
            del()
        }
        // Cancel hides the bar and leaves selection mode; clickData is kept until the next long
        // press replaces it.
        tvCancel.setOnClickListener {
            cltDelete.visibility = View.GONE
            messageMsgDesAdapter?.longClick=false
            messageMsgDesAdapter?.notifyDataSetChanged()
        }
    }

    // Sends the checked messages for deletion; on success it leaves selection mode and reloads
    // from page 1, which also clears clickData.
    private fun del() {
        // Comma-separated ids of the checked messages
        var ids=""
        // Only keys that fall inside the current list are read, in list order.
        for (i in 0 until messageMsgDesList.size){
            if (clickData[i]==true){
                ids+="${messageMsgDesList[i].id},"
            }
        }
        if (ids.length>0){
            // Drops the trailing comma: if indexes 0 and 2 are checked with ids 5 and 9, "5,9,"
            // becomes "5,9".
            ids=ids.substring(0,ids.length-1)
        }
        KLog.d("ffffffffffffa>$ids")
        // The request carries the session id from LocalUtils.getSID, runs on the io scheduler and
        // reports on the main thread.
        StirRetrofitClient.getInstance().create(ApiService::class.java)
            .stirDel(LocalUtils.getSID(),ids)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
            }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(data: Any?) {
                    super.onSuccess(data)
                    cltDelete.visibility = View.GONE
                    messageMsgDesAdapter?.longClick=false
                    messageMsgDesAdapter?.notifyDataSetChanged()
                    page=1
                    messageIndex()
                }

                override fun onFinish() {
                    super.onFinish()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }

    // The row is captured before the request, so the reply updates that same object even if the
    // list is reloaded meanwhile.
    private fun read(position: Int) {
        val row = messageMsgDesList[position]
        StirRetrofitClient.getInstance().create(ApiService::class.java)
            .stirRead(LocalUtils.getSID(),row.id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
            }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(data: Any?) {
                    super.onSuccess(data)
                    // The tapped item is marked read locally only after the server confirms. The host
                    // activity must be StirMainActivity, because of the cast below, so it can
                    // recount unread messages.
                    row.is_read = "1"
                    messageMsgDesAdapter?.notifyDataSetChanged()
                    (requireActivity() as StirMainActivity).notreadcount()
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
        return R.layout.fragment_stir_message_msg
    }

    override fun initData() {
    }

    // Requests page number page with a page size of 10, showing a dialog while it waits.
    private fun messageIndex() {
        StirRetrofitClient.getInstance().create(ApiService::class.java)
            .stirMsgIndex(LocalUtils.getSID(),page.toString(),"10")
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
                // Shown at subscription and dismissed in onFinish.
                showDialog()
            }
            .subscribe(object : ApiObserver<IndexResponse>(lifecycle) {
                override fun onSuccess(data: IndexResponse?) {
                    super.onSuccess(data)
                    data?.let {
                        // A null rows field leaves the list and page unchanged.
                        data.rows?.run {
                            if (page == 1) {
                                messageMsgDesList.clear()
                                clickData.clear()
                            }
                            // Advanced on every reply with rows, even when fewer than 10 came
                            // back, so page always names the next page to fetch.
                            page++
                            messageMsgDesList.addAll(this)
                            messageMsgDesAdapter?.notifyDataSetChanged()
                            // An empty result shows the no-message text over the refresh layout,
                            // which stays to be pulled again.
                            if (messageMsgDesList.size > 0) {
                                tvNoMessage.visibility = View.GONE
                                refresh.visibility = View.VISIBLE
                            } else {
                                tvNoMessage.visibility = View.VISIBLE
                            }
                        }
                    }
                }

                // Stops both indicators, whichever one started the load, and dismisses the dialog
                // opened in doOnSubscribe.
                override fun onFinish() {
                    super.onFinish()
                    refresh.finishRefresh()
                    refresh.finishRefreshLoadMore()
                    dismissDialog()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }

}
