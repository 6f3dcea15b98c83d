/*
 * Shows each StirSiteResponse as one line of text and registers taps on stirItem.
 */
package com.lordato.zczl.adapter

import android.content.Context
import android.widget.TextView

import com.lordato.zczl.R
import com.lordato.zczl.okhttp.response.StirSiteResponse
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class StirSiteItemAdapter(mContext: Context, any: Any, res: Int) :
    BaseRecyclerViewAdapter<Any>(mContext, any, res) {
    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        // Each bean must be a StirSiteResponse, or this cast throws.
        val item: StirSiteResponse = bean as StirSiteResponse
        viewHolder?.getView<TextView>(R.id.tv_siteName)?.let {
            // Joins site and project names as sitename(projectname). For sitename "A" and
            // projectname "B" the text is "A(B)".
            it.text = item.sitename + "(" + item.projectname + ")"
        }
    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        viewHolder?.addOnClickListener(R.id.stirItem)
    }
}
