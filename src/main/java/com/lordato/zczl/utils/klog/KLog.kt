/*
 * Debug logging behind the BuildConfig.LOG_DEBUG flag. Each call passes its level constant, the
 * fixed tag and the message to BaseLog.printDefault, and prints nothing while the flag is off.
 */
package com.lordato.zczl.utils.klog

import android.util.Log
import com.lordato.zczl.BuildConfig

object KLog {
    const val v = 0x1
    const val d = 0x2
    const val i = 0x3
    const val w = 0x4
    const val e = 0x5
    const val a = 0x6

    const val JSON_INDENT = 4
    val LINE_SEPARATOR: String? = System.getProperty("line.separator")

    private const val TAG = "KLog"

    @JvmStatic
    fun d(msg: String) {
        if (BuildConfig.LOG_DEBUG) BaseLog.printDefault(d, TAG, msg)
    }

    @JvmStatic
    fun d(msg: String, tr: Throwable) {
        // The stack trace goes on a new line after the message and passes through the same flag
        // check.
        d(msg + LINE_SEPARATOR + Log.getStackTraceString(tr))
    }

    @JvmStatic
    fun e(msg: String) {
        if (BuildConfig.LOG_DEBUG) BaseLog.printDefault(e, TAG, msg)
    }
}
