/*
 * Runs one video-info extraction in a WebView. load stores the URL, reports onLoadStart and starts
 * a background coroutine. The coroutine injects the "base" script, then the script fetched for
 * that URL, then calls the page's info function. Results and errors from the page arrive through
 * the AnalyzerCallback methods, exposed through the "vbrowser" registration, and are passed to the
 * listener tagged with the stored URL.
 */
package com.ixvonex.extractor.dex.analyzer.detail

import android.content.Context
import android.webkit.WebView
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixGetter
import com.ixvonex.extractor.dex.analyzer.detail.js.AnalyzerJsObject
import bridge.js.web.api.registry.SharedRegistry
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class VideoBrowser(
    context: Context,
    private val jsGetter: IHotFixGetter,
    private val listener: VideoInfoListener?
) : BaseWebView(context), AnalyzerCallback {
    /**
     * This is set by load, so any callback that reads it before load throws.
     */
    private lateinit var mUrl: String
    override fun onPageFinished(view: WebView, url: String?) {
        if (isCancelled()) return
    }

    override fun setupBridge() {
        SharedRegistry.instance().run {
            register(this@VideoBrowser, "vbrowser", AnalyzerJsObject(this@VideoBrowser))
        }
    }

    fun load(url: String) {
        mUrl = url
        // The injection runs concurrently with the onLoadStart call below, so the listener may be
        // notified before or after the scripts start.
        GlobalScope.launch { injectJs() }
        listener?.onLoadStart(url)
    }

    override fun setCanDownload(download: Boolean) {
    }

    override fun setVideoInfo(info: String) {
        listener?.onResult(mUrl, info)
    }

    override fun onVideoStatus(url: Boolean, info: String) {
    }

    override fun onJsLog(msg: String) {
    }

    override suspend fun injectJs() {
        val jsContent = jsGetter.getJsContent("base")
        // Without the base script, the failure is reported with code "-2000" and no further
        // scripts run.
        if (jsContent == null) {
            listener?.onFailure(mUrl, "-2000", "jsInside failed")
            return
        }

        runJavascript(jsContent)
        // runJavascript skips this when no script exists for the URL.
        runJavascript(jsGetter.getJsContent(mUrl))

        requestVideoInfo()
    }

    override fun onScriptLoaded(script: String?) {
        if (script != null) {
            runJavascript(script)
        }
    }

    private fun requestVideoInfo() {
        if (isCancelled()) {
            listener?.onFailure(mUrl, "-1000", "jsGetInfo, but cancel")
        } else {
            // JSONObject.quote turns the URL into an escaped JavaScript string literal, for
            // example a"b becomes "a\"b".
            runJavascript("vid_mate_get_video_info_on_blank(${JSONObject.quote(mUrl)});")
        }
    }

    override fun onJsError(code: Int, subCode: Int, msg: String) {
        listener?.onErrorCode(mUrl, code, subCode, msg)
    }

    override fun onJsFailure(error: String, msg: String) {
        listener?.onFailure(mUrl, error, msg)
    }
}
