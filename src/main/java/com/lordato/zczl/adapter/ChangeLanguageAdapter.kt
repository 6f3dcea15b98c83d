/*
 * Lists language names, each item a plain String, and marks one as chosen. The row whose position
 * equals index gets the highlight colour and a visible check icon; all others get the default
 * colour with the icon gone.
 */
package com.lordato.zczl.adapter

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.lordato.zczl.R
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class ChangeLanguageAdapter(mContext: Context, any: Any, res: Int) : BaseRecyclerViewAdapter<Any>(mContext, any, res) {

 // Selected position; the initial value matches no item
 var index:Int=1000000

    override fun bindData(helper: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        var tvTitle = helper?.getView<AppCompatTextView>(R.id.tvTitle)
        var ivSelect = helper?.getView<AppCompatImageView>(R.id.ivSelect)
        var title = bean as String
        tvTitle?.text = title
        // Both branches set the colour and the icon visibility so a recycled row never keeps a
        // previous selection. Changing index has no effect until rows are bound again, since
        // nothing here triggers a refresh.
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
