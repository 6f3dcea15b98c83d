/*
 * Sends form POSTs through BasicParamsInterceptor in a real OkHttpClient. A second interceptor
 * records the outgoing request and answers with a fixed 200, so nothing reaches the network. The
 * recorded form body is decoded back into ordered name/value pairs. The tests then rebuild the
 * token as the MD5 hex of the fields joined with &, followed by the stored user key when one is
 * set.
 */
package com.lordato.zczl.okhttp

import com.blankj.utilcode.util.SPUtils
import com.lordato.zczl.okhttp.interceptor.BasicParamsInterceptor
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URLDecoder
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class BasicParamsInterceptorTest {

    /** Sends [request] through the interceptor and returns the form fields that would go out, in order. */
    private fun sent(request: Request): List<Pair<String, String>> {
        // Set by the inner interceptor, which runs after BasicParamsInterceptor and so sees the
        // request with the added fields.
        var out: Request? = null
        val client = OkHttpClient.Builder()
            .addInterceptor(BasicParamsInterceptor())
            .addInterceptor { chain ->
                out = chain.request()
                // Returning a response here instead of calling proceed ends the chain without any
                // connection.
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build()
            }
            .build()
        client.newCall(request).execute().close()
        val buffer = Buffer()
        out!!.body()!!.writeTo(buffer)
        return buffer.readUtf8().split("&").map {
            // limit = 2 keeps a value that itself contains '=' in one piece.
            val (k, v) = it.split("=", limit = 2)
            k to URLDecoder.decode(v.replace("+", "%2B"), "UTF-8") // a '+' goes out as it is
        }
    }

    /**
     * Lowercase two-digit hex per byte, 32 characters for the 16-byte digest.
     */
    private fun md5(s: String) =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun formRequestIsSignedOverItsSortedFieldsAndTheUserKey() {
        // The interceptor reads the user key from SPUtils under this name.
        SPUtils.getInstance().put("key_userkey", "uk-42")
        val body = FormBody.Builder().add("sid", "s1").add("password", "a b+c").add("username", "138").build()

        val fields = sent(Request.Builder().url("http://lab.example/x").post(body).build())

        val names = fields.map { it.first }
        // The added apiversions, key, lang and temptime fields are expected to be merged in
        // alphabetical order with the body's fields, and token comes last.
        assertEquals(listOf("apiversions", "key", "lang", "password", "sid", "temptime", "username", "token"), names)
        val map = fields.toMap()
        assertEquals("1.1.3", map["apiversions"])
        assertEquals("en_US", map["lang"]) // Robolectric runs in en-US
        // Every field but token, as name=value with decoded values, joined by & and followed
        // directly by the key, e.g. "...&username=138uk-42".
        val signed = fields.dropLast(1).joinToString("&") { "${it.first}=${it.second}" } + "uk-42"
        assertEquals(md5(signed), map["token"])
    }

    @Test
    fun beforeLoginTheTokenHashesTheFieldsAlone() {
        // With no stored key, nothing is appended after the joined fields.
        SPUtils.getInstance().remove("key_userkey")
        val body = FormBody.Builder().add("username", "138").build()

        val fields = sent(Request.Builder().url("http://lab.example/x").post(body).build())

        val signed = fields.dropLast(1).joinToString("&") { "${it.first}=${it.second}" }
        assertEquals(md5(signed), fields.toMap()["token"])
    }
}
