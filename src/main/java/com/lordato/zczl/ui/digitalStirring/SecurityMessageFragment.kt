/*
 * Shows a paged list of security messages in a pull-to-refresh RecyclerView, and lets the user
 * open, mark read, select and delete them. Server calls go through SecRetrofitClient with the
 * session value LocalUtils.lwSeSID and deliver their results on the main thread. messageIndex
 * fills messageMsgDesList page by page and advances page. read and del change state on the server
 * and then update the row's flag or reload the list. A long click puts the adapter into delete
 * mode, where taps fill clickData by position until Delete sends the chosen ids or Cancel leaves
 * the mode.
 */
package com.lordato.zczl.ui.digitalStirring

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.cjj.MaterialRefreshLayout
import com.cjj.MaterialRefreshListener
import com.lordato.zczl.R
import com.lordato.zczl.adapter.StirMessageDesAdapter
import com.lordato.zczl.base.BaseFragment
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.SecRetrofitClient
import com.lordato.zczl.okhttp.UrlRequest
import com.lordato.zczl.okhttp.response.IndexResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.ui.digitalSecurity.SecWebViewActivity
import com.lordato.zczl.ui.digitalSecurity.SecurityMainActivity
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import com.lordato.zczl.views.recyclerview.RecycleViewDivider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SecurityMessageFragment : BaseFragment() {
    var messageMsgDesAdapter: StirMessageDesAdapter? = null
    var messageMsgDesList = arrayListOf<IndexResponse.Rows>()
    /**
     * Next page to request. It starts at 1 and each successful load moves it up by one. A pull
     * refresh or a finished delete sets it back to 1.
     */
    var page = 1
    /**
     * Selection state for delete mode, keyed by list position rather than message id. del() reads
     * it by position, so a reload of page 1, which replaces the list, empties it.
     */
    var clickData: HashMap<Int, Boolean> = HashMap<Int, Boolean>()

    override fun initView() {
        // Sizes the placeholder view to the system status bar height so the content sits below it.
        requireView().findViewById<TextView>(R.id.statusBar).height =
            BarUtils.getStatusBarHeight()
        requireView().findViewById<RecyclerView>(R.id.mgsRlv).layoutManager =
            LinearLayoutManager(activity)
        messageMsgDesAdapter =
            StirMessageDesAdapter(requireActivity(), messageMsgDesList, R.layout.item_stir_message_des)

        messageMsgDesAdapter?.setOnItemClickListener { _, _, position ->
            if (messageMsgDesAdapter != null && messageMsgDesAdapter!!.longClick) {
                // In delete mode a click toggles the selection of the item
                var isCheck = true
                // Toggle example: an unset position becomes true, true becomes false, and false
                // becomes true again.
                if (clickData[position] != null) {
                    isCheck = clickData[position] == false
                }
                clickData[position] = isCheck
                messageMsgDesAdapter?.setClickData(clickData)
                messageMsgDesAdapter?.notifyDataSetChanged()
            } else {
                // The read call goes out before the web page opens, and it goes out for every tap
                // outside delete mode, even when the message has no link.
                read(position)
                if (messageMsgDesList.get(position).extras != null && !TextUtils.isEmpty(
                        messageMsgDesList.get(position).extras?.goto2
                    )
                ) {
                    // The address is the secure web base, then goto2 as given, then the message id
                    // added as an msgid parameter.
                    val url =
                        UrlRequest.getSecWebUrl() + messageMsgDesList.get(position).extras?.goto2 + "&msgid=" + messageMsgDesList.get(
                            position
                        )?.id
                    val intent = Intent(activity, SecWebViewActivity::class.java)
                    intent.putExtra("url", url)
                    startActivity(intent)
                }
            }
        }

        messageMsgDesAdapter?.setOnItemLongClickListener { _, _, position ->
            requireView().findViewById<ConstraintLayout>(R.id.cltDelete).visibility = View.VISIBLE
            // Each long click hands the adapter a fresh map, so selections from an earlier round
            // are dropped, and the pressed item itself starts unselected.
            clickData = HashMap<Int, Boolean>()
            messageMsgDesAdapter?.setClickData(clickData)
            messageMsgDesAdapter?.longClick = true
            messageMsgDesAdapter?.notifyDataSetChanged()
            // Returning true marks the long press as handled.
            true
        }

        requireView().findViewById<RecyclerView>(R.id.mgsRlv).addItemDecoration(
            RecycleViewDivider(
                activity, LinearLayoutManager.VERTICAL, SizeUtils.dp2px(0.5f),
                resources.getColor(R.color.c_E8E8E8)
            )
        )
        requireView().findViewById<RecyclerView>(R.id.mgsRlv).adapter = messageMsgDesAdapter

        requireView().findViewById<MaterialRefreshLayout>(R.id.refresh).setMaterialRefreshListener(
            object : MaterialRefreshListener() {
                override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                    // Only the pull refresh resets page. Load-more reuses the current value, so
                    // after the first load it asks for page 2.
                    page = 1
                    messageIndex()
                }

                override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
                    messageIndex()
                }

            })
        // Starts a refresh as soon as the view is built, which runs onRefresh and so loads page 1.
        requireView().findViewById<MaterialRefreshLayout>(R.id.refresh).autoRefresh()
        requireView().findViewById<AppCompatTextView>(R.id.tvDetele).setOnClickListener {
            del()
        }
        // Cancel leaves delete mode without clearing clickData. The old marks are replaced only by
        // the next long click or a reload of page 1.
        requireView().findViewById<AppCompatTextView>(R.id.tvCancel).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.cltDelete).visibility = View.GONE
            messageMsgDesAdapter?.longClick = false
            messageMsgDesAdapter?.notifyDataSetChanged()
        }
    }

    private fun del() {
        var ids = ""
        // Builds a comma-joined id string from the selected positions. With positions 0 and 2
        // selected and ids 5 and 9, it becomes "5,9," and the trim below turns it into "5,9".
        for (i in 0 until messageMsgDesList.size) {
            if (clickData.get(i) == true) {
                ids += messageMsgDesList[i].id+","
            }
        }
        if (ids.length > 0) {
            // Drops the trailing comma. The length check keeps substring from being called with an
            // end index of -1.
            ids = ids.substring(0, ids.length - 1)
        }
        KLog.d("ffffffffffffa>$ids")
      SecRetrofitClient.getInstance().create(ApiService::class.java)
            .del(LocalUtils.lwSeSID, ids)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {}
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                // After the server accepts the delete, this hides the bar, ends delete mode and
                // reloads page 1. That reload also replaces the list and empties clickData.
                override fun onSuccess(data: Any?) {
                    super.onSuccess(data)
                    requireView().findViewById<ConstraintLayout>(R.id.cltDelete).visibility =
                        View.GONE
                    messageMsgDesAdapter?.longClick = false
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



    private fun read(position: Int) {
        // The row object is captured now, so the reply updates that same message even if the list
        // changes before the reply arrives.
        val row = messageMsgDesList.get(position)
        SecRetrofitClient.getInstance().create(ApiService::class.java)
            .read(LocalUtils.lwSeSID, row.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {}
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                // The tapped row's read flag is changed only after the server accepts the call. The
                // host activity must be a SecurityMainActivity, or the cast below fails.
                override fun onSuccess(data: Any?) {
                    super.onSuccess(data)
                    row.is_read = "1"
                    messageMsgDesAdapter?.notifyDataSetChanged()
                    (requireActivity() as SecurityMainActivity).notreadcount()
                }

                override fun onFinish() {
                    super.onFinish()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }

            })
    }


    private fun messageIndex() {
        SecRetrofitClient.getInstance().create(ApiService::class.java)
            .seMsgIndex(LocalUtils.lwSeSID, page.toString(), "10")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<IndexResponse>(lifecycle) {
                override fun onSuccess(data: IndexResponse?) {
                    super.onSuccess(data)
                    // If the body or its rows are null, nothing changes: page keeps its value and
                    // the list keeps its rows.
                    if (data != null) {
                        data.rows?.let {
                            // The list is cleared only when page 1 arrives, so the old rows stay
                            // on screen until the fresh ones replace them.
                            if (page == 1) {
                                messageMsgDesList.clear()
                                clickData.clear()
                            }
                            // page moves up even when the returned rows are empty, so an empty
                            // load-more still advances the page number.
                            page++
                            messageMsgDesList.addAll(it)
                            messageMsgDesAdapter?.notifyDataSetChanged()
                            // The empty-state text shows when no message is loaded, over the refresh
                            // layout, which stays to be pulled again.
                            if (messageMsgDesList.size > 0) {
                                requireView().findViewById<AppCompatTextView>(R.id.tvNoMessage).visibility =
                                    View.GONE
                                requireView().findViewById<MaterialRefreshLayout>(R.id.refresh).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<AppCompatTextView>(R.id.tvNoMessage).visibility =
                                    View.VISIBLE
                            }
                        }
                    }
                }

                // Stops both the refresh and the load-more indicator, whichever one started the
                // call, and closes the dialog opened in doOnSubscribe.
                override fun onFinish() {
                    super.onFinish()
                    requireView().findViewById<MaterialRefreshLayout>(R.id.refresh)
                        .finishRefresh()
                    requireView().findViewById<MaterialRefreshLayout>(R.id.refresh)
                        .finishRefreshLoadMore()
                    dismissDialog()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })

    }




    /**
     * initView looks up statusBar, mgsRlv, refresh, cltDelete, tvDetele, tvCancel and tvNoMessage
     * in this layout.
     */
    override fun getLayoutResId(): Int =
        R.layout.fragment_stir_message_msg

    override fun initData() {
    }
}
