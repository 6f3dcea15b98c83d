/*
 * Connects OkHttp cookie handling to a CookieStore: response cookies are saved there and reloaded
 * for each request URL.
 */
package com.lordato.zczl.okhttp

import com.lordato.zczl.okhttp.store.CookieStore
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Cookie 管理
 */
class CookieJarImpl(val cookieStore: CookieStore?) : CookieJar {
    
    init {
        // Throws IllegalArgumentException on null, so later !! uses never meet a null store.
        requireNotNull(cookieStore) { "cookieStore can not be null!" }
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookieStore!!.saveCookie(url, cookies)
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return cookieStore!!.loadCookie(url)
    }
}
