/*
 * A MaterialRefreshLayout that measures to the full height of its content instead of the parent's
 * offered height; the width spec passes through unchanged.
 */
package com.lordato.zczl.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.cjj.MaterialRefreshLayout

class FullRefreshLayout : MaterialRefreshLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * 重写onMeasure让组件最大化显示
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size is shifted right by 2 because MeasureSpec reserves the top two bits for the
        // mode; AT_MOST with this size lets the content choose its height.
        super.onMeasure(
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST)
        )
    }
}
