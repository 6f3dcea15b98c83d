/*
 * Binds member rows from InfoResponse.Mainmember: the real name, the position title, and an avatar
 * loaded through GlideUtils. The same default head image is passed for both placeholder arguments,
 * and taps on the row (cltItem) are registered for clicks.
 */
package com.lordato.zczl.adapter

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import com.lordato.zczl.R
import com.lordato.zczl.okhttp.response.InfoResponse
import com.lordato.zczl.utils.GlideUtils
import com.lordato.zczl.views.CircleImageView
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class ProjectDetarlMemberAdapter(mContext: Context, any: Any, res: Int): BaseRecyclerViewAdapter<Any>(mContext, any, res) {

    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int){
        val tvName=viewHolder?.getView<AppCompatTextView?>(R.id.tvName)
        val tvPost=viewHolder?.getView<AppCompatTextView?>(R.id.tvPost)
        val img1=viewHolder?.getView<CircleImageView?>(R.id.imgHead)
        val data = bean as InfoResponse.Mainmember
        tvName?.text = data.truename
        tvPost?.text = data.positiontitle
        // The layout must contain imgHead and the holder must be non-null, because img1!! throws a
        // NullPointerException otherwise.
        GlideUtils.getInstance().picShow(mContext,data.avatar, R.mipmap.icon_my_head_default, R.mipmap.icon_my_head_default,img1!!)

    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int){
        viewHolder?.addOnClickListener(R.id.cltItem)
    }
}
