/*
 * Stateless singleton that switches on JavaScript and DOM storage in a web view's settings;
 * configure must run before bridge objects are bound.
 */
package com.ixvonex.extractor.dex.analyzer.detail

import android.annotation.SuppressLint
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
            // DOM storage gives page scripts localStorage and sessionStorage.
            domStorageEnabled = true
        }
    }

    companion object {
        val instance = WebViewHelper()
    }
}
