/*
 * Turns time strings into millisecond timestamps, turns the span between two timestamps into
 * hours, and formats hours as one-decimal text.
 */
package com.lordato.zczl.utils

import com.blankj.utilcode.util.TimeUtils
import java.text.DecimalFormat

object CalendarUtil {

    fun parseStringToTime(time: String?, pattern: String): Long {
        return TimeUtils.string2Millis(time, pattern)
    }

    /**
     * 时长（小时）
     */
    fun countTotalTime(start: Long, end: Long): Double {
        // Timestamps 5,400,000 ms apart give 1.5.
        return (end - start).toDouble() / (1000 * 60 * 60)
    }

    fun getFormatNumber(n: Double): String {
        return DecimalFormat("0.0").format(n)
    }
}
