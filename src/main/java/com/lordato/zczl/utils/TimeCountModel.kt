/*
 * Counts down on a TextView used as a send button, disabling it and showing the remaining seconds
 * on each tick, then restoring its label and enabling it again when the timer finishes.
 */
package com.lordato.zczl.utils

import android.content.Context
import android.os.CountDownTimer
import android.widget.TextView
import com.lordato.zczl.R

/**
 * 验证码倒计时
 */
class TimeCountModel(private val context: Context, private val tv1: TextView, millisInFuture: Long, countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    //计时结束
    override fun onFinish() {
        tv1.text = context.getString(R.string.txt_send_pwd)
        tv1.isEnabled = true
    }

    //计时过程
    override fun onTick(millisUntilFinished: Long) {
        // Integer division floors, so 59,500 ms shows "59s".
        tv1.text = (millisUntilFinished / 1000).toString() + "s"
        tv1.isEnabled = false

    }
}
