/*
 * Shows two modal pickers and hands the user's choice back through a callback. alertTimerPicker
 * opens a non-cyclic time picker preset to the current time, formats the chosen date with the
 * caller's pattern and passes the resulting string on. alertBottomWheelOption puts a wheel over
 * the given list inside a full-screen popup. Confirm dismisses the popup and reports the wheel's
 * current index; cancel, or a touch released above the options container, dismisses it without
 * reporting. The context must be an Activity, because the popup anchors itself to that activity's
 * content view.
 */
package com.lordato.zczl.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lvfq.pickerview.TimePickerView;
import com.lvfq.pickerview.adapter.ArrayWheelAdapter;
import com.lvfq.pickerview.lib.WheelView;
import com.lordato.zczl.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PickerUtil {

    public interface OnWheelViewClick {
        void onClick(View view, int position);
    }

    public interface TimerPickerCallBack {
        void onTimeSelect(String time);
    }

    /**
     * 时间选择器
     */
    public static void alertTimerPicker(Context context, TimePickerView.Type type, final String format, final TimerPickerCallBack callBack) {

        TimePickerView pvTime = new TimePickerView(context, type);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // The pattern is parsed only when a time is picked, so a malformed format throws
                // IllegalArgumentException at that point, not when alertTimerPicker is called;
                // with "HH:mm", nine past five in the morning becomes "09:05".
                SimpleDateFormat formats = new SimpleDateFormat(format);
                callBack.onTimeSelect(formats.format(date));
            }
        });
        pvTime.setTextSize(16);
        pvTime.show();
    }

    /**
     * 底部选项选择
     */
    public static void alertBottomWheelOption(final Context context, final ArrayList<?> strings, final OnWheelViewClick click) {
        final PopupWindow popupWindow = new PopupWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_bottom_wheel_option, null);
        TextView btnSubmit = view.findViewById(R.id.btnSubmit);
        final WheelView wv_option = view.findViewById(R.id.wv_option);
        wv_option.setAdapter(new ArrayWheelAdapter(strings));//设置显示数据
        wv_option.setCyclic(false);
        wv_option.setTextSize(16);


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the callback runs, and the reported position is an
                // index into strings.
                popupWindow.dismiss();
                click.onClick(v, wv_option.getCurrentItem());
            }
        });

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The container's top and the event's y share the coordinates of the full-screen
                // root view, so only a release in the area above the options closes the popup.
                int top = v.findViewById(R.id.ll_container).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int y = (int) event.getY();
                    if (y < top) {
                        popupWindow.dismiss();
                    }
                }
                // Every touch on the root is consumed, including the ACTION_DOWN, so the later
                // ACTION_UP of the same gesture reaches this listener.
                return true;
            }
        });
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Throws ClassCastException if context is not an Activity; the popup is centred over the
        // first child of the activity's content view and fills the window.
        popupWindow.showAtLocation(((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);

    }
}
