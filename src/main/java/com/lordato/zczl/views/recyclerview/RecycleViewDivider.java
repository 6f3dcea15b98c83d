package com.lordato.zczl.views.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A solid divider after every item (the last one too): below it for LinearLayoutManager.VERTICAL,
 * to its right for HORIZONTAL. In a grid each cell gets its own strip, so rows are spaced.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private final int orientation;
    /**
     *  分割线的宽度（px）
     */
    private final int dividerSize;
    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();

    /**
     * @param context      not used; callers pass an activity, which may be null
     * @param dividerColor a colour value (resources.getColor(...)), not a resource id
     */
    public RecycleViewDivider(Context context, int orientation, int dividerSize, int dividerColor) {
        this.orientation = orientation;
        this.dividerSize = dividerSize;
        paint.setColor(dividerColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The decorated bounds end with the offset given above; the divider fills that strip.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            bounds.offset(Math.round(child.getTranslationX()), Math.round(child.getTranslationY()));
            if (orientation == LinearLayoutManager.VERTICAL) {
                bounds.top = bounds.bottom - dividerSize;
            } else {
                bounds.left = bounds.right - dividerSize;
            }
            c.drawRect(bounds, paint);
        }
    }
}
