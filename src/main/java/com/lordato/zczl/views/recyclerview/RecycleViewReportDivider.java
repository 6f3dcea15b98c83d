/*
 * Gives grid items horizontal spacing between columns and vertical spacing below each row, using
 * item as the column count.
 */
package com.lordato.zczl.views.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewReportDivider extends RecyclerView.ItemDecoration {

    /**
     *     item的左右方向的间隔
     */
    private int landscape;
    /**
     *     item的垂直方向的间隔
     */
    private int vertical;
    /**
     *  每行item的数量
     */
    private int item;

    public RecycleViewReportDivider(int space, int vertical , int item) {
        this.landscape = space;
        this.vertical = vertical;
        this.item = item;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = landscape;
        outRect.right = landscape;
        outRect.bottom = vertical;
        // The column comes from position % item: with item 3, position 3 is first (left 0) and
        // position 5 is last (right 0). item must not be 0, or the modulo throws
        // ArithmeticException.
        if (parent.getChildLayoutPosition(view) % item == 0) {
            outRect.left = 0;
        }
        if (parent.getChildLayoutPosition(view) % item == item - 1) {
            outRect.right = 0;
        }
    }

}
