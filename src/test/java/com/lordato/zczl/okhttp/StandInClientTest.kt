package com.lordato.zczl.okhttp

import android.os.Looper
import android.widget.TextView
import com.lordato.zczl.okhttp.response.LoginResponse
import com.lordato.zczl.service.ApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertEquals as eq
import org.junit.Assert.assertNotNull
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowPausedLooper
import org.robolectric.shadows.ShadowToast
import standin.StandInRule
import java.util.concurrent.TimeUnit

/** The app's portal client and observer against the stand-in backends (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class StandInClientTest {
    companion object {
        @get:ClassRule @JvmStatic
        val standIn = StandInRule()
    }

    private var login: LoginResponse? = null
    private var done = false

    private fun login(phone: String, password: String) {
        RetrofitClient.getInstance().create(ApiService::class.java).login(phone, password)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<LoginResponse>(null) {
                override fun onSuccess(t: LoginResponse?) { login = t }
                override fun onFinish() { done = true }
            })
        idleMainLooperUntil(15_000) { done }
    }

    @Test
    fun passwordLoginAnswersASessionAndItsKey() {
        login("13800000002", "driver123")
        assertNotNull(login!!.sid)
        assertNotNull(login!!.userkey)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        login("13800000002", "nope")
        eq(null, login)
        val text = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)!!.text
        assertEquals(true, text.isNotEmpty())
    }
}

/**
 * Runs the main looper until [condition] holds; between rounds it waits for a background thread to post to it.
 */
fun idleMainLooperUntil(timeoutMs: Long, condition: () -> Boolean) {
    val looper: ShadowPausedLooper = Shadow.extract(Looper.getMainLooper())
    val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs)
    while (true) {
        looper.idle()
        if (condition()) return
        val leftMs = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime())
        if (leftMs <= 0) throw AssertionError("main looper: condition not met within $timeoutMs ms")
        looper.poll(leftMs)
    }
}
