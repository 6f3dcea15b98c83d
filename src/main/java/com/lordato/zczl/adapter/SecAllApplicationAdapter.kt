/*
 * Builds a list of application groups, where each row shows a group title above a nested
 * four-column grid of that group's child menu entries. Tapping a child first notifies the optional
 * UrlClick listener with the child's id. It then opens SecWebViewActivity, passing the child's url
 * as the url extra. Group titles are registered for clicks through the base adapter.
 */
package com.lordato.zczl.adapter

import android.content.Context
import android.content.Intent

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager

import com.lordato.zczl.R
import com.lordato.zczl.okhttp.response.MenuResponse
import com.lordato.zczl.ui.digitalSecurity.SecWebViewActivity
import com.lordato.zczl.views.FullRecyclerView
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class SecAllApplicationAdapter(mContext: Context, any: Any, res: Int) : BaseRecyclerViewAdapter<Any>(mContext, any, res) {

    /**
     * This listener is optional and can be set through setClickListener or directly. While it is
     * null the notification is skipped.
     */
    var mClick: UrlClick? = null

    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        val tvName: AppCompatTextView? = viewHolder?.getView(R.id.tvTitle)
        val item = bean as MenuResponse.Data
        tvName?.text = item.title
        val childList = item.children
        // When children are null, the nested list is emptied, since a recycled row may still hold
        // another group's grid.
        if (childList != null) {
            val rvList: FullRecyclerView? = viewHolder?.getView<FullRecyclerView?>(R.id.rvList)
            rvList?.let {
                it.layoutManager = GridLayoutManager(mContext, 4)
            }
            // A new inner adapter and grid layout manager are created on every bind, so a recycled
            // row shows the current group's children.
            val adapter = WorkCommToolAdapter(mContext, childList, R.layout.item_home_function)
            // i indexes the childList captured by this bind.
            adapter.setOnItemClickListener { _, _, i ->
                mClick?.click(childList[i].id)
                val intent = Intent(mContext, SecWebViewActivity::class.java)
                intent.putExtra("url", childList[i].url)
                mContext.startActivity(intent)
            }
            rvList?.adapter = adapter
        } else {
            viewHolder?.getView<FullRecyclerView?>(R.id.rvList)?.adapter = null
        }
    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        viewHolder?.addOnClickListener(R.id.tvTitle)
    }

    interface UrlClick {
        fun click(id: String)
    }

    fun setClickListener(click: UrlClick) {
        mClick = click
    }
}
