/*
 * Shows a vehicle-type row from InfoResponse.Cartypelist with the title and the production, idle
 * and faulty counts but without the total. The whole row (cltItem) is registered for clicks.
 */
package com.lordato.zczl.adapter

import android.content.Context

import com.lordato.zczl.R
import com.lordato.zczl.okhttp.response.InfoResponse
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class ProjectManagerCarAdapter(mContext: Context, any: Any, res: Int): BaseRecyclerViewAdapter<Any>(mContext, any, res) {

    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int){

        // A bean of any other type throws ClassCastException at this cast.
        val data = bean as InfoResponse.Cartypelist
        viewHolder?.setText(R.id.tvTitle, data.title)
        viewHolder?.setText(R.id.tvCarStatus3, data.productioncar)
        viewHolder?.setText(R.id.tvCarStatus2, data.idlecar)
        viewHolder?.setText(R.id.tvCarStatus1, data.faultcar)
    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int){
        viewHolder?.addOnClickListener(R.id.cltItem)
    }

}
