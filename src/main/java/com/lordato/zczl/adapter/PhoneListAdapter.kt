/*
 * Shows a list of strings, one per row, each in the phoneItem text view, which is also the view
 * registered for clicks.
 */
package com.lordato.zczl.adapter

import android.content.Context
import android.widget.TextView
import com.lordato.zczl.R
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class PhoneListAdapter(mContext: Context, any: Any, res: Int) :
    BaseRecyclerViewAdapter<Any>(mContext, any, res) {
    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        // Any non-String bean throws ClassCastException at this cast.
        val dataBean = bean as String
        val txtPhone = viewHolder?.getView<TextView>(R.id.phoneItem)
        txtPhone?.text = dataBean
    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        viewHolder?.addOnClickListener(R.id.phoneItem)
    }

}
