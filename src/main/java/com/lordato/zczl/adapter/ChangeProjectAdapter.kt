/*
 * Lists MyProjectResponse.Data projects by title and marks the one whose position equals index
 * with the highlight colour and a visible check icon; the rest get the default colour and no icon.
 * The whole row (cltItem) is registered for clicks through the base adapter.
 */
package com.lordato.zczl.adapter

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.lordato.zczl.R
import com.lordato.zczl.okhttp.MyProjectResponse
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class ChangeProjectAdapter(mContext: Context, any: Any, res: Int) :
    BaseRecyclerViewAdapter<Any>(mContext, any, res) {

    // Selected position; the initial value matches no item
    var index: Int = 1000000

    override fun bindData(helper: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        var tvTitle = helper?.getView<AppCompatTextView>(R.id.tvTitle)
        var ivSelect = helper?.getView<AppCompatImageView>(R.id.ivSelect)
        val data = bean as MyProjectResponse.Data
        tvTitle?.text = data.title
        // index is a plain field, so a new selection shows only after the rows are bound again.
        // Both branches reset the views because rows are recycled.
        if (index == position) {
            tvTitle?.setTextColor(mContext.resources.getColor(R.color.c_1D4293))
            ivSelect?.visibility = View.VISIBLE
        } else {
            tvTitle?.setTextColor(mContext.resources.getColor(R.color.c_333333))
            ivSelect?.visibility = View.GONE
        }
    }

    override fun bindAction(helper: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        helper?.addOnClickListener(R.id.cltItem)
    }

}
