/*
 * Pretty-prints a JSON object or array when the message parses as one, and logs the result line by
 * line at debug level between two calls to KLogUtil.printLine. The header string is placed above
 * the content, and every line gets a vertical-bar prefix.
 */
package com.lordato.zczl.utils.klog

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JsonLog {
    companion object {

        fun printJson(tag: String, msg: String, headString: String) {
            var message: String

            // Detection looks only at the first character, so text with leading whitespace, or
            // JSON that fails to parse, is logged unchanged rather than failing.
            try {
                if (msg.startsWith("{")) {
                    val jsonObject = JSONObject(msg)
                    message = jsonObject.toString(KLog.JSON_INDENT)
                } else if (msg.startsWith("[")) {
                    val jsonArray = JSONArray(msg)
                    message = jsonArray.toString(KLog.JSON_INDENT)
                } else {
                    message = msg
                }
            } catch (e: JSONException) {
                message = msg
            }

            // printLine is called with true before the content lines and with false after them.
            KLogUtil.printLine(tag, true)
            message = headString + KLog.LINE_SEPARATOR + message
            // dropLastWhile removes trailing empty strings, so a message ending in a separator
            // does not print a blank bar line.
            val lines = message.split(KLog.LINE_SEPARATOR!!.toRegex()).dropLastWhile { it.isEmpty() }
            for (line in lines) {
                Log.d(tag, "\u2551 $line")
            }
            KLogUtil.printLine(tag, false)
        }
    }
}
