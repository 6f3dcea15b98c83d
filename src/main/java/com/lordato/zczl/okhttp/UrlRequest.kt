/*
 * Supplies fixed base addresses for the backend services and web pages, and picks
 * language-specific user agreement and privacy page URLs. The two page methods read the language
 * of the application's current locale and return a localized page for "en" or "fr". Any other
 * language falls back to the default page. The remaining members return constant strings. Only
 * those marked @JvmStatic can be called from Java without going through Companion.
 */
package com.lordato.zczl.okhttp

import com.lordato.zczl.base.BaseApplication

import kotlin.jvm.JvmStatic

class UrlRequest {
    companion object {
        @JvmStatic
        fun getUserAagreement(): String {
            val configuration = BaseApplication.instance.resources.configuration
            var url = "http://portal.example/userAagreement.html"
            // Only "en" and "fr" change the URL. The "zh-CN" and "zh" branches are empty, so those
            // languages keep the default page.
            when (configuration.locale.language) {
                "en" -> url = "http://portal.example/userAagreement-en.html"
                "fr" -> url = "http://portal.example/userAagreement-fr.html"
                "zh-CN" -> {
                }
                "zh" -> {
                }
            }
            return url
        }

        @JvmStatic
        fun getPrivacy(): String {
            val configuration = BaseApplication.instance.resources.configuration
            var url = "http://portal.example/privacy.html"
            // The language selection here is the same as in getUserAagreement, so "zh" and any
            // unlisted language get the default privacy page.
            when (configuration.locale.language) {
                "en" -> url = "http://portal.example/privacy-en.html"

                "fr" -> url = "http://portal.example/privacy-fr.html"
                "zh-CN" -> {
                }
                "zh" -> {
                }
            }
            return url
        }



@JvmStatic
fun url_http():String{
    return "https://portal.example/index.php/user/v1.0/"
}

@JvmStatic
fun lwcUrlHttp():String{
    return "http://lab.example/index.php/user/v1.0/"
}
@JvmStatic
fun secUrlHttp():String{
    return "http://safety.example/index.php/user/v1.0/"
}
@JvmStatic
fun stirUrlHttp():String{
    return "http://mixing.example/index.php/"
}
fun getWebUrl():String{
    return "http://portal.example/web/index.html#/"
}
fun getStirWebUrl():String{
    return "http://mixing.example/web/#/"
}
/**
 * This is a property rather than a function, so Java code reads it as Companion.getLwWebUrl().
 */
val lwWebUrl: String get() {
    return "http://lab.example/web/#/"
}

fun getSecWebUrl():String{
    return "http://safety.example/web/index.html#/"
}
    }

}
