/*
 * with() only wraps the activity, and nothing changes on screen until init() runs. init() applies
 * all the ImmersionBar settings in one chain.
 */
package com.lordato.zczl.utils

import android.app.Activity
import com.gyf.immersionbar.ImmersionBar

/**
 * 关掉默认状态栏的页面：内容延伸到透明的状态栏下，深色图标
 */
class StatusBarUtils private constructor(private val activity: Activity) {

    fun init() {
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(true).init()
    }

    companion object {
        fun with(activity: Activity): StatusBarUtils {
            return StatusBarUtils(activity)
        }
    }
}
