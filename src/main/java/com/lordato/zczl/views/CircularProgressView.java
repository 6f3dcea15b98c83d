package com.lordato.zczl.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * A ring showing a progress of 0-100, drawn clockwise from the top over a grey track. Java with
 * getProgress/setProgress so Kotlin callers can use both setProgress(x) and .progress = x.
 */
public class CircularProgressView extends View {

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float ringWidth = 6 * getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(ringWidth);
        backPaint.setColor(0xFFE8E8E8);
        progPaint.setStyle(Paint.Style.STROKE);
        progPaint.setStrokeWidth(ringWidth);
        progPaint.setStrokeCap(Paint.Cap.ROUND);
        progPaint.setColor(0xFF3D6BC4);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The value is kept as given; below 0 draws no arc and above 100 a full ring.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Takes a colour resource id such as R.color.c_3D6BC4, not a colour value.
     */
    public void setProgColor(@ColorRes int colorRes) {
        progPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits in the largest centred square, inset by half the stroke so it is not cut.
        float half = progPaint.getStrokeWidth() / 2;
        float r = Math.min(getWidth(), getHeight()) / 2f - half;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawOval(oval, backPaint);
        canvas.drawArc(oval, -90, 360f * Math.max(0, Math.min(progress, 100)) / 100, false, progPaint);
    }
}
