/*
 * Renders StatecodeResponse.BeanData entries as either a header or a group. Type 1 shows only the
 * name; any other type hides the title and shows a vertical nested list of the entry's X items
 * through EreaItemAdapter. Tapping a nested item passes that item's code to the EreaInterface
 * callback, if one has been set.
 */
package com.lordato.zczl.adapter

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lordato.zczl.R
import com.lordato.zczl.okhttp.response.StatecodeResponse
import com.lordato.zczl.views.FullRecyclerView
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class EreaAdapter(mContext: Context, any: Any, res: Int) :
    BaseRecyclerViewAdapter<Any>(mContext, any, res) {

    var ereaInterface: EreaInterface? = null

    override fun bindData(helper: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        val data = bean as StatecodeResponse.BeanData
        var tvTitle = helper?.getView<AppCompatTextView>(R.id.tvTitle)
        var ereaRecyclerView = helper?.getView<FullRecyclerView>(R.id.ereaRecyclerView)
        // Each branch sets the visibility of both views because a recycled row may have held the
        // other kind of entry.
        if (data.type == 1) {
            tvTitle?.visibility=View.VISIBLE
            ereaRecyclerView?.visibility=View.GONE
            tvTitle?.text = data.name
        } else {
            tvTitle?.visibility=View.GONE
            ereaRecyclerView?.visibility=View.VISIBLE
            var ereaItemAdapter: EreaItemAdapter? = null
            // With X null no nested adapter is built, so the list's adapter is set to null and it
            // shows nothing.
            data.X?.let {
                ereaItemAdapter =
                    EreaItemAdapter(mContext, it, R.layout.area_dialog_item_item)
            }
            ereaRecyclerView?.layoutManager =
                LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            ereaItemAdapter?.setOnItemClickListener { baseRecyclerViewAdapter, view, i ->
                if (null != ereaInterface) {
                    // The code is nullable and is handed on unchanged.
                    ereaInterface!!.connect(data.X?.get(i)?.code)
                }
            }
            ereaRecyclerView?.adapter = ereaItemAdapter
        }
    }

    override fun bindAction(helper: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        helper?.addOnClickListener(R.id.tvTitle)
    }

    interface EreaInterface {
        fun connect(code: String?);
    }

    fun setInterFace(ereaInterface: EreaInterface) {
        this.ereaInterface = ereaInterface;
    }

}
