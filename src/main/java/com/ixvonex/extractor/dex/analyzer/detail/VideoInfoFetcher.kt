/*
 * Collects the outcome of a VideoBrowser run for a RequestHandler. Callbacks whose URL differs
 * from url are dropped. onResult and onFailure store the outcome and count down latch, which
 * releases a thread waiting on it. url, videoBrowser and latch are lateinit and must be assigned
 * before any callback arrives.
 */
package com.ixvonex.extractor.dex.analyzer.detail

import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixGetter
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixHttpRequest
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixLog
import com.ixvonex.extractor.dex.cache.RequestHandler
import java.util.concurrent.CountDownLatch

abstract class VideoInfoFetcher<P, R>(
    private val log: IHotFixLog,
    val getter: IHotFixGetter,
    private val request: IHotFixHttpRequest
) : RequestHandler<P, R>, VideoInfoListener {
    protected var result: String? = null
        private set
    protected var error: String? = ""
        private set
    protected var errorDetail: String? = ""
        private set
    protected lateinit var url: String
    protected lateinit var videoBrowser: VideoBrowser
    protected lateinit var latch: CountDownLatch

    /** Forgets the previous call's answer; fetch calls it before each load. */
    protected fun clearResult() {
        result = null
        error = ""
        errorDetail = ""
    }

    private fun isUrlMatch(newUrl: String) : Boolean {
        return newUrl == url
    }

    override fun onLoadStart(url: String) {
        if(!isUrlMatch(url)) return

    }

    override fun onResult(url: String, result: String?) {
        if(!isUrlMatch(url)) return
        this.result = result
        latch.countDown()
    }

    override fun onFailure(url: String, error: String, errorDetail: String?) {
        if(!isUrlMatch(url)) return
        // On failure, result becomes the empty string, while it stays null after clearResult until
        // an outcome arrives.
        this.result = ""
        this.error = error
        this.errorDetail = errorDetail
        latch.countDown()
    }

    override fun onErrorCode(url: String, code: Int, subCode: Int, detail: String?) {
        // This does not count down latch, so an error code alone does not release a waiter.
        if(!isUrlMatch(url)) return

    }

}
