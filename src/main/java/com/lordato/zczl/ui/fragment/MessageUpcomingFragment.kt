package com.lordato.zczl.ui.fragment

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.cjj.MaterialRefreshLayout
import com.cjj.MaterialRefreshListener
import com.lordato.zczl.R
import com.lordato.zczl.adapter.MessageUpcomingAdapter
import com.lordato.zczl.base.BaseFragment
import com.lordato.zczl.okhttp.ApiObserver
import com.lordato.zczl.okhttp.RetrofitClient
import com.lordato.zczl.okhttp.response.ToDoListResponse
import com.lordato.zczl.service.ApiService
import com.lordato.zczl.ui.activity.WebViewActivity
import com.lordato.zczl.utils.LocalUtils
import com.lordato.zczl.utils.klog.KLog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_message_upcoming.*

class MessageUpcomingFragment : BaseFragment() {
    var adapter: MessageUpcomingAdapter? = null
    // The adapter is given this list and it is changed in place, so each change is followed by
    // notifyDataSetChanged.
    var mList: ArrayList<ToDoListResponse.Rows> = ArrayList()
    // Next page to request: after page 1 loads it becomes 2, so a load-more asks for page 2.
    var page: Int = 1
    // Keyed by list position, not row id; a missing key counts as unselected.
    var clickData: HashMap<Int,Boolean> = HashMap()
    override fun initView() {
        rlv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapter = MessageUpcomingAdapter(
            requireActivity(), mList,
            R.layout.item_message_upcoming
        )
        adapter?.setOnItemClickListener { parent, itemView, position ->
            if (adapter != null&&  adapter!!.longClick){
                // In delete mode a tap toggles the item's selection
                clickData[position] = clickData[position] == null  || !clickData[position]!!

                adapter?.setClickData(clickData)
                adapter?.notifyDataSetChanged()
            }else{
                read(position)
                // The detail URL comes from the row's type and business_id; read runs before the
                // activity starts, without waiting for its reply.
                var url = LocalUtils.getMessageDetail(mList[position].type,mList[position].business_id)
                startActivity(Intent(activity,WebViewActivity::class.java).putExtra("url",url))
            }

        }
        adapter?.setOnItemLongClickListener { parent, itemView, position ->
            cltDelete.visibility = View.VISIBLE
            // A fresh map on each long press drops selections left from the previous delete mode,
            // and the long-pressed row itself starts unselected.
            clickData = HashMap()
            adapter?.setClickData(clickData)
            adapter?.longClick =true
            adapter?.notifyDataSetChanged()
            true
        }
        rlv.adapter = adapter
        refresh.setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                page = 1
                toDoList()
            }

            override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
                // page is left as it is, so the next page is appended to mList.
                toDoList()
            }

        })
        tvDetele.setOnClickListener {
            del()
        }
        tvCancel.setOnClickListener {
            // clickData is kept here; the next long press replaces it.
            cltDelete.visibility = View.GONE
            adapter?.longClick =false
            adapter?.notifyDataSetChanged()
        }
    }

    private fun del(){
        var ids  = ""
        // Selected ids are joined in list order. For example, positions 0 and 2 with ids 5 and 9
        // give "5,9," and the trailing comma is then cut to "5,9".
        for (i in mList.indices) {
            if (clickData[i]==true){
                ids+= mList[i].id.toString()+","
            }
        }
        // The guard keeps substring from getting an end index of -1 when nothing was selected.
        if (ids.isNotEmpty()){
            ids = ids.substring(0,ids.length-1)
        }
        KLog.d("ffffffffffffa>$ids")
        RetrofitClient.getInstance().create(ApiService::class.java)
            .del(LocalUtils.getSID(), ids)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(t: Any?) {
                    super.onSuccess(t)
                    cltDelete.visibility = View.GONE
                    adapter?.longClick =false
                    adapter?.notifyDataSetChanged()
                    // After deleting, the list is reloaded from the first page, so removed rows
                    // disappear.
                    page = 1
                    toDoList()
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
        refresh.autoRefresh()
    }

    private fun read(position: Int) {
        val row = mList[position]
        RetrofitClient.getInstance().create(ApiService::class.java)
            .read(LocalUtils.getSID(),row.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .subscribe(object : ApiObserver<Any>(lifecycle) {
                override fun onSuccess(value: Any?) {
                    super.onSuccess(value)
                    // The row is marked read only after the server accepts it: the row tapped,
                    // whatever a reload did to the list since.
                    row.is_read = "1"
                    adapter?.notifyDataSetChanged()
                }

                override fun onFinish() {
                    super.onFinish()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }

    private fun toDoList() {
        RetrofitClient.getInstance().create(ApiService::class.java)
            .toDoList(LocalUtils.getSID(), page.toString(), "10")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The progress dialog opened here is closed in onFinish.
                showDialog()
            }
            .subscribe(object : ApiObserver<ToDoListResponse>(lifecycle) {
                override fun onSuccess(t: ToDoListResponse?) {
                    super.onSuccess(t)
                    t?.apply {
                        // If rows is null, both mList and page are left unchanged.
                        rows?.let {
                            if (page == 1) {
                                mList.clear()
                            }
                            // page moves on even when the returned page is empty. For example, an
                            // empty page 3 still sets page to 4.
                            page++
                            mList.addAll(it)
                            adapter?.notifyDataSetChanged()
                            // An empty result shows the no-message text over the refresh layout,
                            // which stays to be pulled again.
                            if (mList.size>0){
                                tvNoMessage.visibility = View.GONE
                                refresh.visibility = View.VISIBLE
                            }else{
                                tvNoMessage.visibility = View.VISIBLE
                            }
                        }
                    }

                }

                override fun onFinish() {
                    super.onFinish()
                    // Both indicators are stopped because the same callback serves pull-to-refresh
                    // and load-more.
                    refresh.finishRefresh()
                    refresh.finishRefreshLoadMore()
                    dismissDialog()
                }

                override fun onFailed(e: Throwable) {
                    super.onFailed(e)
                }
            })
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_message_upcoming
    }


}
