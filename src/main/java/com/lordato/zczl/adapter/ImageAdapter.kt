/*
 * Feeds a banner carousel with integer image values: each page is an ImageView built in code,
 * sized to fill its parent and stretched with FIT_XY, and at bind time Glide loads the page's Int
 * into it, which Glide treats as a drawable resource id.
 */
package com.lordato.zczl.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

class ImageAdapter(imageUrls: List<Int>) :
    BannerAdapter<Int, ImageAdapter.ImageHolder>(imageUrls) {
    //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val imageView = ImageView(parent.context)
        //注意，必须设置为match_parent，这个是viewpager2强制要求的
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        BannerUtils.setBannerRound(
            imageView,
            20f
        )
        return ImageHolder(imageView)
    }

    override fun onBindView(
        holder: ImageHolder,
        data: Int,
        position: Int,
        size: Int
    ) {
        // Only data picks the picture; position and size are ignored, so equal Ints give identical
        // pages.
        Glide.with(holder.itemView).load(data).into(holder.imageView)
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast holds only because onCreateHolder always passes an ImageView as the item view.
         */
        var imageView: ImageView = view as ImageView
    }
}
