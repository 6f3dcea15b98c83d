/*
 * Builds Retrofit service proxies over one HTTP client that keeps cookies in memory, runs three
 * interceptors and allows 20 seconds for each of connect, read and write. Gson parses the bodies,
 * and calls can return RxJava 2 types. The default instance targets UrlRequest.url_http().
 */
package com.lordato.zczl.okhttp

import com.lordato.zczl.okhttp.interceptor.BaseInterceptor
import com.lordato.zczl.okhttp.interceptor.BasicParamsInterceptor
import com.lordato.zczl.okhttp.interceptor.NullResponseInterceptor
import com.lordato.zczl.okhttp.store.MemoryCookieStore
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 门户的接口（UrlRequest.url_http）；Lw/Sec/StirRetrofitClient 是另外三个后台，共用同一个 OkHttpClient
 */
open class RetrofitClient protected constructor(baseUrl: String) {

    /**
     * Built in the constructor, so a bad baseUrl fails right there: Retrofit throws
     * IllegalArgumentException if it is not a valid HTTP URL or if its path does not end in "/".
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    fun <T> create(service: Class<T>): T {
        return retrofit.create(service)
    }

    companion object {
        /**
         * In seconds, and counted for each phase on its own, not for the whole call.
         */
        private const val TIMEOUT = 20L

        /**
         * Interceptors run in the order added on the way out, BaseInterceptor first; responses
         * pass through them in reverse, so NullResponseInterceptor sees them first.
         */
        private val okHttpClient: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OkHttpClient.Builder()
                .cookieJar(CookieJarImpl(MemoryCookieStore()))
                .addInterceptor(BaseInterceptor(null))
                .addInterceptor(BasicParamsInterceptor())
                .addInterceptor(NullResponseInterceptor())
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                .build()
        }

        private val client by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RetrofitClient(UrlRequest.url_http()) }

        @JvmStatic
        fun getInstance(): RetrofitClient = client
    }
}
