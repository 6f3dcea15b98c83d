/*
 * Renders each MenuResponse.Data group as a title over a four-column grid of its children, which
 * are drawn by a nested WorkCommToolAdapter. Tapping a child first reports its id to the optional
 * UrlClick callback and then opens WebViewActivity with the child's url under the "url" extra. The
 * grid layout manager and the nested adapter are rebuilt on every bind.
 */
package com.lordato.zczl.adapter

import android.content.Context
import android.content.Intent

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager

import com.lordato.zczl.R
import com.lordato.zczl.okhttp.response.MenuResponse
import com.lordato.zczl.ui.activity.WebViewActivity
import com.lordato.zczl.views.FullRecyclerView
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class AllApplicationAdapter(mContext: Context, any: Any, res: Int) :
    BaseRecyclerViewAdapter<Any>(mContext, any, res) {
    /**
     * Optional, and set through setClickListener or directly; when it is null, a child tap still
     * opens the web page.
     */
    var mClick: UrlClick? = null

    override fun bindData(helper: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        val tvtitle = helper?.getView<AppCompatTextView>(R.id.tvTitle)
        // The list must hold only MenuResponse.Data items; any other type fails this cast.
        val data = bean as MenuResponse.Data
        tvtitle?.text = data.title
        val beanData = data.children
        // A group with null children shows only its title: the nested grid is emptied, since a
        // recycled row may still hold another group's grid.
        if (beanData != null) {
            val recyclerView = helper?.getView<FullRecyclerView>(R.id.recyclerView)
            recyclerView?.layoutManager = GridLayoutManager(mContext, 4)
            val workCommToolAdapter = WorkCommToolAdapter(
                mContext, beanData,
                R.layout.item_home_function
            )
            // The listener captures this group's children, so index i refers to the tapped cell
            // within the same group.
            workCommToolAdapter.setOnItemClickListener(
                BaseRecyclerViewAdapter.RecyclerViewItemClickListener<Any> { baseRecyclerViewAdapter, view, i ->
                    if (mClick != null) {
                        mClick!!.click(beanData[i].id)
                    }
                    val intent = Intent(mContext, WebViewActivity::class.java)
                    intent.putExtra("url", beanData[i].url)
                    mContext.startActivity(intent)
                })

            recyclerView?.adapter = workCommToolAdapter
        } else {
            helper?.getView<FullRecyclerView>(R.id.recyclerView)?.adapter = null
        }

    }

    override fun bindAction(helper: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        helper?.addOnClickListener(R.id.tvTitle)
    }

    fun setClickListener(click: UrlClick) {
        mClick = click
    }

    interface UrlClick {
        fun click(id: String)
    }
}
