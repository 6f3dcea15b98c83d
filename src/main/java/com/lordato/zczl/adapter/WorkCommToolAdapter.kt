/*
 * Binds each menu entry of type MenuResponse.Data to a title, a count badge and an icon. The icon
 * is loaded from item.icon through GlideUtils.picShow, and taps on cltItem are registered.
 */
package com.lordato.zczl.adapter

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.lordato.zczl.R
import com.lordato.zczl.okhttp.response.MenuResponse
import com.lordato.zczl.utils.GlideUtils
import com.lordato.zczl.views.RoundImageView
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class WorkCommToolAdapter(mContext: Context, any: Any, res: Int) :
    BaseRecyclerViewAdapter<Any?>(mContext, any, res) {
    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        val tvTitle: AppCompatTextView? = viewHolder?.getView<AppCompatTextView>(R.id.tvContent)
        val ivIcon: RoundImageView? = viewHolder?.getView<RoundImageView>(R.id.ivRead)
        val num: AppCompatTextView? = viewHolder?.getView<AppCompatTextView>(R.id.tvRedNum)

        val item: MenuResponse.Data = bean as MenuResponse.Data

        tvTitle?.text = item.title
        // The badge text is capped: a count of 150 shows "99+", 99 shows "99" and 7 shows "7".
        if (item.count > 99) {
            num?.text = "99+"
        } else {
            num?.text = item.count.toString()
        }
        // A count of exactly 0 hides the badge. Any other value, negative ones included, leaves it
        // visible.
        num?.visibility = if (item.count == 0) View.GONE else View.VISIBLE

        // ivIcon!! requires the layout to have an ivRead view; without one, this line throws.
        GlideUtils.getInstance()
            .picShow(
                mContext,
                item.icon,
                R.mipmap.icon_work_default,
                R.mipmap.icon_work_default,
                ivIcon!!)
    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        viewHolder?.addOnClickListener(R.id.cltItem)
    }
}
