/*
 * Tracks the app's live activities through lifecycle callbacks, so finishAllActivity can close
 * them all at once.
 */
package com.lordato.zczl.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 打开的Activity列表，由BaseApplication注册
 */
class AppManager : Application.ActivityLifecycleCallbacks {

    private val activities = ArrayList<Activity>()

    fun finishAllActivity() {
        // A copy is walked so that removals by onActivityDestroyed cannot disturb the loop.
        for (activity in ArrayList(activities)) {
            activity.finish()
        }
        // The list is emptied at once rather than one entry per onActivityDestroyed; those later
        // remove calls then find nothing to remove.
        activities.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppManager() }
    }
}
