/*
 * Backs CookieJarImpl in RetrofitClient, keeping each host's cookies only for as long as the
 * process lives.
 */
package com.lordato.zczl.okhttp.store

import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * 内存中的Cookie，按域名保存，过期的不再发送
 */
class MemoryCookieStore : CookieStore {

    private val cookies = HashMap<String, MutableList<Cookie>>()

    override fun saveCookie(url: HttpUrl, cookies: List<Cookie>) {
        val list = this.cookies.getOrPut(url.host()) { ArrayList() }
        for (cookie in cookies) {
            // A new cookie replaces any held one with the same name and path, so a refreshed
            // session cookie does not pile up.
            list.removeAll { it.name() == cookie.name() && it.path() == cookie.path() }
            list.add(cookie)
        }
    }

    override fun loadCookie(url: HttpUrl): List<Cookie> {
        val list = cookies[url.host()] ?: return emptyList()
        // Expired cookies are removed from the store itself, then the rest are filtered by
        // OkHttp's domain, path and secure rules.
        list.removeAll { it.expiresAt() < System.currentTimeMillis() }
        return list.filter { it.matches(url) }
    }
}
