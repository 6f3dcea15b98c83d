/*
 * Binds NewsListResponse.Data items to rows showing a cover image, a title and a publish time,
 * with clicks registered on cltItem.
 */
package com.lordato.zczl.adapter

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.lordato.zczl.R
import com.lordato.zczl.okhttp.response.NewsListResponse
import com.lordato.zczl.utils.GlideUtils
import com.lordato.zczl.views.RoundImageView
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class NewsAdapter(mContext: Context, any: Any, res: Int) :
    BaseRecyclerViewAdapter<Any>(mContext, any, res) {
    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        // Beans must be NewsListResponse.Data; the cast runs before any view lookup.
        val dataBean = bean as NewsListResponse.Data
        val tvTitle = viewHolder?.getView<AppCompatTextView>(R.id.tvTitle)
        val imgPic = viewHolder?.getView<RoundImageView>(R.id.imgIcon)
        val dateTxt = viewHolder?.getView<AppCompatTextView>(R.id.tvTime)
        // The cover goes through GlideUtils with icon_default05 passed in both resource slots;
        // imgPic!! throws if the holder is null or the layout has no imgIcon.
        GlideUtils.getInstance().picShow(
            mContext,
            dataBean.coverimg,
            R.mipmap.icon_default05,
            R.mipmap.icon_default05,
            imgPic!!
        )
        tvTitle?.text = dataBean.title
        dateTxt?.text = dataBean.publishtime
    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        viewHolder?.addOnClickListener(R.id.cltItem)
    }
}
