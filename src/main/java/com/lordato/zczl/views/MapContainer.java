/*
 * Wraps a map so that scrolling ancestors don't take over its gestures. For every intercepted
 * event except ACTION_UP it asks its parents not to intercept, and on ACTION_UP it releases that
 * request. It never intercepts events itself.
 */
package com.lordato.zczl.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MapContainer extends RelativeLayout {
    public MapContainer(Context context) {
        super(context);
    }

    public MapContainer(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            requestDisallowInterceptTouchEvent(false);
        } else {
            requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the container itself are consumed, so the gesture stays here.
        return true;
    }
}
