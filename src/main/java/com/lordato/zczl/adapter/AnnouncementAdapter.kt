/*
 * Binds each NoticeResponse.Rows item to a row that shows its title and its push_time as given,
 * with no formatting. The whole row (cltItem) is registered for click handling through the base
 * adapter.
 */
package com.lordato.zczl.adapter

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import com.lordato.zczl.R
import com.lordato.zczl.okhttp.response.NoticeResponse
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class AnnouncementAdapter(mContext: Context, any: Any, res: Int) :
    BaseRecyclerViewAdapter<Any?>(mContext, any, res) {
    override fun bindData(helper: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        val tvTitle = helper?.getView<AppCompatTextView>(R.id.tvTitle)
        val tvTime = helper?.getView<AppCompatTextView>(R.id.tvTime)
        // Items must be NoticeResponse.Rows; other types fail this cast.
        val data = bean as NoticeResponse.Rows
        tvTitle?.text = data.title
        tvTime?.text = data.push_time
    }

    override fun bindAction(helper: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        helper?.addOnClickListener(R.id.cltItem)
    }
}
