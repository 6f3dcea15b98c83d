/*
 * Loads each image URL bean into item_image through Glide. Tapping the image opens
 * ViewBigImageActivity with that URL.
 */
package com.lordato.zczl.adapter

import android.content.Context
import android.content.Intent
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.lordato.zczl.R
import com.lordato.zczl.ui.digitalStirring.ViewBigImageActivity
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class TransportationDocumentAdapter(mContext: Context, any: Any, res: Int) :
    BaseRecyclerViewAdapter<Any>(mContext, any, res) {
    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        var url = bean as String
        val imageView: ImageView? = viewHolder?.getView<ImageView>(R.id.item_image)
        if (viewHolder != null) {
            if (viewHolder.itemView != null) {
                if (imageView != null) {
                    // Removes every "_thumb" occurrence, so ".../a_thumb.jpg" becomes ".../a.jpg".
                    // The click handler below receives the stripped URL too.
                    if (url.contains("_thumb")) {
                        url = url.replace("_thumb", "")
                    }
                    // bg_default_image is shown if loading fails.
                    Glide.with(mContext).load(url).error(R.drawable.bg_default_image).into(imageView)
                }
            }
        }
        imageView?.setOnClickListener {
            // The URL travels as the "url" extra, so ViewBigImageActivity must read it under that
            // key.
            val intent = Intent(mContext, ViewBigImageActivity::class.java)
            intent.putExtra("url", url)
            mContext.startActivity(intent)
        }
    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        viewHolder?.addOnClickListener(R.id.cltItem)
    }
}
