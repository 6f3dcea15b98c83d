/*
 * Binds pour task rows from PourTaskResponse.Data, putting a localized label read through the
 * row's own context before each value. The values shown are the task number, actual value, time,
 * vehicle number and driver, and taps on the row (cltItem) are registered for clicks.
 */
package com.lordato.zczl.adapter

import android.content.Context

import com.lordato.zczl.R
import com.lordato.zczl.okhttp.response.PourTaskResponse
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class ProjectPourTaskListAdapter(mContext: Context, any: Any, res: Int) : BaseRecyclerViewAdapter<Any>(mContext, any, res) {
    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        // The cast is to a nullable type, so a null bean binds nothing instead of throwing.
        val item = bean as PourTaskResponse.Data?
        item?.let {
            // Each field is set only when it is non-null, and a null field skips its setText call
            // entirely.
            if (item.transitrno != null) {
                // The label and the value are joined with no separator, for example the task_no
                // string followed directly by transitrno.
                viewHolder?.setText(R.id.tvCarTitle,"${viewHolder?.itemView?.context?.getString(R.string.task_no)}${item.transitrno}")
            }
            if (item.transvalue != null) {
                viewHolder?.setText(R.id.tv_value,"${viewHolder?.itemView?.context?.getString(R.string.actualvalue)}${item.transvalue}")
            }
            if (item.transittime != null) {
                viewHolder?.setText(R.id.tv_time,"${viewHolder?.itemView?.context?.getString(R.string.time)}${item.transittime}")
            }
            if (item.car_number != null) {
                viewHolder?.setText(R.id.tv_no,"${viewHolder?.itemView?.context?.getString(R.string.car_number)}${item.car_number}")
            }
            if (item.driver != null) {
                viewHolder?.setText(R.id.tvCarName,"${viewHolder?.itemView?.context?.getString(R.string.driver)}${item.driver}")
            }
        }
    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int){
        viewHolder?.addOnClickListener(R.id.cltItem)
    }

}
