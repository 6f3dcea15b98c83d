/*
 * Builds the fixed grid of work entries. Each bean is a title string, and the row's position, not
 * its title, picks a bundled icon for positions 0 to 7. Every row gets the same text colour and
 * the bg_main_item_selector background, and taps on cltItem are registered. Icons load through
 * GlideUtils.picShow, with icon_work_default passed for both of its extra image arguments.
 */
package com.lordato.zczl.adapter

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.lordato.zczl.R
import com.lordato.zczl.utils.GlideUtils
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewAdapter
import com.lordato.zczl.views.recyclerview.BaseRecyclerViewHolder

class WorkAdapter(mContext: Context, any: Any, res: Int) :
    BaseRecyclerViewAdapter<Any?>(mContext, any, res) {
    override fun bindData(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        // tvTitle is read from R.id.tvContent and ivIcon from R.id.ivRead, so the row layout must
        // provide these ids.
        val tvTitle: AppCompatTextView? = viewHolder?.getView<AppCompatTextView>(R.id.tvContent)
        val ivIcon: AppCompatImageView? = viewHolder?.getView<AppCompatImageView>(R.id.ivRead)
        val cltItem: ConstraintLayout? =
            viewHolder?.getView<ConstraintLayout>(R.id.cltItem)

        // Each bean must be a String; the cast throws for any other type.
        val item: String = bean as String

        tvTitle?.text = item
        // Colour and background are set on every bind, so a recycled row receives them again each
        // time.
        tvTitle?.setTextColor(mContext.resources.getColor(R.color.c_262425))
        cltItem?.setBackgroundResource(R.drawable.bg_main_item_selector)
        // The icon depends only on position. If the titles arrive in another order, each title
        // gets the icon of its new slot; for example, a title moved to position 3 shows
        // icon_home_case. Positions above 7 match no branch and load no icon.
        when (position) {
            0 -> {
                // Every branch uses ivIcon!!, so a row without an ivRead view throws
                // NullPointerException when its position is 0 to 7.
                GlideUtils.getInstance()
                    .picShow(
                        mContext,
                        R.mipmap.icon_home_car,
                        R.mipmap.icon_work_default,
                        R.mipmap.icon_work_default,
                        ivIcon!!)
            }
            1 -> {
                GlideUtils.getInstance()
                    .picShow(
                        mContext,
                        R.mipmap.icon_home_man,
                        R.mipmap.icon_work_default,
                        R.mipmap.icon_work_default,
                        ivIcon!!)
            }
            2 -> {
                GlideUtils.getInstance()
                    .picShow(
                        mContext,
                        R.mipmap.icon_home_zhjb,
                        R.mipmap.icon_work_default,
                        R.mipmap.icon_work_default,
                        ivIcon!!)
            }
            3 -> {
                GlideUtils.getInstance()
                    .picShow(
                        mContext,
                        R.mipmap.icon_home_case,
                        R.mipmap.icon_work_default,
                        R.mipmap.icon_work_default,
                        ivIcon!!)
            }
            4 -> {
                GlideUtils.getInstance()
                    .picShow(
                        mContext,
                        R.mipmap.icon_home_jdgl,
                        R.mipmap.icon_work_default,
                        R.mipmap.icon_work_default,
                        ivIcon!!)
            }
            5 -> {
                GlideUtils.getInstance()
                    .picShow(
                        mContext,
                        R.mipmap.icon_home_szzl,
                        R.mipmap.icon_work_default,
                        R.mipmap.icon_work_default,
                        ivIcon!!)
            }
            6 -> {
                GlideUtils.getInstance()
                    .picShow(
                        mContext,
                        R.mipmap.icon_home_szaq,
                        R.mipmap.icon_work_default,
                        R.mipmap.icon_work_default,
                        ivIcon!!)
            }
            7 -> {
                GlideUtils.getInstance()
                    .picShow(
                        mContext,
                        R.mipmap.icon_home_zcgf,
                        R.mipmap.icon_work_default,
                        R.mipmap.icon_work_default,
                        ivIcon!!)
            }
        }
    }

    override fun bindAction(viewHolder: BaseRecyclerViewHolder?, bean: Any?, position: Int) {
        viewHolder?.addOnClickListener(R.id.cltItem)
    }
}
