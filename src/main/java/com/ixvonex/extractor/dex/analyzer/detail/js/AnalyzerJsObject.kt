/*
 * Exposes page-callable methods to JavaScript in a WebView and passes each call, after a debug
 * log, to the AnalyzerCallback given at construction. JavaScript calls reach these methods on a
 * WebView background thread, so jsInside is the only one that moves its work to the main thread.
 */
package com.ixvonex.extractor.dex.analyzer.detail.js

import app.crypto.JsHttpBridge

import android.util.Log
import android.webkit.JavascriptInterface

import com.ixvonex.extractor.dex.analyzer.detail.AnalyzerCallback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class AnalyzerJsObject constructor(private val callback: AnalyzerCallback) : JsHttpBridge() {

    override fun evaluateScript(script: String?) {
        Log.d("AnalyzerJsObj", "httpRes: $script")
        callback.onHttpResponse(script)
    }

    @JavascriptInterface
    override fun log(log: String) {
        Log.d("AnalyzerJsObj", "log: $log")
        callback.log(log)
    }

    @JavascriptInterface
    override fun setVideoInfo(info: String) {
        Log.d("AnalyzerJsObj", "setVideoInfo: $info")
        callback.setVideoInfo(info)
    }

    @JavascriptInterface
    override fun setVideoInfoEx(isNewVideoAnalyze: Boolean, info: String) {
        Log.d("AnalyzerJsObj", "setVideoInfoEx: $info")
        callback.setVideoInfoEx(isNewVideoAnalyze, info)
    }

    @JavascriptInterface
    override fun setCanDownload(canDownload: Boolean) {
        Log.d("AnalyzerJsObj", "setCanDownload: $canDownload")
        callback.setCanDownload(canDownload)
    }

    @JavascriptInterface
    override fun setParseMsg(itag: Int, index: Int, msg: String) {
        Log.d("AnalyzerJsObj", "setParseMsg: $msg")
        callback.setParseMsg(itag, index, msg)
    }

    @JavascriptInterface
    override fun setVideoError(error: String, msg: String) {
        Log.d("AnalyzerJsObj", "setVideoError: $msg")
        callback.setVideoError(error, msg)
    }


    /**
     * Launching on the main thread makes onJsInside run there, and the JavaScript caller returns
     * without waiting for it.
     */
    @JavascriptInterface
    override fun jsInside() {
        Log.d("AnalyzerJsObj", "jsInside:")
        GlobalScope.launch(Dispatchers.Main) {
            callback.onJsInside()
        }
    }
}
