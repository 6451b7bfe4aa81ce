package com.ixvonex.extractor.dex.analyzer.detail

import android.annotation.SuppressLint
import android.webkit.WebSettings
import android.webkit.WebView

/**
 * Settings every analyzer web view needs. JavaScript must be on before an object is bound with
 * addJavascriptInterface, so this runs before the bridge is set up.
 */
class WebViewHelper private constructor() {

    @SuppressLint("SetJavaScriptEnabled")
    fun configure(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = false
            setSupportMultipleWindows(false)
            // The analyzer never plays media and never reads local files.
            mediaPlaybackRequiresUserGesture = true
            allowFileAccess = false
            allowContentAccess = false
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
    }

    companion object {
        @JvmStatic
        val instance: WebViewHelper by lazy { WebViewHelper() }
    }
}
