/*
 * Writes a message to the Android log at a chosen level, splitting it into pieces of at most 4000
 * characters so long text is not cut off by the per-line limit. The pieces go out in order under
 * the same tag, each through one level-mapped Log call.
 */
package com.lordato.zczl.utils.klog

import android.util.Log

class BaseLog {
    companion object {

        private val MAX_LENGTH = 4000 //系统能打印最大单行字符串长度

        fun printDefault(type: Int, tag: String, msg: String) {
            var index = 0
            val length = msg.length
            // For 9000 characters countOfSub is 2, giving two full pieces (0–4000 and 4000–8000)
            // and then the rest from 8000 to 9000.
            val countOfSub = length / MAX_LENGTH
            if (countOfSub > 0) {
                for (i in 0 until countOfSub) {
                    val sub = msg.substring(index, index + MAX_LENGTH)
                    printSub(type, tag, sub)
                    index += MAX_LENGTH
                }
                printSub(type, tag, msg.substring(index, length))
            } else {
                printSub(type, tag, msg)
            }
        }

        private fun printSub(type: Int, tag: String, sub: String) {
            // A type matching none of the KLog level constants logs nothing, and KLog.a maps to
            // Log.wtf.
            when (type) {
                KLog.v -> Log.v(tag, sub)
                KLog.d -> Log.d(tag, sub)
                KLog.i -> Log.i(tag, sub)
                KLog.w -> Log.w(tag, sub)
                KLog.e -> Log.e(tag, sub)
                KLog.a -> Log.wtf(tag, sub)
            }
        }
    }
}
