// Stand-in for com.lvfq.pickerview's TimePickerView (not served by any registry): a dialog with Android
// NumberPicker wheels (year, month, day and/or hour, minute, per Type) that hands the picked Date to the
// OnTimeSelectListener when confirmed.
package com.lvfq.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends Dialog {
    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private final NumberPicker hour;
    private final NumberPicker minute;
    private final NumberPicker[] wheels;
    private boolean cyclic = true;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        super(context);
        year = wheel(context, 1900, 2100, type != Type.HOURS_MINS);
        month = wheel(context, 1, 12, type != Type.HOURS_MINS);
        day = wheel(context, 1, 31, type != Type.HOURS_MINS);
        hour = wheel(context, 0, 23, type != Type.YEAR_MONTH_DAY);
        minute = wheel(context, 0, 59, type != Type.YEAR_MONTH_DAY);
        wheels = new NumberPicker[]{year, month, day, hour, minute};
        NumberPicker.OnValueChangeListener updateDays = (picker, oldValue, newValue) -> updateDays();
        year.setOnValueChangedListener(updateDays);
        month.setOnValueChangedListener(updateDays);

        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onTimeSelect(getTime());
            }
        });
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.addView(cancel);
        buttons.addView(confirm);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (NumberPicker wheel : wheels) {
            row.addView(wheel);
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(buttons);
        root.addView(row);
        setContentView(root);
        setTime(new Date());
    }

    private static NumberPicker wheel(Context context, int min, int max, boolean shown) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setVisibility(shown ? NumberPicker.VISIBLE : NumberPicker.GONE);
        return wheel;
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        day.setWrapSelectorWheel(cyclic);
    }

    private Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(), minute.getValue());
        return calendar.getTime();
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date == null ? new Date() : date);
        year.setValue(calendar.get(Calendar.YEAR));
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        updateDays();
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        hour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minute.setValue(calendar.get(Calendar.MINUTE));
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        for (NumberPicker wheel : wheels) {
            wheel.setWrapSelectorWheel(cyclic);
        }
    }

    /** In sp; NumberPicker takes a text size from Android 10 on. */
    public void setTextSize(float size) {
        // Below Android 10 this does nothing here. The library's own wheels take the text size on
        // every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getContext().getResources().getDisplayMetrics());
            for (NumberPicker wheel : wheels) {
                wheel.setTextSize(px);
            }
        }
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }
}
