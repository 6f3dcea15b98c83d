package com.lordato.zczl

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowPausedLooper
import java.util.concurrent.TimeUnit

/**
 * The host's part under Robolectric: starts activities as Android would and waits for the ones they start.
 */
object Host {

    /** The launcher's intent for the app, started. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The next activity the app starts within [timeoutMs], started; null when none is. */
    fun next(timeoutMs: Long): Activity? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        if (!idleMainLooperUntil(timeoutMs) { intent = app.nextStartedActivity; intent != null }) return null
        return start(intent!!)
    }

    /** The texts on [activity]'s screen that show. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }
}

/**
 * Runs the main looper until [condition] holds, waiting between rounds for a background thread to post to it;
 * false when [timeoutMs] passes first.
 */
fun idleMainLooperUntil(timeoutMs: Long, condition: () -> Boolean): Boolean {
    val looper: ShadowPausedLooper = Shadow.extract(Looper.getMainLooper())
    val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs)
    while (true) {
        looper.idle()
        if (condition()) return true
        val leftMs = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime())
        if (leftMs <= 0) return false
        looper.poll(leftMs)
    }
}
