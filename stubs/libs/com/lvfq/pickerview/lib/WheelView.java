// Stand-in for com.lvfq.pickerview's WheelView (not served by any registry): a wheel showing five rows of its
// adapter's items (toString()), the current one in the middle, dark, between two lines. Dragging turns it
// row by row; tapping a row makes it current; each release reports the current item to the listener.
package com.lvfq.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lvfq.pickerview.adapter.WheelAdapter;

public class WheelView extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ROWS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private WheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    private float textSize = 16;
    private int currentItem;
    private float dragOffset;
    private float downY;
    private float lastY;
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
        requestLayout();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** In sp. */
    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int currentItem) {
        int count = count();
        this.currentItem = count == 0 ? Math.max(0, currentItem) : Math.max(0, Math.min(count - 1, currentItem));
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float rowHeight() {
        return 2.2f * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
    }

    /** The item `rows` rows from the current one, or -1 where a non-cyclic wheel has none. */
    private int itemAt(int rows) {
        int count = count();
        int index = currentItem + rows;
        if (count == 0 || (!cyclic && (index < 0 || index >= count))) {
            return -1;
        }
        return ((index % count) + count) % count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight() * VISIBLE_ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        paint.setTextSize(row / 2.2f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - row / 2, getWidth(), centerY - row / 2, paint);
        canvas.drawLine(0, centerY + row / 2, getWidth(), centerY + row / 2, paint);
        for (int rows = -VISIBLE_ROWS / 2 - 1; rows <= VISIBLE_ROWS / 2 + 1; rows++) {
            int index = itemAt(rows);
            if (index < 0) {
                continue;
            }
            float y = centerY + rows * row + dragOffset;
            paint.setColor(Math.abs(y - centerY) < row / 2 ? Color.DKGRAY : Color.GRAY);
            canvas.drawText(String.valueOf(adapter.getItem(index)), getWidth() / 2f,
                    y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float row = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragged = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                dragged |= Math.abs(event.getY() - downY) > touchSlop;
                while (dragOffset > row / 2 && itemAt(-1) >= 0) {
                    currentItem = itemAt(-1);
                    dragOffset -= row;
                }
                while (dragOffset < -row / 2 && itemAt(1) >= 0) {
                    currentItem = itemAt(1);
                    dragOffset += row;
                }
                dragOffset = Math.max(-row / 2, Math.min(row / 2, dragOffset));
                invalidate();
                return true;
            // This stub has no fling: a release snaps the wheel to the current row and reports it
            // at once. The library's wheel keeps turning after a fling and reports the item once
            // it settles.
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    int index = itemAt(Math.round((event.getY() - getHeight() / 2f) / row));
                    if (index >= 0) {
                        currentItem = index;
                    }
                }
                dragOffset = 0;
                invalidate();
                if (listener != null && count() > 0) {
                    listener.onItemSelected(currentItem);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
