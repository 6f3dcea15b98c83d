/*
 * Shows a full-screen menu of three picture sources and turns every way of closing it into one
 * integer code for the caller. Each button and the outside-tap handler call report and then
 * dismiss(). The dismiss listener sends code 3 only when nothing was reported first, which covers
 * the back key. The reported flag is the state these paths share, and setting it before dismiss()
 * is what keeps a close from sending two codes.
 */
package com.lordato.zczl.views.popupwindow

import android.app.Service
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import com.lordato.zczl.R

/**
 * Reports a code to callbacks: 0 for tv_pic_album, 1 for tv_pic_automatic, 2 for tv_pic_taking, 3
 * for a tap released outside pop_layout or a close by the back key. Each runs the callback before
 * dismiss(), once.
 */
class ChoosePicWindow(context: Context, callbacks:(Int)->Unit) : PopupWindow(context) {
    private var mMenuView: View
    private var reported = false
    /**
     * The flag is set before the callback runs, so the dismiss() that follows sees it and the
     * dismiss listener adds no second code.
     */
    private val report: (Int) -> Unit = { reported = true; callbacks(it) }
    init {
        val inflater = context.getSystemService(Service.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mMenuView = inflater.inflate(R.layout.choose_oic_popupwindow, null)
        val tvPicAlbum: AppCompatTextView = mMenuView.findViewById(R.id.tv_pic_album)
        tvPicAlbum.setOnClickListener {
            report(0)
            dismiss()
        }
        val tvPicAutomatic:AppCompatTextView = mMenuView.findViewById(R.id.tv_pic_automatic)
        tvPicAutomatic.setOnClickListener {
            report(1)
            dismiss()
        }
        val tvPicTaking:AppCompatTextView = mMenuView.findViewById(R.id.tv_pic_taking)
        tvPicTaking.setOnClickListener {
            report(2)
            dismiss()
        }
        this.contentView = mMenuView
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Focus lets the window take the back key; that close reaches the dismiss listener below
        // with reported still false, so it yields code 3.
        this.isFocusable = true
        setOnDismissListener { if (!reported) callbacks(3) }
        this.animationStyle = R.style.AnimBottom
        val dw = ColorDrawable(-0x50000000)
        this.setBackgroundDrawable(dw)
        // A tap released outside pop_layout cancels and closes the window
        mMenuView.setOnTouchListener(View.OnTouchListener { v, event ->
            val top: Int = mMenuView.findViewById<View>(R.id.pop_layout).top
            val y: Int = event.y.toInt()
            if (event.action == MotionEvent.ACTION_UP) {
                // Example: with pop_layout at top 1200 and bottom 1800, a release at y 600 reports
                // 3 and closes, while one at y 1500 reaches the false return so the touch is not
                // consumed; ACTION_DOWN and ACTION_MOVE fall through to the true below.
                if (y < top || y > mMenuView.findViewById<View>(R.id.pop_layout).bottom) {
                    report(3)
                    dismiss()
                } else {
                    return@OnTouchListener false
                }
            }
            true
        })
    }
}
