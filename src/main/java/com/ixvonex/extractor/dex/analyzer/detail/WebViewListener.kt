package com.ixvonex.extractor.dex.analyzer.detail

import android.graphics.Bitmap
import android.webkit.WebView

/**
 * Page events that BaseWebView's client passes on.
 */
interface WebViewListener {
    fun onPageFinished2(view: WebView, url: String?)
    fun onPageStarted2(view: WebView, url: String?, bitmap: Bitmap?)
}
