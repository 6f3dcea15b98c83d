/*
 * Resizes an activity's content child when the decor view's visible frame changes, to make room
 * for the soft keyboard and to follow rotation. solve registers a global layout listener on the
 * decor view. The listener records the first visible width and height, then compares each new
 * visible height with the last one it handled. It tests the cases in this order: rotated, rotated
 * back, keyboard shown, keyboard hidden. Each handled case rewrites the content child's layout
 * params, requests a layout and stores the new height. Every call to solve adds another listener.
 */
package com.lordato.zczl.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyBoardWorkaround {

    private View rootView;
    private int statusBarHeight;//状态栏高度

    private int rootViewVisibleHeight;//纪录根视图的显示高度
    private final String TAG = "KeyBoardWorkaround";
    private FrameLayout.LayoutParams frameLayoutParams;

    private int initWidth;
    private int initHeight;

    private boolean hasInit = false;
    private boolean hasRotate = false;

    public KeyBoardWorkaround() {
    }


    /**
     * 在onCreate()/onResume()处调用,必须调用，否则键盘会遮挡输入框
     */
    public void solve(Activity activity) {

        rootView = activity.getWindow().getDecorView();

        // If the platform has no such dimen, resourceId is 0 and getDimensionPixelSize throws
        // Resources.NotFoundException.
        int resourceId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);

        FrameLayout content = activity.findViewById(android.R.id.content);
        View mChildOfContent = content.getChildAt(0);
        // The content view is a FrameLayout, so its child's params can be cast to
        // FrameLayout.LayoutParams; both cases and the later branches change only these params.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                //判断窗口可见区域大小
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                //如果屏幕高度和Window可见区域高度差值则可认为多出来的部分就是软键盘
                Log.e(TAG, "visibleHeight =  " + r.height());
                Log.e(TAG, "visibleWidth =  " + r.width());
                int visibleHeight = r.height();

                // Runs only on the first layout pass; later passes compare against these starting
                // sizes.
                if (!hasInit) {
                    //初始值赋予
                    hasInit = !hasInit;
                    initHeight = r.height();
                    initWidth = r.width();
                }
                //第一次layout时记录layout的高度
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                //布局没有变化，布局高度相同，直接返回
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }

                //横竖屏切换
                if (visibleHeight == initWidth) {
                    // A visible height equal to the first width counts as a rotation; with a first
                    // frame of 1080 x 2000 and a new visible height of 1080, the params become
                    // height 1080 and width 2000.
                    rootViewVisibleHeight = visibleHeight;
                    frameLayoutParams.height = initWidth;
                    //横竖屏时宽高互换
                    frameLayoutParams.width = initHeight;
                    mChildOfContent.requestLayout();

                    hasRotate = true;
                    return;
                }

                // Back to the first height after a rotation restores the first size.
                if (hasRotate && visibleHeight == initHeight) {
                    // Matches only after a rotation has been seen, so returning to the first
                    // height without a rotation goes on to the keyboard checks.
                    rootViewVisibleHeight = visibleHeight;
                    //高宽颠倒回来
                    frameLayoutParams.height = initHeight;
                    frameLayoutParams.width = initWidth;
                    mChildOfContent.requestLayout();
                    hasRotate = false;
                    return;
                }

                //键盘弹起：可见高度减少超过200
                if (rootViewVisibleHeight - visibleHeight > 200) {
                    //判断SDK版本是否为 19 及以上
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // With 2000 px recorded and 1200 now visible, the drop of 800 exceeds 200,
                        // and the height becomes 1200 plus the status bar height on API 19 and
                        // above, or 1200 below that.
                        frameLayoutParams.height = visibleHeight + statusBarHeight;
                    } else {
                        frameLayoutParams.height = visibleHeight;
                    }
                    mChildOfContent.requestLayout();
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }

                //键盘收起
                if (visibleHeight - rootViewVisibleHeight > 200) {
                    // Closing the keyboard restores the first recorded height, or the rotated one.
                    // Changes of 200 px or less in either direction are ignored.
                    frameLayoutParams.height = hasRotate ? initWidth : initHeight;
                    mChildOfContent.requestLayout();
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }

            }

        });

    }

}
