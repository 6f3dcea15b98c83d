/*
 * Fills vehicle rows from CarListInfoResponse.Data. Each row shows a title made from two numbers
 * and the type name, a capability/spec line, and the project with its source in brackets. The
 * whole row (cltItem) is registered for clicks.
 */
package com.lordato.zczl.adapter

import android.content.Context

import com.lordato.zczl.R
import com.lordato.zczl.okhttp.response.CarListInfoResponse
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class ProjectCarListAdapter(mContext: Context, any: Any, res: Int): BaseRecyclerViewAdapter<Any>(mContext, any, res) {

    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int){

        val data = bean as CarListInfoResponse.Data
        viewHolder?.setText(R.id.tvCarTitle, data.carno + "/" + data.car_number + "(" + data.cartype_name+")")
        // The spec line always keeps its fixed label and then adds ability and model joined by a
        // slash, or only the one that is present, or nothing. A single field therefore never
        // leaves a dangling slash.
        if (data.ability != null && data.model != null) {
            viewHolder?.setText(R.id.tvCarSize, "能力/规格：" + data.ability + "/" + data.model)
        }else if (data.ability != null) {
            viewHolder?.setText(R.id.tvCarSize, "能力/规格：" + data.ability)
        }else if (data.model != null) {
            viewHolder?.setText(R.id.tvCarSize, "能力/规格：" + data.model)
        }else{
            viewHolder?.setText(R.id.tvCarSize, "能力/规格：")
        }
        viewHolder?.setText(R.id.tvCarName, data.projecttitle + "(" + data.sourcetitle + ")")
    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int){
        viewHolder?.addOnClickListener(R.id.cltItem)
    }
}
