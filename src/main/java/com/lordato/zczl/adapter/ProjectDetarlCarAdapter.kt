/*
 * Shows one vehicle-type summary per row from InfoResponse.Cartypelist: the type title, its total,
 * and the counts of production, idle and faulty vehicles. The whole row (cltItem) is registered
 * for clicks.
 */
package com.lordato.zczl.adapter

import android.content.Context

import com.lordato.zczl.R
import com.lordato.zczl.okhttp.response.InfoResponse
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class ProjectDetarlCarAdapter(mContext: Context, any: Any, res: Int): BaseRecyclerViewAdapter<Any>(mContext, any, res) {

    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int){

        val data = bean as InfoResponse.Cartypelist
        viewHolder?.setText(R.id.tvTitle, data.title)
        viewHolder?.setText(R.id.tvCarAll, data.total)
        // The view ids count down as the meaning changes: status3 holds production, status2 idle
        // and status1 faulty.
        viewHolder?.setText(R.id.tvCarStatus3, data.productioncar)
        viewHolder?.setText(R.id.tvCarStatus2, data.idlecar)
        viewHolder?.setText(R.id.tvCarStatus1, data.faultcar)
    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int){
        viewHolder?.addOnClickListener(R.id.cltItem)
    }

}
