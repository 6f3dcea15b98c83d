// Stand-in for com.cjj's MaterialRefreshLayout (not served by any registry): a FrameLayout around one content
// view. Dragging down while the content can't scroll up calls onRefresh; dragging up while it can't scroll down
// calls onRefreshLoadMore. The content follows the finger; a small ProgressBar shows at the top or bottom until
// finishRefresh() / finishRefreshLoadMore().
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private final ProgressBar progress;
    private final int touchSlop;
    private final float threshold;
    private MaterialRefreshListener listener;
    private boolean refreshing;
    private boolean loadingMore;
    private float startY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int direction;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 48 * getResources().getDisplayMetrics().density;
        // Where the library draws its material header (a wave with a round progress), this stub
        // shows only a small system ProgressBar: at the top while refreshing and at the bottom
        // while loading more.
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void autoRefresh() {
        startRefresh();
    }

    public void finishRefresh() {
        refreshing = false;
        updateProgress();
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
        updateProgress();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (track(ev) == 0) {
            return action == MotionEvent.ACTION_DOWN && isEnabled();
        }
        View content = content();
        float offset = Math.max(-2 * threshold, Math.min(2 * threshold, (ev.getY() - startY) / 2));
        if (action == MotionEvent.ACTION_MOVE) {
            if (content != null) {
                content.setTranslationY(direction > 0 ? Math.max(0, offset) : Math.min(0, offset));
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int pulled = direction;
            direction = 0;
            if (content != null) {
                content.animate().translationY(0).start();
            }
            if (action == MotionEvent.ACTION_UP && pulled * offset >= threshold) {
                if (pulled > 0) {
                    startRefresh();
                } else {
                    startLoadMore();
                }
            }
        }
        return true;
    }

    /** Follows a gesture; returns the pull direction once a pull has started. */
    private int track(MotionEvent ev) {
        if (!isEnabled() || listener == null || refreshing || loadingMore) {
            return 0;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            direction = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && direction == 0) {
            float dy = ev.getY() - startY;
            View content = content();
            if (dy > touchSlop && !canScroll(content, -1)) {
                direction = 1;
            } else if (dy < -touchSlop && !canScroll(content, 1)) {
                direction = -1;
            }
        }
        return direction;
    }

    private void startRefresh() {
        if (refreshing || listener == null) {
            return;
        }
        refreshing = true;
        updateProgress();
        listener.onRefresh(this);
    }

    private void startLoadMore() {
        loadingMore = true;
        updateProgress();
        listener.onRefreshLoadMore(this);
    }

    private void updateProgress() {
        if (!refreshing && !loadingMore) {
            progress.setVisibility(GONE);
            return;
        }
        LayoutParams lp = (LayoutParams) progress.getLayoutParams();
        lp.gravity = Gravity.CENTER_HORIZONTAL | (refreshing ? Gravity.TOP : Gravity.BOTTOM);
        progress.setLayoutParams(lp);
        progress.setVisibility(VISIBLE);
        progress.bringToFront();
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != progress) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the view, or a visible view inside it, can still scroll that way (-1 up, 1 down). */
    private static boolean canScroll(View view, int direction) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
