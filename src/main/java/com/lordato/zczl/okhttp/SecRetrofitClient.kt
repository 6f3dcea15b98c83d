/*
 * Keeps one lazily made instance, so the safety base URL is read once, on first use.
 */
package com.lordato.zczl.okhttp

/**
 * 数字安全的接口（UrlRequest.secUrlHttp）
 */
class SecRetrofitClient private constructor() : RetrofitClient(UrlRequest.secUrlHttp()) {

    companion object {
        private val client by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SecRetrofitClient() }

        @JvmStatic
        fun getInstance(): SecRetrofitClient = client
    }
}
