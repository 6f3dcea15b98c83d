/*
 * Lists message categories given as plain strings, pairing each title with an icon chosen only by
 * the row's position, never by its text; clicks are registered on the cltItem view.
 */
package com.lordato.zczl.adapter

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.lordato.zczl.R
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder
import android.content.Context

class MessageMsgCategoryAdapter(mContext: Context, any: Any, res: Int) :
    BaseRecyclerViewAdapter<Any>(mContext, any, res) {

    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        val title = viewHolder?.getView<AppCompatTextView>(R.id.tvTitle)
        val imgIcon = viewHolder?.getView<AppCompatImageView>(R.id.imgIcon)
        // Beans must be Strings, or the cast throws.
        val category = bean as String
        title?.text = category
        // Positions 0 to 6 get fixed icons and any later position reuses the icon of position 4,
        // so reordering the input strings moves the titles while the icons stay put.
        when (position) {
            0 -> imgIcon?.setBackgroundResource(R.mipmap.icon_jz)
            1 -> imgIcon?.setBackgroundResource(R.mipmap.icon_nj)
            2 -> imgIcon?.setBackgroundResource(R.mipmap.icon_bx)
            3 -> imgIcon?.setBackgroundResource(R.mipmap.icon_qz)
            4 -> imgIcon?.setBackgroundResource(R.mipmap.icon_yjts)
            5 -> imgIcon?.setBackgroundResource(R.mipmap.icon_xzyj)
            6 -> imgIcon?.setBackgroundResource(R.mipmap.icon_wh)
            else -> imgIcon?.setBackgroundResource(R.mipmap.icon_yjts)
        }
    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        viewHolder?.addOnClickListener(R.id.cltItem)
    }
}
