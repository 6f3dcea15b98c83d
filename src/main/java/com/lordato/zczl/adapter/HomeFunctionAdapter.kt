/*
 * Binds each MenuResponse.Data menu entry to a tile with its title, a red count badge and an icon.
 * The icon is loaded from the entry's icon address, or a fixed local icon is used when that is
 * null. The whole tile (cltItem) is registered for clicks.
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

class HomeFunctionAdapter(mContext: Context, any: Any, res: Int) :
    BaseRecyclerViewAdapter<Any?>(mContext, any, res) {
    override fun bindData(helper: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        val tvTitle = helper?.getView<AppCompatTextView>(R.id.tvTitle)
        val ivIcon = helper?.getView<RoundImageView>(R.id.ivIcon)
        val tvRedNum = helper?.getView<AppCompatTextView>(R.id.tvRedNum)
        val data = bean as MenuResponse.Data
        tvTitle?.text = data.title
        // Badge text is capped: a count of 150 shows "99+" and 42 shows "42", while a count of 0
        // hides the badge.
        if (data.count > 99) {
            tvRedNum?.text = "99+"
        } else {
            tvRedNum?.text = data.count.toString()
        }
        tvRedNum?.visibility = if (data.count == 0) View.GONE else View.VISIBLE

        // The icon view is set on both branches so a recycled tile does not keep another entry's
        // picture.
        if (data.icon != null) {
            if (ivIcon != null) {
                GlideUtils.getInstance().picShow(
                    mContext,
                    data.icon,
                    R.mipmap.icon_work_default,
                    R.mipmap.icon_work_default,
                    ivIcon
                )
            }
        } else {
            ivIcon?.setImageResource(R.mipmap.icon_c_all)
        }
    }

    override fun bindAction(helper: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        helper?.addOnClickListener(R.id.cltItem)
    }
}
