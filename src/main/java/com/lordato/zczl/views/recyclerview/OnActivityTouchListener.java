package com.lordato.zczl.views.recyclerview;

import android.view.MotionEvent;

/**
 * Touch事件
 */
public interface OnActivityTouchListener {
    /**
     * 回调
     *
     * @param event 事件
     */
    void getTouchCoordinates(MotionEvent event);
}
