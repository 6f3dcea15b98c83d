/*
 * Splits the view's height into 26 equal rows, one letter each, and maps a touch to a row index.
 * Drawing and touch handling share chosen, the highlighted row. Every change to chosen is followed
 * by invalidate() so the highlight is redrawn.
 */
package com.lordato.zczl.views.letter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A vertical A-Z index. Touching or dragging over it reports the letter under the finger, once
 * each time that letter changes; the letter is shown highlighted until the finger is lifted.
 */
class MyLetterListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(s: String)
    }

    private val letters = ('A'..'Z').map { it.toString() }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private var listener: OnTouchingLetterChangedListener? = null
    /**
     * -1 means no letter is chosen. It is reset on lift or cancel, so touching the same letter
     * again reports it again.
     */
    private var chosen = -1

    fun setOnTouchingLetterChangedListener(listener: OnTouchingLetterChangedListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cell = height.toFloat() / letters.size
        // 12sp, made smaller when a row is too short for it
        paint.textSize = minOf(12 * resources.displayMetrics.scaledDensity, cell * 0.8f)
        // Centres each letter in its row. ascent is negative, so subtracting half of descent plus
        // ascent moves the baseline below the row's middle by about half the glyph height.
        val baseline = cell / 2 - (paint.descent() + paint.ascent()) / 2
        letters.forEachIndexed { i, s ->
            paint.color = if (i == chosen) Color.parseColor("#3D6BC4") else Color.GRAY
            canvas.drawText(s, width / 2f, cell * i + baseline, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The row comes from the finger's share of the height. On a 520px view each row is 20px,
        // so y=95 gives 95/520*26 = 4.75, which is row 4, "E". A drag above or below the view is
        // clamped to A or Z.
        val i = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> if (i != chosen) {
                chosen = i
                listener?.onTouchingLetterChanged(letters[i])
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (event.action == MotionEvent.ACTION_UP) performClick()
                chosen = -1
                invalidate()
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
