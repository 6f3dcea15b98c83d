/*
 * Shows short toasts through one shared Toast, changing its text so a new message replaces the
 * visible one.
 */
package com.lordato.zczl.views

import android.content.Context
import android.widget.Toast

var toast: Toast? = null

fun Context.toast(msg: String) {
    if (toast == null)
        toast = Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT)
    toast?.setText(msg)
    toast?.show()
}

@JvmName("toastIn")
fun toast(context: Context, msg: String) = context.toast(msg)
