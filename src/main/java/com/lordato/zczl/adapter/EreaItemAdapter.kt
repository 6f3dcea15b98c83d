/*
 * Shows the name of each StatecodeResponse.Data item and registers the title view for clicks.
 * EreaAdapter uses it for the nested list of a group and handles the taps itself.
 */
package com.lordato.zczl.adapter

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import com.lordato.zczl.R
import com.lordato.zczl.okhttp.response.StatecodeResponse
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class EreaItemAdapter(mContext: Context, any: Any, res: Int) :
    BaseRecyclerViewAdapter<Any>(mContext, any, res) {
    override fun bindData(helper: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        // Items must be StatecodeResponse.Data; other types fail this cast.
        val data = bean as StatecodeResponse.Data
        val tvTitle = helper?.getView<AppCompatTextView>(R.id.tvTitle)
        if (tvTitle != null) {
            tvTitle.text = data.name
        }
    }

    override fun bindAction(helper: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        helper?.addOnClickListener(R.id.tvTitle)
    }
}
