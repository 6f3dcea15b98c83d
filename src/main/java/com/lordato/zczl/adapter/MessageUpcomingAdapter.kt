package com.lordato.zczl.adapter

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.lordato.zczl.R
import com.lordato.zczl.okhttp.response.ToDoListResponse
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class MessageUpcomingAdapter(mContext: Context, any: Any, res: Int) :
    BaseRecyclerViewAdapter<Any>(mContext, any, res) {
    /**
     * Position to checked flag; a position missing from the map, or mapped to false, shows the
     * unchecked image.
     */
    private var clickData = HashMap<Int, Boolean>()

    var longClick = false

    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        val title = viewHolder?.getView<AppCompatTextView>(R.id.tvTitle)
        val imgIcon = viewHolder?.getView<AppCompatImageView>(R.id.imgIcon)
        val imgRound = viewHolder?.getView<AppCompatImageView>(R.id.imgRound)
        val tvTime = viewHolder?.getView<AppCompatTextView>(R.id.tvTime)
        val tvCont = viewHolder?.getView<AppCompatTextView>(R.id.tvConent)
        val imgCheck = viewHolder?.getView<AppCompatImageView>(R.id.imgCheck)
        val dataBean = bean as ToDoListResponse.Rows
        // Only "0" means unread; the time colour is the same in both branches, so only title,
        // content, icon and dot change.
        if (dataBean.is_read == "0") {
            title?.setTextColor(mContext.resources.getColor(R.color.c_333333))
            tvTime?.setTextColor(mContext.resources.getColor(R.color.c_A6A7AB))
            tvCont?.setTextColor(mContext.resources.getColor(R.color.c_262425))
            imgRound?.visibility = View.VISIBLE
            imgIcon?.setBackgroundResource(R.mipmap.icon_my_message11)
        } else {
            title?.setTextColor(mContext.resources.getColor(R.color.c_7B7B7B))
            tvTime?.setTextColor(mContext.resources.getColor(R.color.c_A6A7AB))
            tvCont?.setTextColor(mContext.resources.getColor(R.color.c_8D8D8D))
            imgRound?.visibility = View.GONE
            imgIcon?.setBackgroundResource(R.mipmap.icon_my_message_grey)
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
    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        viewHolder?.addOnClickListener(R.id.cltItem)
        viewHolder?.addOnLongClickListener(R.id.cltItem)
    }

    /**
     * Keeps the caller's map reference, so edits to it take effect on the next bind.
     */
    fun setClickData(data: HashMap<Int, Boolean>) {
        clickData = data
    }
}
