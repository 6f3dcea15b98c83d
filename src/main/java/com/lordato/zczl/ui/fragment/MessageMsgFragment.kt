/*
 * Shows a horizontal row of fixed message categories above a paged list of message rows fetched
 * from the index API, with pull-to-refresh and load-more. Tapping a category opens
 * MessageMsgDetailActivity with the category's title and a type number. Tapping a row marks it
 * read on the server and opens its detail URL in WebViewActivity. A long press puts the list
 * adapter into selection mode, where taps toggle entries in clickData; the delete bar then either
 * cancels or sends the selected ids to the del API and reloads from page 1. The page field is
 * shared by refresh, load-more and delete, which is why each reload first resets it to 1.
 */
package com.lordato.zczl.ui.fragment

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.cjj.MaterialRefreshLayout
import com.cjj.MaterialRefreshListener
import com.lordato.zczl.R
import com.lordato.zczl.adapter.MessageMsgCategoryAdapter
import com.lordato.zczl.adapter.MessageMsgDesAdapter
import com.lordato.zczl.base.BaseFragment
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.response.IndexResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.ui.activity.MessageMsgDetailActivity
import com.lordato.zczl.ui.activity.WebViewActivity
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import com.lordato.zczl.views.recyclerview.RecycleViewDivider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MessageMsgFragment : BaseFragment() {
    var messageMsgCategoryAdapter: MessageMsgCategoryAdapter? = null
    var messageMsgDesAdapter: MessageMsgDesAdapter? = null
    /**
     * Category titles in display order; a title's index here also fixes the type number sent for
     * it, as position + 7.
     */
    var messageMsgCategoryList: ArrayList<String> = ArrayList()
    /**
     * Rows behind the lower list, handed to MessageMsgDesAdapter; index, read and del change it in
     * place and then call notifyDataSetChanged so the list redraws.
     */
    var messageMsgDesList: ArrayList<IndexResponse.Rows> = ArrayList()
    /**
     * Next page number to request; while it is 1 the next successful response replaces the list
     * instead of appending to it.
     */
    var page: Int = 1
    /**
     * Selection state keyed by list position: true means selected, and a missing entry or false
     * means unselected; del reads it by position to pick the ids.
     */
    var clickData: HashMap<Int, Boolean> = HashMap()
    override fun getLayoutResId(): Int {
        return R.layout.fragment_message_msg
    }

    override fun initData() {

    }

    /**
     * Wires both lists, the refresh callbacks and the delete bar, then starts the first load
     * through autoRefresh.
     */
    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.categoryRlv)
            .layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // The order of these seven adds sets each category's number: the first gets 7 and the
        // seventh gets 13.
        messageMsgCategoryList.add(getString(R.string.txt_drving_expiration))
        messageMsgCategoryList.add(getString(R.string.txt_inspection_expiration))
        messageMsgCategoryList.add(getString(R.string.txt_warranty_expiration))
        messageMsgCategoryList.add(getString(R.string.txt_forensic_expiration))
        messageMsgCategoryList.add(getString(R.string.txt_out_bounds_reminder))
        messageMsgCategoryList.add(getString(R.string.txt_idle_warning))
        messageMsgCategoryList.add(getString(R.string.txt_oil_level_warning))
        messageMsgCategoryAdapter =
            MessageMsgCategoryAdapter(
                requireActivity(),
                messageMsgCategoryList,
                R.layout.item_message_msg_category
            ).apply {
                // For example, tapping the third category (position 2) sends its title and the
                // string "9".
                setOnItemClickListener { adapter, view, position ->
                    val intent =
                        Intent(activity, MessageMsgDetailActivity::class.java)
                    intent.putExtra("first_param", messageMsgCategoryList.get(position))
                    // category message types are numbered from 7
                    intent.putExtra("second_param", (position + 7).toString());
                    startActivity(intent)
                }
            }
        // Separates category items with a 30dp divider drawn in white.
        requireView().findViewById<RecyclerView>(R.id.categoryRlv).addItemDecoration(
            RecycleViewDivider(
                activity,
                LinearLayoutManager.HORIZONTAL,
                SizeUtils.dp2px(30f),
                resources.getColor(R.color.white)
            )
        )
        requireView().findViewById<RecyclerView>(R.id.categoryRlv).adapter = messageMsgCategoryAdapter
        requireView().findViewById<RecyclerView>(R.id.mgsRlv)
            .layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        messageMsgDesAdapter =
            MessageMsgDesAdapter(
                requireActivity(),
                messageMsgDesList,
                R.layout.item_message_msg_des
            ).apply {
                // The same tap either toggles selection or opens the message, depending on the
                // adapter's longClick flag set by the long-press and cancel handlers.
                setOnItemClickListener { adapter, view, position ->
                    if (messageMsgDesAdapter?.longClick == true) {
                        // toggle selection; an unselected item becomes selected
                        var value = true
                        // Traced: no entry becomes true, true becomes false, and false becomes
                        // true.
                        if (this@MessageMsgFragment.clickData[position] != null) {
                            value = this@MessageMsgFragment.clickData[position] == false
                        }
                        this@MessageMsgFragment.clickData[position] = value
                        // Gives the adapter the current map so it can draw which rows are
                        // selected.
                        messageMsgDesAdapter?.setClickData(this@MessageMsgFragment.clickData)
                        messageMsgDesAdapter?.notifyDataSetChanged();
                    } else {
                        // The read request runs on its own, so the web page opens at once and the
                        // row redraws as read only when that request succeeds.
                        read(position)
                        // The detail URL is built from the tapped row's type and business_id.
                        val url =
                            LocalUtils.getMessageDetail(
                                messageMsgDesList.get(position).type,
                                messageMsgDesList.get(position).business_id
                            )
                        val intent = Intent(activity, WebViewActivity::class.java)
                        intent.putExtra("url", url)
                        startActivity(intent)
                    }
                }
            }

        // Entering selection mode starts from a fresh, empty map, so selections from an earlier
        // session are not carried over.
        messageMsgDesAdapter?.setOnItemLongClickListener { adapter, view, position ->
            requireView().findViewById<ConstraintLayout>(R.id.cltDelete).visibility = View.VISIBLE
            clickData = HashMap<Int, Boolean>()
            messageMsgDesAdapter?.setClickData(clickData)
            messageMsgDesAdapter?.longClick = true
            messageMsgDesAdapter?.notifyDataSetChanged();
            return@setOnItemLongClickListener true;
        }
        requireView().findViewById<RecyclerView>(R.id.mgsRlv).addItemDecoration(
            RecycleViewDivider(
                activity,
                LinearLayoutManager.VERTICAL,
                SizeUtils.dp2px(0.5f),
                resources.getColor(R.color.c_E8E8E8)
            )
        )
        requireView().findViewById<RecyclerView>(R.id.mgsRlv).adapter = messageMsgDesAdapter
        // Pull-to-refresh resets page to 1 so the response replaces the list; load-more keeps
        // page, so it fetches the following page and appends it.
        requireView().findViewById<MaterialRefreshLayout>(R.id.refresh)
            .setMaterialRefreshListener(object : MaterialRefreshListener() {
                override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                    page = 1
                    index(null)
                }

                override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
                    index(null)
                }
            })
        // Triggers the initial load through the onRefresh callback above, with page still at 1.
        requireView().findViewById<MaterialRefreshLayout>(R.id.refresh).autoRefresh()

        requireView().findViewById<AppCompatTextView>(R.id.tvDetele).setOnClickListener {
            del()
        }
        // Cancel hides the bar and leaves selection mode but keeps clickData; the next long press
        // replaces it.
        requireView().findViewById<AppCompatTextView>(R.id.tvCancel).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.cltDelete).visibility = View.GONE
            messageMsgDesAdapter?.longClick = false
            messageMsgDesAdapter?.notifyDataSetChanged();
        }
    }

    /**
     * Joins the ids of selected rows with commas. For example, if positions 0 and 2 are selected
     * with ids 5 and 9, the loop builds "5,9," and the trim below leaves "5,9".
     */
    private fun del() {
        var ids = ""
        for (i in messageMsgDesList.indices) {
            var value = clickData[i]
            if (value == true) {
                ids += (messageMsgDesList[i].id + ",")
            }
        }
        // Drops only the trailing comma; with nothing selected, ids stays empty and is sent as it
        // is.
        if (ids.length > 0)
            ids = ids.substring(0, ids.length - 1)
        KLog.d("ffffffffffffa>$ids");
        val observable =
            RetrofitClient.getInstance().create(ApiService::class.java).del(
                LocalUtils.getSID(),
                ids
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                }
        observable.subscribe(object :
            ApiObserver<Any?>(lifecycle) {
            // After deletion, leaves selection mode and reloads from page 1 so the removed rows
            // disappear.
            override fun onSuccess(t: Any?) {
                super.onSuccess(t)
                requireView().findViewById<ConstraintLayout>(R.id.cltDelete).visibility =
                    View.GONE
                messageMsgDesAdapter?.longClick = false
                messageMsgDesAdapter?.notifyDataSetChanged()
                page = 1
                index(null)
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
     * Sends a read mark for the row at position, which is looked up once here.
     */
    private fun read(position: Int) {
        // The row object is captured before the request, so the update below changes that same
        // object even if the list has been reloaded meanwhile.
        val row = messageMsgDesList[position]
        val observable =
            RetrofitClient.getInstance().create(ApiService::class.java).read(
                LocalUtils.getSID(),
                row.id
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                }
        observable.subscribe(object :
            ApiObserver<Any?>(lifecycle) {
            override fun onSuccess(t: Any?) {
                super.onSuccess(t)
                // Updates the local copy of the row tapped so it redraws as read without reloading
                // the list.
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
     * Fetches the current page with a page size of "10"; every call here passes a null type.
     */
    private fun index(type: String?) {
        val observable =
            RetrofitClient.getInstance().create(ApiService::class.java).index(
                LocalUtils.getSID(),
                type,
                page.toString(),
                "10"
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // A progress dialog is shown when the request starts and closed in onFinish.
                    showDialog();
                }
        observable.subscribe(object :
            ApiObserver<IndexResponse>(lifecycle) {
            override fun onSuccess(t: IndexResponse?) {
                super.onSuccess(t)
                // A response without rows leaves both the list and page unchanged.
                val rows = t?.rows
                if (rows != null) {
                    if (page == 1)
                        messageMsgDesList.clear()
                    // Page advances after each response that has rows. For example, a refresh
                    // loads page 1, replaces the list and sets page to 2, so the next load-more
                    // requests page 2.
                    page++
                    messageMsgDesList.addAll(rows)
                    messageMsgDesAdapter?.notifyDataSetChanged()
                    // The empty-state text shows over the list whenever no rows are held at all,
                    // including after a refresh that returns an empty page; the refresh layout
                    // stays, so it can be pulled again.
                    if (messageMsgDesList.size > 0) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvNoMessage).visibility =
                            View.GONE
                        // Reveals the refresh layout once any rows are held.
                        requireView().findViewById<MaterialRefreshLayout>(R.id.refresh).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvNoMessage).visibility =
                            View.VISIBLE
                    }
                }
            }

            // Stops both the refresh and load-more indicators, since either one may have started
            // this call, and closes the dialog opened on subscribe.
            override fun onFinish() {
                super.onFinish()
                requireView().findViewById<MaterialRefreshLayout>(R.id.refresh)
                    .finishRefresh()
                requireView().findViewById<MaterialRefreshLayout>(R.id.refresh)
                    .finishRefreshLoadMore()
                dismissDialog();
            }

            // Failures fall through to ApiObserver's own handling; the list and page stay as they
            // were.
            override fun onFailed(e: Throwable) {
                super.onFailed(e)
            }
        })
    }
}
