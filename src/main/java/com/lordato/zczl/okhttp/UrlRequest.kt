package com.lordato.zczl.okhttp

import com.lordato.zczl.base.BaseApplication

import kotlin.jvm.JvmStatic

class UrlRequest {
    companion object {
        @JvmStatic
        fun getUserAagreement(): String {
            val configuration = BaseApplication.instance.resources.configuration
            var url = "http://portal.example/userAagreement.html"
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
    var baseUrl = "https://portal.example/index.php/user/v1.0/"
    return baseUrl
}

@JvmStatic
fun lwcUrlHttp():String{
    var baseUrl = "http://lab.example/index.php/user/v1.0/"
    return baseUrl
}
@JvmStatic
fun secUrlHttp():String{
    var baseUrl = "http://safety.example/index.php/user/v1.0/"
    return baseUrl
}
@JvmStatic
fun stirUrlHttp():String{
    var baseUrl = "http://mixing.example/index.php/"
    return baseUrl
}
fun getWebUrl():String{
    var WebUrl = "http://portal.example/web/index.html#/"
    return WebUrl
}
fun getStirWebUrl():String{
    var WebUrl = "http://mixing.example/web/#/"
    return WebUrl
}
val lwWebUrl: String get() {
    var WebUrl = "http://lab.example/web/#/"
    return WebUrl
}

fun getSecWebUrl():String{
    var WebUrl = "http://safety.example/web/index.html#/"
    return WebUrl
}
    }

}
