/*
 * Acts as the splash screen and, on its first resume, checks whether notifications are enabled. If
 * they are, it waits and then opens LoginActivity or MainNewActivity depending on the stored login
 * value, then finishes itself. If they are off, a dialog that cannot be dismissed offers the app
 * settings or going on anyway. The isShowDialog flag makes every later resume, such as coming back
 * from settings, go straight to the delayed routing.
 */
package com.lordato.zczl.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.lordato.zczl.R
import com.lordato.zczl.base.BaseActivity
import com.lordato.zczl.rxjava.RxJavaIntervalManager
import com.lordato.zczl.utils.LocalUtils

class LaunchActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_launch
    }

    override fun initImmersionBar() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the value is already false while the base class's creation
        // code runs.
        isShowBar = false
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
    }

    fun fullScreen(activity: Activity?, enable: Boolean) {
        if (activity == null) {
            return
        }
        val window: Window = activity.window
        val lp: WindowManager.LayoutParams = window.getAttributes()
        if (enable) {
            // Extend into the display cutout and go full screen
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN

            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        } else {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
            lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()

            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }

        window.setAttributes(lp)
    }

    override fun initData() {

    }


    private fun delay() {
        // The callback routes by login state: a null or empty isLogin() value opens LoginActivity,
        // and any other value opens MainNewActivity; the splash then finishes so Back does not
        // return to it.
        RxJavaIntervalManager.getInstance().delay(3) {
            if (LocalUtils.isLogin().isNullOrEmpty()) {
                toActivity(LoginActivity::class.java)
            } else {
                toActivity(MainNewActivity::class.java)
            }
            finish()
        }
    }

    private var isShowDialog: Boolean = false
    override fun onResume() {
        super.onResume()
        // The flag is set before the check, so the notification dialog appears at most once per
        // instance.
        if (!isShowDialog) {
            isShowDialog = true
            if (LocalUtils.isNotificationEnabled(this)){
                delay()
            } else {
                AlertDialog.Builder(this).apply {
                    setTitle(getString(R.string.txt_dialog_hint))
                    setMessage(getString(R.string.txt_open_notification))
                    // The confirm text sits on the negative button; it opens the app's settings
                    // without routing, and the onResume on return then calls delay().
                    setNegativeButton(
                        getString(R.string.txt_sure)
                    ) { dialogInterface, i ->
                        LocalUtils.toSelfSetting(this@LaunchActivity)
                    }
                    setPositiveButton(getString(R.string.txt_cancel)) { dialogInterface, i ->
                        delay()
                    }
                    // The dialog cannot be cancelled, so the user must choose one of the two
                    // buttons before the app goes on.
                    setCancelable(false)
                    create().show()
                }
            }
        } else {
            delay()
        }
    }
}
