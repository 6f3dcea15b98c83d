/*
 * Renders message rows from IndexResponse.Rows with a selection mode driven from outside:
 * longClick shows or hides the check box on every row, and the map passed to setClickData marks
 * which positions are checked. Read state picks the text colours and the unread dot, and the
 * message type picks the icon. Both fields are only read during binding, so after changing them
 * the caller has to rebind the rows before the change shows.
 */
package com.lordato.zczl.adapter

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.lordato.zczl.R
import com.lordato.zczl.okhttp.response.IndexResponse
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class MessageMsgDesAdapter(mContext: Context, any: Any, res: Int) :
    BaseRecyclerViewAdapter<Any>(mContext, any, res) {

    /**
     * Keyed by adapter position, so entries follow positions rather than messages; a missing key
     * counts as unchecked.
     */
    private var clickData = HashMap<Int, Boolean>()

    /**
     * When true, check boxes are visible on all rows.
     */
    var longClick = false

    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        val title = viewHolder?.getView<AppCompatTextView>(R.id.tvTitle)
        val imgIcon = viewHolder?.getView<AppCompatImageView>(R.id.imgIcon)
        val imgRound = viewHolder?.getView<AppCompatImageView>(R.id.imgRound)
        val tvTime = viewHolder?.getView<AppCompatTextView>(R.id.tvTime)
        val tvCont = viewHolder?.getView<AppCompatTextView>(R.id.tvConent)
        val imgCheck = viewHolder?.getView<AppCompatImageView>(R.id.imgCheck)
        val dataBean = bean as IndexResponse.Rows
        // Only the exact string "0" counts as unread; any other value, null included, gets the
        // grey read styling.
        if (dataBean.is_read == "0") {
            title?.setTextColor(mContext.resources.getColor(R.color.c_333333))
            tvTime?.setTextColor(mContext.resources.getColor(R.color.c_81858F))
            tvCont?.setTextColor(mContext.resources.getColor(R.color.c_F68658))
            imgRound?.visibility = View.VISIBLE
        } else {
            title?.setTextColor(mContext.resources.getColor(R.color.c_A6A7AB))
            tvTime?.setTextColor(mContext.resources.getColor(R.color.c_A6A7AB))
            tvCont?.setTextColor(mContext.resources.getColor(R.color.c_A6A7AB))
            imgRound?.visibility = View.GONE
        }
        title?.text = dataBean.title
        tvCont?.text = dataBean.content
        tvTime?.text = dataBean.push_time
        imgCheck?.visibility = if (longClick) View.VISIBLE else View.GONE
        if (clickData[position] == true) {
            imgCheck?.setBackgroundResource(R.mipmap.icon_one_yes)
        } else {
            imgCheck?.setBackgroundResource(R.mipmap.icon_one_no)
        }
        // Types outside "7" to "13" fall back to the same icon as type "13".
        when (dataBean.type) {
            "7" -> imgIcon?.setBackgroundResource(R.mipmap.icon_jz_s)//待办——》基勤
            "8" -> imgIcon?.setBackgroundResource(R.mipmap.icon_nj_s)//待办——》内教
            "9" -> imgIcon?.setBackgroundResource(R.mipmap.icon_bx_s)//待办——》报修
            "10" -> imgIcon?.setBackgroundResource(R.mipmap.icon_wh_s)//待办——》维护
            "11" -> imgIcon?.setBackgroundResource(R.mipmap.icon_qz_s)//当班——》当班
            "12" -> imgIcon?.setBackgroundResource(R.mipmap.icon_yjts_s)//预警——》预警
            "13" -> imgIcon?.setBackgroundResource(R.mipmap.icon_xzyj_s)//行政——》行政
            else -> imgIcon?.setBackgroundResource(R.mipmap.icon_xzyj_s)
        }
    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        viewHolder?.addOnClickListener(R.id.cltItem)
        viewHolder?.addOnLongClickListener(R.id.cltItem)
    }

    /**
     * Stores the caller's map itself, not a copy, so later edits the caller makes to it show up at
     * the next bind.
     */
    fun setClickData(data: HashMap<Int, Boolean>) {
        clickData = data
    }
}
