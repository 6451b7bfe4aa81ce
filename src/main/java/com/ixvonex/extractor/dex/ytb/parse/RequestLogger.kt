/*
 * Emits "ytb_request" events through HotFixHost.log at the begin, success and failure points of a
 * request, writing each boolean flag as "1" or "0". The success and failure events add elapsed
 * time, so callers must pass a startTime taken from System.currentTimeMillis() when the request
 * began. HotFixHost.log must already be assigned before any method here runs.
 */
package com.ixvonex.extractor.dex.ytb.parse

import com.ixvonex.extractor.base.http.HotFixResponse
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam

object RequestLogger {
    @JvmStatic
    @Synchronized
    fun logBegin(requestParam: IRequestParam) {
        // Login state is read when the event is logged, so it can differ from the state when the
        // request was sent.
        HotFixHost.log.log(
            "ytb_request",
            "tag" to requestParam.tabTag,
            "type" to "begin",
            "login" to if (HotFixHost.isLoggedIn()) "1" else "0",
            "restricted" to if (requestParam.isRestrictedMode) "1" else "0",
            "more" to if (requestParam.isRequestMore) "1" else "0",
        )
    }

    @JvmStatic
    @Synchronized
    fun logSuccess(requestParam: IRequestParam, startTime: Long) {
        // Elapsed time is the current time minus startTime in milliseconds, e.g. startTime 1000
        // and now 1250 logs "250".
        HotFixHost.log.log(
            "ytb_request",
            "tag" to requestParam.tabTag,
            "type" to "succ",
            "time" to (System.currentTimeMillis() - startTime).toString(),
            "login" to if (HotFixHost.isLoggedIn()) "1" else "0",
            "restricted" to if (requestParam.isRestrictedMode) "1" else "0",
            "more" to if (requestParam.isRequestMore) "1" else "0",
            // Only whether a cookie was sent is logged, never its value
            "cookie" to if (requestParam.cookie.isNullOrEmpty()) "0" else "1"
        )
    }

    @JvmStatic
    @Synchronized
    fun logFailure(
        requestParam: IRequestParam,
        url: String,
        requestBody: String,
        hotFixResponse: HotFixResponse,
        startTime: Long
    ) {
        // Besides the success fields, this event records the URL, the full request body, the HTTP
        // code and the response text.
        HotFixHost.log.log(
            "ytb_request",
            "tag" to requestParam.tabTag,
            "type" to "fail",
            "url" to url,
            "time" to (System.currentTimeMillis() - startTime).toString(),
            "login" to if (HotFixHost.isLoggedIn()) "1" else "0",
            "restricted" to if (requestParam.isRestrictedMode) "1" else "0",
            "more" to if (requestParam.isRequestMore) "1" else "0",
            "body" to requestBody,
            "code" to hotFixResponse.code.toString(),
            "response" to hotFixResponse.response.toString(),
            // Only whether a cookie was sent is logged, never its value
            "cookie" to if (requestParam.cookie.isNullOrEmpty()) "0" else "1"
        )
    }
}
