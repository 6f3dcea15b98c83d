package com.lordato.zczl

import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInRule

/**
 * Starts the app here: Robolectric is its host and the stand-in server (stubs/server) its backends. It starts
 * BaseApplication and the launcher's activity as Android would, lets the app run, and reports each screen it
 * reaches until the app waits for its user. Run it with
 *   mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    companion object {
        @get:ClassRule @JvmStatic
        val standIn = StandInRule()
    }

    @Test
    fun start() {
        var activity = Host.launch()
        while (true) {
            println("screen: ${activity.javaClass.simpleName} ${Host.texts(activity)}")
            activity = Host.next(10_000) ?: break
        }
    }
}
