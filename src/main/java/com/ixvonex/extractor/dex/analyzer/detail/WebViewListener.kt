/*
 * Callback pair for a page starting, with its favicon bitmap (may be null), and for a page
 * finishing.
 */
package com.ixvonex.extractor.dex.analyzer.detail

import android.graphics.Bitmap
import android.webkit.WebView

/**
 * Page events that BaseWebView's client passes on.
 */
interface WebViewListener {
    fun onPageFinished(view: WebView, url: String?)
    fun onPageStarted(view: WebView, url: String?, bitmap: Bitmap?)
}
