/*
 * Adds shared parameters to requests before they proceed. A form-encoded POST gets a rebuilt body:
 * the original fields are merged into the map from LocalUtils.getPublicParams, and that map is
 * passed with a fresh body builder to LocalUtils.getToken. A GET gets the timestamp, app version,
 * device id and language appended as query parameters. Every other method, and any POST without a
 * form body, keeps its body and query. getParameter signs a sorted map and adds the result as a
 * "token" field.
 */
package com.lordato.zczl.okhttp.interceptor

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.EncryptUtils
import com.lordato.zczl.base.BaseApplication
import com.lordato.zczl.utils.LanguageUtils
import com.lordato.zczl.utils.LocalUtils

import java.util.TreeMap

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

class BasicParamsInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val headerBuilder = request.headers().newBuilder()
        val httpUrl = request.url()
        // This builder starts from the original URL, so the path and existing query survive. The
        // rebuilt URL is applied even when nothing was added.
        val httpUrlBuilder = httpUrl.newBuilder().scheme(httpUrl.scheme()).host(httpUrl.host())
        val requestBuilder = request.newBuilder()
        val method = request.method()
        if ("POST".equals(method, ignoreCase = true)) //POST请求，修改原始参数
        {
            // JSON, multipart and other non-form POST bodies skip this branch and are sent as they
            // are.
            if (request.body() is FormBody) {
                val bodyBuilder = FormBody.Builder()
                val treeMap = LocalUtils.getPublicParams()
                val body = request.body() as FormBody
                for (i in 0 until body.size()) {
                    // Original fields are written after the public parameters, so a field with the
                    // same name overrides the public value. Values are URL-decoded first, so the
                    // map holds plain text.
                    treeMap[body.encodedName(i)] =
                        EncodeUtils.urlDecode(body.encodedValue(i))
                }
                LocalUtils.getToken(treeMap, bodyBuilder)
                requestBuilder.post(bodyBuilder.build())
            }
        } else if ("GET".equals(method, ignoreCase = true)) //GET请求，添加公共参数
        {
            //拼接公共参数
            val timestamp = System.currentTimeMillis().toString()
            // The version name, not the numeric version code, is sent as apiversions.
            val versionCode = AppUtils.getAppVersionName()
            val uuid = DeviceUtils.getUniqueDeviceId()
            val configuration =
                BaseApplication.instance.resources.configuration
            val local = configuration.locale.language
            // The locale's language code goes through LanguageUtils.getLanguageDes before it is
            // sent as "lang".
            val language = LanguageUtils.getLanguageDes(local)
            //添加公共参数
            httpUrlBuilder.addQueryParameter(
                "temptime",
                timestamp
            ).addQueryParameter(
                "apiversions",
                versionCode
            ).addQueryParameter(
                "key",
                uuid
            ).addQueryParameter(
                "lang",
                language
            )
        }
        requestBuilder.headers(headerBuilder.build()).url(httpUrlBuilder.build())
        return chain.proceed(requestBuilder.build())
    }

    /**
     * A TreeMap iterates in key order, so the signed string does not depend on insertion order.
     * For example, with {b=2, a=1} and an empty user key, the string is "a=1&b=2" and its MD5 is
     * added as "token".
     */
    fun getParameter(
        hashMap: TreeMap<String, String>,
        bodyBuilder: FormBody.Builder
    ) {
        val builder = StringBuffer()
        for ((key, value1) in hashMap) {
            builder.append(key) //参数拼接
                .append("=")
                .append(value1)
                .append("&")
        }

        val value1 = LocalUtils.getUserKey()
        if (value1.isNotEmpty())
            builder.append(value1)
        var str = builder.toString()
        if (str.isNotEmpty()) str = str.substring(0, str.length - 1)
        // addEncoded puts the MD5 hex digest into the body without further encoding.
        bodyBuilder.addEncoded("token", EncryptUtils.encryptMD5ToString(str))
    }
}
