/*
 * Prints the top or bottom border of a boxed log block at debug level under the given tag. isTop
 * picks which border.
 */
package com.lordato.zczl.utils.klog

import android.util.Log

object KLogUtil {

    fun printLine(tag: String, isTop: Boolean) {
        if (isTop) {
            Log.d(tag, "╔═══════════════════════════════════════════════════════════════════════════════════════")
        } else {
            Log.d(tag, "╚═══════════════════════════════════════════════════════════════════════════════════════")
        }
    }
}
