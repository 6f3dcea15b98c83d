/*
 * Shows the chosen feedback pictures, given as image path strings, in a RecyclerView, plus a
 * trailing add slot while fewer than three are held. Taps on a picture and on its delete button
 * both go to the one FeedBackInter listener with the row position, so the listener tells them
 * apart by the view. The list is held by reference and read on every bind, so changes the owner
 * makes to it show only after the adapter is notified.
 */
package com.lordato.zczl.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.lordato.zczl.R
import com.lordato.zczl.utils.GlideUtils

class FeedbackAdapter(private val mContext: Context, private val mList: ArrayList<String>) :
    RecyclerView.Adapter<FeedbackAdapter.ViewHolder>() {

    private var listener: FeedBackInter? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(mContext).inflate(
                R.layout.item_feedback,
                null, false
            )
        )
    }

    // Below three pictures an extra slot is shown for adding one
    override fun getItemCount(): Int {
        return if (mList.size < 3) mList.size + 1
        else mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (mList.size < 3) {
            // Example: with two pictures the count is three, and position 2 is the add slot, which
            // has no delete button and shows the upload icon.
            if (position == mList.size) {
                holder.imgDelete.visibility = View.GONE
                holder.img.setImageResource(R.mipmap.icon_photo_update)
            } else {
                holder.imgDelete.visibility = View.VISIBLE
                GlideUtils.getInstance().picShow(
                    mContext, mList[position],
                    R.mipmap.icon_default_grey,
                    R.mipmap.icon_photo_update,
                    holder.img
                )
            }
        } else {
            // At three or more pictures there is no add slot, and the image loads with different
            // fallback resources than it does below three.
            holder.imgDelete.visibility = View.VISIBLE
            GlideUtils.getInstance().picShow(
                mContext, mList[position],
                R.mipmap.icon_my_head_default,
                R.mipmap.icon_my_head_default,
                holder.img
            )
        }
        holder.img.setOnClickListener { listener?.onClick(it, position) }
        holder.imgDelete.setOnClickListener { listener?.onClick(it, position) }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgDelete: AppCompatImageView = itemView.findViewById(R.id.imgDelete)
        var img: AppCompatImageView = itemView.findViewById(R.id.img)
    }

    interface FeedBackInter {
        fun onClick(view: View, position: Int)
    }

    fun setFeedBackInter(feedBackInter: FeedBackInter) {
        listener = feedBackInter
    }
}
