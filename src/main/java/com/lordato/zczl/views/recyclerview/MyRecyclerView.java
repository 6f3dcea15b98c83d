/*
 * RecyclerView that measures its height with an AT_MOST spec of a very large size, so it grows to
 * fit all of its rows.
 */
package com.lordato.zczl.views.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The size is MAX_VALUE>>2 because MeasureSpec keeps the mode in the top two bits, so the size
     * must fit in the lower 30.
     */
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // 高度按全部内容测量，便于嵌套在滚动容器中完整显示
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST));
    }

    @Override
    public void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(position);
    }
}
