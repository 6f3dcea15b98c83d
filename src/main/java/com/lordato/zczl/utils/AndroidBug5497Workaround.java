/*
 * Keeps an activity's content child only as tall as the visible window area, so the soft keyboard
 * shrinks the layout instead of covering it. assistActivity registers a global layout listener on
 * the content view's first child. Each time the visible bottom differs from the last value seen,
 * the listener rewrites the child's layout height and requests a layout. It reads the content's
 * first child, so it must run after setContentView.
 */
package com.lordato.zczl.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * android弹出软键盘不将整个布局的控件往上挤
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout pass always resizes.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            //这里获取的是整个根视图的高度
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A hidden part larger than a quarter of the root counts as a keyboard; with a 2000 px
            // root and a visible bottom of 1200, the difference is 800, which exceeds 500, so the
            // height becomes 1200.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = computeUsableHeight();
            }
            mChildOfContent.requestLayout();
            // The requestLayout above triggers another global layout pass, which returns early
            // because this value now matches.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        //r此时代表了在当前屏幕下，view的可视区域
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom);    //可视区域的底部位置
    }
}
