/*
 * Shows sections of menu entries: each row titles one MenuResponse.Data and fills a nested
 * four-column grid with its children through WorkCommToolAdapter. Tapping a child first reports
 * its id to the optional UrlClick listener, then starts LabWebViewActivity with the child's url as
 * the "url" extra. The caller must supply MenuResponse.Data items, since bindData casts every bean
 * to that type.
 */
package com.lordato.zczl.adapter

import android.content.Context
import android.content.Intent
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import com.lordato.zczl.R
import com.lordato.zczl.okhttp.response.MenuResponse
import com.lordato.zczl.ui.digitalLabour.LabWebViewActivity
import com.lordato.zczl.views.FullRecyclerView
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class LwAllApplicationAdapter(mContext: Context, any: Any, res: Int) :
    BaseRecyclerViewAdapter<Any>(mContext, any, res) {

    /**
     * Optional; while it is null, taps still open the web page, they just report no id.
     */
    var mClick: UrlClick? = null

    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        val txt = viewHolder?.getView<AppCompatTextView>(R.id.tvTitle)
        // A bean of any other type throws ClassCastException here.
        val item = bean as MenuResponse.Data
        txt?.text = item.title
        val functionList = item.children
        // When children is null, grid setup is skipped and the nested list is emptied, since a
        // recycled row may still hold another section's grid.
        functionList?.let {
            val recyclerView = viewHolder?.getView<FullRecyclerView>(R.id.rvMenu)
            // A fresh layout manager and adapter are built on every bind, so a recycled row never
            // keeps the previous section's children or click handler.
            recyclerView?.layoutManager = GridLayoutManager(mContext, 4)
            val adapter =
                WorkCommToolAdapter(mContext, functionList, R.layout.item_home_function)
            adapter.setOnItemClickListener { adapter1, view, position ->
                mClick?.click(functionList[position].id)
                val intent = Intent(mContext, LabWebViewActivity::class.java)
                intent.putExtra("url", functionList[position].url)
                mContext.startActivity(intent)
            }
            recyclerView?.adapter = adapter
        } ?: run { viewHolder?.getView<FullRecyclerView>(R.id.rvMenu)?.adapter = null }
    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        viewHolder?.addOnClickListener(R.id.tvTitle)
    }

    fun setClickListener(click: UrlClick) {
        mClick = click
    }

    interface UrlClick {
        /**
         * Receives the id of the tapped child.
         */
        fun click(id: String)
    }
}
