/*
 * Marks a video as watched by pinging the playback-stats URL taken from its detail. The request
 * builder reads that URL from the param and rewrites its host. parse never reads the body, and
 * parseResponse always answers true.
 */
package com.ixvonex.extractor.dex.ytb.parse.history.add

import com.ixvonex.extractor.base.http.HotFixResponse
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.IRequestAddToHistoryParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.PageRequestBuilder

/**
 * Adds a watched video to the history: a GET of the playback-stats ping URL that the video detail
 * holds (`playbackTracking.videostatsPlaybackUrl`). The answer's body is not read; reaching the
 * parser means the HTTP call succeeded, which is the result (a failed call is a FailedResponse
 * from HotFixHost). Not paged.
 */
class AddToHistoryParser : BaseParser<IRequestAddToHistoryParam, Boolean>() {
    /**
     * Only the exact s.youtube.com host right after :// is swapped; any other URL is sent
     * unchanged.
     */
    override val requestBuilder = PageRequestBuilder<IRequestAddToHistoryParam> { pingUrl(it.videoDetail.videoStatsPlaybackUrl) }

    /** A ping's answer is usually empty (204); any successful HTTP answer is the result. */
    override fun parse(p: IRequestAddToHistoryParam, response: HotFixResponse): IBaseResponse<Boolean> =
        if (p.isRequestMore) parseMoreResponse(p, "") else parseResponse(p, response.response.orEmpty())

    /**
     * Always true. An empty or null body passed on from parse ends up here as well.
     */
    override fun parseResponse(p: IRequestAddToHistoryParam, response: String): IBaseResponse<Boolean> =
        SuccessResponse(true)

    /**
     * Not paged: a "more" request answers -150100, carrying false.
     */
    override fun parseMoreResponse(p: IRequestAddToHistoryParam, response: String) = errorResponse(-150100, "no more", "")

    /**
     * Errors carry false as their data, so a failure never reads as added.
     */
    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<Boolean> =
        ErrorResponse(code, msg, false, response)

    /** The stored ping URL may use the stats host; the ping is sent to the main site like watch time. */
    private fun pingUrl(url: String): String = url.replace("://s.youtube.com/", "://www.youtube.com/")
}
