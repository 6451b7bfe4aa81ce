/*
 * Sends a watch-time ping to a URL taken from the request's video details and answers with a
 * Boolean result. parse replaces the base handling: a more-request goes to parseMoreResponse with
 * an empty string, and any other request goes to parseResponse with the body, or "" when the body
 * is null. Neither method reads the text, and errorResponse ignores its code, message and body.
 */
package com.ixvonex.extractor.dex.ytb.parse.history.watchtime

import com.ixvonex.extractor.dex.ytb.parse.PageRequestBuilder
import com.ixvonex.extractor.base.http.HotFixResponse
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.history.IRequestWatchTimeParam
import com.ixvonex.extractor.dex.ytb.parse.BaseParser

// Every outcome, errors included, is reported as a successful response.
class WatchTimeParser : BaseParser<IRequestWatchTimeParam, Boolean>() {
    /**
     * The lambda only supplies the video's videoStatsWatchtimeUrl as the target.
     */
    override val requestBuilder = PageRequestBuilder<IRequestWatchTimeParam> { it.videoDetail.videoStatsWatchtimeUrl }

    /**
     * The ping's answer is usually empty; BaseParser would take an empty body for a failure, so
     * any answer that reached here (HTTP success) goes to parseResponse / parseMoreResponse.
     */
    override fun parse(p: IRequestWatchTimeParam, response: HotFixResponse): IBaseResponse<Boolean> =
        if (p.isRequestMore) parseMoreResponse(p, "") else parseResponse(p, response.response.orEmpty())

    override fun parseResponse(requestParam: IRequestWatchTimeParam,
                       response: String): IBaseResponse<Boolean> {
        return WatchTimeSuccessResponse()
    }

    override fun parseMoreResponse(requestParam: IRequestWatchTimeParam,
                            response: String): IBaseResponse<Boolean> {
        return WatchTimeEmptyResponse()
    }

    override fun errorResponse(code: Int, msg: String,
                            response: String): IBaseResponse<Boolean> {
        return WatchTimeErrorResponse()
    }

    /**
     * The three response classes carry the same values (code 200, empty msg, data true), so
     * callers cannot tell success, paging and error apart by content.
     */
    private class WatchTimeSuccessResponse : IBaseResponse<Boolean> {

        override var code: Int = 200

        override var msg: String? = ""

        override var data: Boolean? = true
    }

    private class WatchTimeEmptyResponse : IBaseResponse<Boolean> {

        override var code: Int = 200

        override var msg: String? = ""

        override var data: Boolean? = true
    }

    private class WatchTimeErrorResponse : IBaseResponse<Boolean> {

        override var code: Int = 200

        override var msg: String? = ""

        override var data: Boolean? = true
    }
}
