/*
 * Feeds Gson-parsed BaseResponse<LoginResponse> bodies straight into an ApiObserver's onNext and
 * logs each callback it fires, in order, so each test can assert how one response code is routed.
 * After each answer the main looper is idled, so work posted to it, such as a toast, has run
 * before the assertions.
 */
package com.lordato.zczl.okhttp

import android.os.Looper
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lordato.zczl.okhttp.response.BaseResponse
import com.lordato.zczl.okhttp.response.LoginResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ApiObserverTest {

    /**
     * Callback log; JUnit builds a new test instance per test method, so each test starts with an
     * empty list.
     */
    private val calls = ArrayList<String>()

    /**
     * Each override appends a tag so the order of calls can be checked. onFailed casts to
     * ApiErrorException, so a failure of any other type throws instead of being logged.
     */
    private val observer = object : ApiObserver<LoginResponse>(null) {
        override fun onSuccess(t: LoginResponse?) { calls.add("success:" + t?.sid) }
        override fun onApiError(code: Int, message: String?) { calls.add("apiError:$code") }
        override fun onFailed(e: Throwable) { calls.add("failed:" + (e as ApiErrorException).code) }
        override fun onFinish() { calls.add("finish") }
    }

    private fun answer(json: String) {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds data as a
        // LoginResponse rather than a map.
        val type = object : TypeToken<BaseResponse<LoginResponse>>() {}.type
        observer.onNext(Gson().fromJson<BaseResponse<LoginResponse>>(json, type))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun okHandsTheDataToOnSuccess() {
        answer("""{"code":200,"message":"ok","data":{"sid":"s1","userkey":"k1"}}""")
        assertEquals(listOf("success:s1"), calls)
    }

    @Test
    fun checkCodesGoToOnApiErrorAlone() {
        // Both codes must reach onApiError alone, with no toast shown.
        answer("""{"code":12003,"message":"device check","data":null}""")
        answer("""{"code":501,"message":"no such task","data":null}""")
        assertEquals(listOf("apiError:12003", "apiError:501"), calls)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailingCodeToastsItsMessageThenFailsAndFinishes() {
        answer("""{"code":403,"message":"wrong password","data":null}""")
        // For 403 the expected order is onFailed, then onFinish, then onApiError, after exactly
        // one toast carrying the server message.
        assertEquals(listOf("failed:403", "finish", "apiError:403"), calls)
        assertEquals(1, ShadowToast.shownToastCount())
        val view = ShadowToast.getLatestToast().view
        assertEquals("wrong password", view!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
