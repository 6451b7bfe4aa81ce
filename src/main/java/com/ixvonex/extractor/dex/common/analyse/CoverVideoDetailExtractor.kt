/*
 * Runs the cover analyse through AbstractCachedRequest: two handlers are registered under the
 * CacheStrategy keys, each attempt is logged under TAG, and any code other than 200 counts as a
 * failure. shouldRetry remembers every answer it sees, so fallbackResponse can return the latest
 * one when no handler returned 200.
 */
package com.ixvonex.extractor.dex.common.analyse

import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixGetter
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixHttpRequest
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixLog
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.IVideoDetail
import com.ixvonex.extractor.base.ytb.model.param.IRequestDetailParam
import com.ixvonex.extractor.dex.analyzer.detail.VideoDetailFetcher
import com.ixvonex.extractor.dex.cache.AbstractCachedRequest
import com.ixvonex.extractor.dex.cache.CacheStrategy
import com.ixvonex.extractor.dex.cache.RequestHandler
import com.ixvonex.extractor.dex.common.response.ApiResponse
import com.ixvonex.extractor.dex.ytb.parse.HotFixHost
import com.ixvonex.extractor.dex.ytb.parse.detail.VideoDetailParser

/**
 * The video detail with stream analysis (`coverAnalyse`). Two ways are tried in turn:
 * 1. [KEY_WEB_VIEW]: the host's analyse scripts in a web view (VideoDetailFetcher);
 * 2. [KEY_WATCH_PAGE]: the watch page parsed natively; VideoDetailParser hands the player response
 *    to AnalyseHelper, which also handles age-restricted videos.
 * The first answer with code 200 is returned. When none is, the last answer is returned as it is
 * (it carries the detail and the analyse code, e.g. -110102/-110103); with no answer at all,
 * [CODE_NO_HANDLER].
 */
class CoverVideoDetailExtractor(
    private val log: IHotFixLog,
    getter: IHotFixGetter,
    request: IHotFixHttpRequest
) : AbstractCachedRequest<IRequestDetailParam, IVideoDetail>(
    CacheStrategy(listOf(KEY_WEB_VIEW, KEY_WATCH_PAGE))
) {
    /**
     * Written by shouldRetry on every answer; read by fallbackResponse.
     */
    private var lastResponse: IBaseResponse<IVideoDetail>? = null

    /**
     * Each key given to CacheStrategy is paired here with its handler.
     */
    init {
        addEntry(KEY_WEB_VIEW to VideoDetailFetcher(log, getter, request))
        addEntry(KEY_WATCH_PAGE to WatchPageHandler())
    }

    /**
     * Public entry; the work and the hook calls happen in the inherited execute.
     */
    fun extract(param: IRequestDetailParam): IBaseResponse<IVideoDetail> = execute(param)

    /**
     * Logs the start of one attempt with its key and the request url.
     */
    override fun markRequest(params: IRequestDetailParam, key: String) {
        log.log(TAG, "type" to "start", "key" to key, "url" to params.url)
    }

    /**
     * Returns true for any code but 200; e.g. a 404 answer is kept in lastResponse and true is
     * returned.
     */
    override fun shouldRetry(response: IBaseResponse<IVideoDetail>): Boolean {
        lastResponse = response
        return response.code != 200
    }

    /** A handler did not succeed; the next key is tried. */
    override fun recordFailure(
        params: IRequestDetailParam,
        response: IBaseResponse<IVideoDetail>,
        key: String,
        elapsedTime: String,
        keysText: String,
        resultCode: String,
        resultMessage: String?
    ) {
        // A null result message is logged as an empty string; elapsedTime, keysText and resultCode
        // arrive already as text.
        log.log(
            TAG,
            "type" to "fail",
            "key" to key,
            "time" to elapsedTime,
            "keys" to keysText,
            "code" to resultCode,
            "msg" to (resultMessage ?: "")
        )
    }

    /** Called by AbstractCachedRequest for the final (successful) answer. */
    override fun recordSuccess(
        params: IRequestDetailParam,
        response: IBaseResponse<IVideoDetail>,
        key: String,
        elapsedTime: String,
        keysText: String
    ) {
        // Logs the answering key, its time, the key list text and the response code.
        log.log(
            TAG,
            "type" to "succ",
            "key" to key,
            "time" to elapsedTime,
            "keys" to keysText,
            "code" to response.code.toString()
        )
    }

    /**
     * The latest non-200 answer wins over earlier ones, since each shouldRetry call overwrites
     * lastResponse.
     */
    override fun fallbackResponse(): IBaseResponse<IVideoDetail> {
        return lastResponse
            ?: ApiResponse(CODE_NO_HANDLER, "cover analyse: no handler answered", null)
    }

    /** The native way: the watch page through VideoDetailParser (coverAnalyse makes it analyse). */
    private class WatchPageHandler : RequestHandler<IRequestDetailParam, IVideoDetail> {
        /**
         * A new VideoDetailParser is made for each fetch, so no parser instance is shared between
         * requests.
         */
        override fun fetch(param: IRequestDetailParam): IBaseResponse<IVideoDetail> =
            HotFixHost.fetchAndParse(param, VideoDetailParser())
    }

    /**
     * TAG names every log line; the two keys serve both as CacheStrategy keys and as the names the
     * log shows.
     */
    companion object {
        const val TAG = "cover_analyse"
        const val KEY_WEB_VIEW = "web_view"
        const val KEY_WATCH_PAGE = "watch_page"
        const val CODE_NO_HANDLER = -40001
    }
}
