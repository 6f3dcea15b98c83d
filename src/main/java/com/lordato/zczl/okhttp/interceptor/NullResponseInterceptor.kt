/*
 * Replaces an empty body on a 200 response with "{}" and keeps the original content type.
 */
package com.lordato.zczl.okhttp.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

class NullResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        //空响应体时替换为默认内容
        return if (response.body()!!.contentLength() == 0L && response.code() == 200) {
            val contentType = response.body()!!.contentType()
            val body = "{}"
            val responseBody = ResponseBody.create(contentType, body)
            response.newBuilder().body(responseBody).build()
        } else response
    }

}
