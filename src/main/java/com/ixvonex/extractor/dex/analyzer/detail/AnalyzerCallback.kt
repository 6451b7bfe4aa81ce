/*
 * Interface whose default methods map each script-side call onto a browser-side one, so an
 * implementer writes only the browser side. Most are one-to-one renames; onHttpResponse feeds an
 * HTTP reply to onScriptLoaded, and onJsInside starts injection through injectJs.
 */
package com.ixvonex.extractor.dex.analyzer.detail

/**
 * Between the bridge object a page script talks to (AnalyzerJsObject) and the browser that runs
 * the analyse (VideoBrowser).
 *
 * The bridge calls the script-side names; each one hands on to the browser-side name that does
 * the work, so every script report (an error included) reaches the listener.
 */
interface AnalyzerCallback {

    // Browser side: what an implementer provides.

    fun setCanDownload(download: Boolean)

    fun setVideoInfo(info: String)

    fun onVideoStatus(url: Boolean, info: String)

    fun onJsLog(msg: String)

    /** Injects the analyse scripts and asks for the video info. */
    suspend fun injectJs()

    /** Runs a script handed back by the bridge (an HTTP reply's callback). */
    fun onScriptLoaded(script: String?)

    fun onJsError(code: Int, subCode: Int, msg: String)

    fun onJsFailure(error: String, msg: String)

    // Script side: what the bridge calls.

    fun onHttpResponse(response: String?) = onScriptLoaded(response)

    fun log(msg: String) = onJsLog(msg)

    /** The extended form carries the same info; the flag only tells which analyse produced it. */
    fun setVideoInfoEx(isNewVideoAnalyze: Boolean, info: String) = setVideoInfo(info)

    /**
     * The itag becomes onJsError's code and the index its subCode, so the listener gets them as
     * plain numbers.
     */
    fun setParseMsg(itag: Int, index: Int, msg: String) = onJsError(itag, index, msg)

    fun setVideoError(error: String, msg: String) = onJsFailure(error, msg)

    /**
     * Suspends as injectJs does, so the caller must be inside a coroutine.
     */
    suspend fun onJsInside() = injectJs()
}
