/*
 * Keeps one lazily made instance, so the labour base URL is read once, on first use.
 */
package com.lordato.zczl.okhttp

/**
 * 劳务实名制的接口（UrlRequest.lwcUrlHttp）
 */
class LwRetrofitClient private constructor() : RetrofitClient(UrlRequest.lwcUrlHttp()) {

    companion object {
        private val client by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LwRetrofitClient() }

        @JvmStatic
        fun getInstance(): LwRetrofitClient = client
    }
}
