/*
 * Shows a paged list of messages for the stored session, where a tap marks a message read and may
 * open a web page, and a long press enters a multi-select delete mode. initView connects the
 * adapter over messageMsgDesList with a pull-to-refresh layout, and both of its callbacks load
 * through messageIndex. page holds the next page to request: refresh and a successful delete reset
 * it to 1, and each successful load increments it. clickData maps positions to selection and is
 * shared with the adapter, and del reads it to build the id list. Every request runs on the io
 * scheduler and reports on the main thread through an ApiObserver given the fragment's lifecycle.
 */
package com.lordato.zczl.ui.digitalLabour

import android.content.Intent
import android.text.TextUtils
import android.view.View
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
import com.lordato.zczl.okhttp.LwRetrofitClient
import com.lordato.zczl.okhttp.UrlRequest
import com.lordato.zczl.okhttp.response.IndexResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog
import com.lordato.zczl.views.recyclerview.RecycleViewDivider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_stir_message_msg.*

class LabMessageFragment : BaseFragment() {

    // Next page to request; when it is 1 a successful load replaces the list instead of appending
    // to it.
    var page = 1
    var messageMsgDesList = ArrayList<IndexResponse.Rows>()
    var messageMsgDesAdapter: StirMessageDesAdapter? = null
    // Keyed by adapter position, not by message id, so a selection only matches its item while the
    // list is unchanged; a missing key counts as unselected.
    var clickData = HashMap<Int, Boolean>()
    override fun getLayoutResId(): Int = R.layout.fragment_stir_message_msg

    override fun initView() {

        statusBar.height = BarUtils.getStatusBarHeight()
        mgsRlv.run {
            layoutManager = LinearLayoutManager(activity,RecyclerView.VERTICAL,false)
            messageMsgDesAdapter = StirMessageDesAdapter(requireActivity(),messageMsgDesList, R.layout.item_stir_message_des)
            messageMsgDesAdapter?.setOnItemClickListener { _, _, position ->
                if (messageMsgDesAdapter?.longClick == true){
                    // in delete mode a click toggles the item's selection
                    clickData.put(position,clickData[position] != true)
                    messageMsgDesAdapter?.setClickData(clickData)
                    messageMsgDesAdapter?.notifyDataSetChanged()
                }else{
                    // Outside delete mode a tap marks the message read and, if goto2 is non-empty,
                    // opens the web view; for example, goto2 "page?a=1" and id "7" give lwWebUrl +
                    // "page?a=1&msgid=7".
                    read(position)
                    if (messageMsgDesList[position].extras != null){
                        if (!TextUtils.isEmpty(messageMsgDesList[position].extras?.goto2)){
                            var url = UrlRequest.lwWebUrl + messageMsgDesList[position].extras?.goto2+"&msgid="+messageMsgDesList[position].id
                            val intent = Intent(activity, LabWebViewActivity::class.java)
                            intent.putExtra("url", url)
                            startActivity(intent)
                        }
                    }

                }
            }
            // A long press on any item enters delete mode with a new, empty selection map and
            // shows the delete bar.
            messageMsgDesAdapter?.setOnItemLongClickListener { _, _, _ ->
                cltDelete.visibility = View.VISIBLE
                clickData = HashMap()
                messageMsgDesAdapter?.setClickData(clickData)
                messageMsgDesAdapter?.longClick = true
                messageMsgDesAdapter?.notifyDataSetChanged()

                return@setOnItemLongClickListener true
            }
            addItemDecoration(
                RecycleViewDivider(
                    activity, LinearLayoutManager.VERTICAL, SizeUtils.dp2px(0.5f),
                    resources.getColor(R.color.c_E8E8E8)
                )
            )
            adapter = messageMsgDesAdapter
        }

        // Both gestures fetch through messageIndex, but only pull-down resets page, so load-more
        // asks for the page after the last one loaded.
        refresh.setMaterialRefreshListener(object : MaterialRefreshListener() {

            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                page = 1
                messageIndex()
            }

            override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
                messageIndex()
            }
        })

        // Starts the first load without a user gesture, since initData does nothing.
        refresh.autoRefresh()

        tvDetele.setOnClickListener { del() }
        // Cancel leaves delete mode but keeps clickData, and the next long press replaces that
        // map.
        tvCancel.setOnClickListener {
            cltDelete.visibility = View.GONE
            messageMsgDesAdapter?.longClick = false
            messageMsgDesAdapter?.notifyDataSetChanged()

        }

    }

    // Joins the ids at selected positions with commas; for example, selected positions 0 and 2
    // with ids "5" and "9" give "5,9" once the trailing comma is cut. With nothing selected, ids
    // stays empty and the request is still sent.
    private fun del(){
        var ids = ""
        for (i in 0 until messageMsgDesList.size){
            if (clickData[i] == true){
                ids += messageMsgDesList[i].id+","
            }
        }
        // Prevents substring from getting an end index of -1 when nothing was selected.
        if (ids.isNotEmpty()){
            ids = ids.substring(0,ids.length-1)
        }

        KLog.d("ffffffffffffa>$ids")



        LwRetrofitClient.getInstance()
            .create(ApiService::class.java).del(LocalUtils.lwSeSID,ids)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .subscribe(object : ApiObserver<Any?>(lifecycle) {
                // After a delete, the list leaves delete mode and reloads from the first page, so
                // the removed items disappear.
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    cltDelete.visibility = View.GONE
                    messageMsgDesAdapter?.longClick = false
                    messageMsgDesAdapter?.notifyDataSetChanged()
                    page = 1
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

    private fun read(position: Int){
        // The row is captured before the request, so the read flag lands on this object even if
        // the list is reloaded meanwhile.
        val row = messageMsgDesList[position]
        LwRetrofitClient.getInstance()
            .create(ApiService::class.java).read(
                LocalUtils.lwSeSID,row.id
            )
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .subscribe(object : ApiObserver<Any?>(lifecycle) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    // The tapped item is flagged read only after the server accepts it, and the
                    // unread count in the host LabMainActivity is then refreshed.
                    row.is_read = "1"
                    messageMsgDesAdapter?.notifyDataSetChanged()
                    (requireActivity() as LabMainActivity).notreadcount()
                }

                override fun onFinish() {
                    super.onFinish()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }

            })
    }

    private fun messageIndex(){
        LwRetrofitClient.getInstance()
            .create(ApiService::class.java).seMsgIndex(LocalUtils.lwSeSID,page.toString(),"10")
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ApiObserver<IndexResponse?>(lifecycle) {
                override fun onSuccess(t: IndexResponse?) {
                    super.onSuccess(t)
                    if (t != null && t.rows != null){
                        // The old items are cleared only once a first-page response arrives, so
                        // they stay visible while loading and after a failed refresh.
                        if (page == 1) messageMsgDesList.clear()
                        // The page advances on any non-null rows, even an empty list, so a later
                        // load-more asks for the following page.
                        page++
                        messageMsgDesList.addAll(t.rows!!)

                        messageMsgDesAdapter?.notifyDataSetChanged()
                        if (messageMsgDesList.size > 0){
                            tvNoMessage.visibility = View.GONE
                            refresh.visibility = View.VISIBLE
                        }else{
                            // With no messages the empty notice shows over the refresh layout,
                            // which stays to be pulled again.
                            tvNoMessage.visibility = View.VISIBLE
                        }
                    }
                }

                // Stops both the refresh and load-more indicators and closes the dialog opened in
                // doOnSubscribe.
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

    override fun initData() {
    }

}
