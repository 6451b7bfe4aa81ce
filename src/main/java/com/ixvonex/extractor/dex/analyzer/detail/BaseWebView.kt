/*
 * Extends WebView into a script host that, when constructed, puts itself in a full-size
 * FrameLayout, applies the shared WebViewHelper configuration and turns off content debugging. It
 * then calls the subclass's setupBridge and initView. Scripts run through runJavascript, which
 * calls evaluateJavascript on API 19 and later and loads a javascript: URL on older versions.
 * evaluateJavascript, loadUrl and bindJsInterface move their work onto the main thread when called
 * from another thread. BridgeWebViewClient forwards page start and finish events to a
 * WebViewListener, which initView sets to this view.
 */
package com.ixvonex.extractor.dex.analyzer.detail

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import bridge.js.web.api.JsBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class BaseWebView(context: Context) : WebView(context), JsBridge,
    WebViewListener {
    init {
        try {
            val frameLayout = FrameLayout(context)
            // Any failure in this block is only logged, and construction still goes on to
            // setupBridge() and initView().
            val layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            layoutParams.gravity = Gravity.CENTER_VERTICAL
            isVerticalScrollBarEnabled = true
            frameLayout.addView(this, 0, layoutParams)
            WebViewHelper.instance.configure(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setWebContentsDebuggingEnabled(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This runs inside the base constructor, before the subclass's own constructor properties
        // are assigned, so an override must not read them.
        setupBridge()
        initView()
    }

    /**
     * A null script is ignored. Otherwise "f()" becomes "javascript:f()", which is evaluated with
     * its result sent to log on API 19 and later, or loaded as a URL on older versions.
     */
    open fun runJavascript(js: String?) {
        if (js != null) {
            js.run {
                "javascript:$js".run {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        evaluateJavascript(this, log)
                    } else {
                        loadUrl(this)
                    }
                }
            }
        }
    }

    override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
        // When called off the main thread, the call is posted to Dispatchers.Main on GlobalScope.
        // It then returns before the script runs, and the result callback fires later on the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            GlobalScope.launch(Dispatchers.Main) { super.evaluateJavascript(script, resultCallback) }
        } else {
            super.evaluateJavascript(script, resultCallback)
        }
    }

    override fun loadUrl(url: String) {
        // Uses the same main-thread hop as evaluateJavascript, so an off-thread call returns
        // before loading starts.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            GlobalScope.launch(Dispatchers.Main) { super.loadUrl(url) }
        } else {
            super.loadUrl(url)
        }
    }

    /**
     * This always returns false.
     */
    fun isCancelled() = false

    /**
     * Loads a blank page and installs the web view and chrome clients.
     */
    fun initView() {
        loadData("<html><body></body></html>", null, "utf-8")
        // Passing this makes the view its own listener, so page events reach the onPageStarted and
        // onPageFinished overrides.
        webViewClient = BridgeWebViewClient(this)
        webChromeClient = EmptyChromeClient()
    }

    @SuppressLint("JavascriptInterface")
    override fun bindJsInterface(interfaceName: String, obj: Any) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Scripts can see the object only after this posted call has run.
            GlobalScope.launch(Dispatchers.Main) { addJavascriptInterface(obj, interfaceName) }
        } else {
            addJavascriptInterface(obj, interfaceName)
        }
    }

    /**
     * This is a no-op default, so subclasses need only implement onPageFinished.
     */
    override fun onPageStarted(view: WebView, url: String?, bitmap: Bitmap?) {}

    abstract fun setupBridge()

    /**
     * Receives each evaluateJavascript result and logs the text "null" when there is no value.
     */
    private object log : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
            Log.d("GetVideoBrowser", value ?: "null")
        }
    }

    class EmptyChromeClient : WebChromeClient()
    class BridgeWebViewClient(private val listener: WebViewListener) : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            listener.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView, url: String?, bitmap: Bitmap?) {
            super.onPageStarted(view, url, bitmap)
            listener.onPageStarted(view, url, bitmap)
        }

        /**
         * Returning false lets the WebView load every navigation itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return false
        }

        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            return super.shouldInterceptRequest(view, url)
        }
    }
}
