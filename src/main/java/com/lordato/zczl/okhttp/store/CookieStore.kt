/*
 * Contract for saving a response's cookies and finding those to send to a URL.
 */
package com.lordato.zczl.okhttp.store

import okhttp3.Cookie
import okhttp3.HttpUrl

interface CookieStore {
    fun saveCookie(url: HttpUrl, cookies: List<Cookie>)
    fun loadCookie(url: HttpUrl): List<Cookie>
}
