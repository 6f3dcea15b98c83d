/*
 * Binds each message row to an IndexResponse.Rows item. Unread items get one colour and icon set,
 * and read items get another. A selection mark supports multi-select. Its visibility follows
 * longClick, and its image follows the position-keyed clickData map. Both are read only inside
 * bindData, so a row reflects their values as of its last bind. bindAction registers click and
 * long-click on cltItem.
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

import java.util.HashMap

class StirMessageDesAdapter(mContext: Context, any: Any, res: Int) :
    BaseRecyclerViewAdapter<Any>(mContext, any, res) {
    /**
     * The map is keyed by adapter position, not by item, so marks stay with positions if the list
     * changes. A missing key counts as unselected.
     */
    private var clickData = HashMap<Int, Boolean>()  // 多选存储标识
    var longClick = false

    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        val tvTitle: AppCompatTextView? = viewHolder?.getView<AppCompatTextView>(R.id.tvTitle)
        val ivRead: AppCompatImageView? = viewHolder?.getView<AppCompatImageView>(R.id.ivRead)
        val ivRound: AppCompatImageView? = viewHolder?.getView<AppCompatImageView>(R.id.imgRound)
        val tvTime: AppCompatTextView? = viewHolder?.getView<AppCompatTextView>(R.id.tvTime)
        val tvContent: AppCompatTextView? = viewHolder?.getView<AppCompatTextView>(R.id.tvConent)
        val ivBg: AppCompatImageView? = viewHolder?.getView<AppCompatImageView>(R.id.ivBg)
        // Every bean must be an IndexResponse.Rows; any other type makes this cast throw
        // ClassCastException.
        val item: IndexResponse.Rows = bean as IndexResponse.Rows

        // Only the exact string "0" counts as unread. Any other value, null included, takes the
        // read styling.
        if (item.is_read == "0") {
            tvTitle?.setTextColor(mContext.resources.getColor(R.color.c_333333))
            tvTime?.setTextColor(mContext.resources.getColor(R.color.c_81858F))
            tvContent?.setTextColor(mContext.resources.getColor(R.color.c_F68658))
            ivRead?.setBackgroundResource(R.mipmap.icon_my_message11)
            ivRound?.visibility = View.VISIBLE
        } else {
            tvTitle?.setTextColor(mContext.resources.getColor(R.color.c_A6A7AB))
            tvTime?.setTextColor(mContext.resources.getColor(R.color.c_A6A7AB))
            tvContent?.setTextColor(mContext.resources.getColor(R.color.c_A6A7AB))
            ivRead?.setBackgroundResource(R.mipmap.icon_my_message_grey)
            ivRound?.visibility = View.GONE
        }

        tvTitle?.text = item.title
        tvContent?.text = item.content
        tvTime?.text = item.push_time

        ivBg?.visibility = if (longClick) View.VISIBLE else View.GONE

        // For example, with clickData {2=true, 5=false}, row 2 shows icon_one_yes while rows 5 and
        // 0 show icon_one_no.
        if (clickData[position] != null) // 判断该项是否被选中
        {
            if (clickData[position]!!) {
                ivBg?.setBackgroundResource(R.mipmap.icon_one_yes)
            } else {
                ivBg?.setBackgroundResource(R.mipmap.icon_one_no)
            }
        } else {
            ivBg?.setBackgroundResource(R.mipmap.icon_one_no)
        }
    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        viewHolder?.addOnClickListener(R.id.cltItem)
        viewHolder?.addOnLongClickListener(R.id.cltItem)
    }

    /**
     * Stores the caller's map itself, so changes the caller makes to it afterwards show up on the
     * next bind.
     */
    fun setClickData(data: HashMap<Int, Boolean>) {
        clickData = data
    }
}
