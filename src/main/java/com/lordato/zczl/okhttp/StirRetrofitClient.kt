/*
 * Keeps one lazily made instance, so the mixing base URL is read once, on first use, and then
 * reused.
 */
package com.lordato.zczl.okhttp

/**
 * 智能搅拌的接口（UrlRequest.stirUrlHttp）
 */
class StirRetrofitClient private constructor() : RetrofitClient(UrlRequest.stirUrlHttp()) {

    companion object {
        private val client by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { StirRetrofitClient() }

        @JvmStatic
        fun getInstance(): StirRetrofitClient = client
    }
}
