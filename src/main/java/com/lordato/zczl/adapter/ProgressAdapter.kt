/*
 * Binds progress items into list rows: each row gets a circular progress value, a count text and
 * an icon loaded through GlideUtils. The progress view and the text are then tinted with one of
 * four colours chosen by row position. Taps on tv2 are registered with the base adapter's click
 * handling.
 */
package com.lordato.zczl.adapter

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import com.lordato.zczl.R
import com.lordato.zczl.okhttp.response.GetProgressResponse
import com.lordato.zczl.utils.GlideUtils
import com.lordato.zczl.views.CircleImageView
import com.lordato.zczl.views.CircularProgressView
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class ProgressAdapter(mContext: Context, any: Any, res: Int): BaseRecyclerViewAdapter<Any>(mContext, any, res) {

    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int){
        val pv1=viewHolder?.getView<CircularProgressView?>(R.id.pv1)
        val tv1=viewHolder?.getView<AppCompatTextView?>(R.id.tv1)
        val img1=viewHolder?.getView<CircleImageView?>(R.id.img1)
        // The bean must be a GetProgressResponse.Data; any other type throws ClassCastException at
        // this cast.
        val data=bean as GetProgressResponse.Data
        pv1?.progress= data.progress
        tv1?.text= data.all_num
        GlideUtils.getInstance().picShow(mContext,data.icon,R.mipmap.icon_case_i_d,R.mipmap.icon_case_i_d,img1!!)
         // Colours repeat every four rows, so position 5 gives 5 % 4 = 1 and gets the second
         // colour. The progress view receives the colour resource id, while the text receives the
         // resolved colour value.
         when(position % 4) {
            0 -> {
                pv1?.setProgColor(R.color.c_3D6BC4)
                tv1?.setTextColor(mContext.resources.getColor(R.color.c_3D6BC4))
            }
            1 -> {
                pv1?.setProgColor(R.color.c_69BC21)
                tv1?.setTextColor(mContext.resources.getColor(R.color.c_69BC21))
            }
            2 -> {
                pv1?.setProgColor(R.color.c_F9C72B)
                tv1?.setTextColor(mContext.resources.getColor(R.color.c_F9C72B))
            }
            3 -> {
                pv1?.setProgColor(R.color.c_FB8E2F)
                tv1?.setTextColor(mContext.resources.getColor(R.color.c_FB8E2F))
            }
        }
    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int){
        viewHolder?.addOnClickListener(R.id.tv2)

    }
}
