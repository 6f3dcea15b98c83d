/*
 * Prepares a WebView and starts loading a URL, passing the page's events to three caller lambdas:
 * page finished, load progress and file choosing. It turns on JavaScript and DOM storage and fits
 * the page to the view's width. getInstance hands out one shared instance, which keeps no state of
 * its own.
 */
package com.lordato.zczl.manager

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewManager {

    /**
     * 设置并加载网页：onPageLoaded 在页面加载完时调用，onFileChooser 把网页的选文件回调交给页面，
     * onProgress 报告加载进度（0-100）
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun webConfiguration(
        context: Context, webView: WebView, url: String, onPageLoaded: () -> Unit,
        onFileChooser: (ValueCallback<Array<Uri>>) -> Unit, onProgress: (Int) -> Unit
    ) {
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Runs once for each finished page, including later navigations inside the same
                // WebView.
                onPageLoaded()
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                onProgress(newProgress)
            }

            override fun onShowFileChooser(
                webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams?
            ): Boolean {
                onFileChooser(filePathCallback)
                // Returning true tells the WebView the request is handled; the caller must then
                // call onReceiveValue on filePathCallback, with null to cancel.
                return true
            }
        }
        // Both clients are set before loading, so the first page's events are caught.
        webView.loadUrl(url)
    }

    companion object {
        private val singleton by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WebViewManager() }

        @JvmStatic
        fun getInstance() = singleton
    }
}
