package com.lordato.zczl.adapter

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.lordato.zczl.R
import com.lordato.zczl.okhttp.response.ToDoListResponse
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class UpcomingAdapter(mContext: Context, any: Any, res: Int) :
    BaseRecyclerViewAdapter<Any?>(mContext, any, res) {
    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        val tvContent: AppCompatTextView? = viewHolder?.getView<AppCompatTextView>(R.id.tvContent)
        val ivIcon: AppCompatImageView? = viewHolder?.getView<AppCompatImageView>(R.id.ivIcon)

        val item: ToDoListResponse.Rows = bean as ToDoListResponse.Rows

        tvContent?.text = item.content
        // Only an is_read of exactly "0" counts as unread: it makes ivRead visible and uses
        // icon_my_message. Any other value, null included, hides ivRead and uses
        // icon_my_message00.
        viewHolder?.setVisible(R.id.ivRead, item.is_read == "0")
        if (item.is_read == "0") {
            ivIcon?.setBackgroundResource(R.mipmap.icon_my_message)
        } else {
            ivIcon?.setBackgroundResource(R.mipmap.icon_my_message00)
        }
    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        viewHolder?.addOnClickListener(R.id.tvContent)
    }
}
