/*
 * Adds a fixed map of headers to each outgoing request, then passes it down the OkHttp chain. A
 * null or empty map lets the request through unchanged.
 */
package com.lordato.zczl.okhttp.interceptor

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 请求头拦截器
 */
class BaseInterceptor(private val headers: Map<String, String>?) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        //获取request
        val request = chain.request()
        val builder = request.newBuilder()
        //请求头信息
        if (headers != null && headers.size > 0) {
            val keys = headers.keys
            for (headerKey in keys) {
                // addHeader appends rather than replaces, so a header already on the request gets
                // a second value alongside it.
                builder.addHeader(
                    headerKey,
                    headers[headerKey]!!
                ).build()
            }
        }
        return chain.proceed(builder.build())
    }

}
