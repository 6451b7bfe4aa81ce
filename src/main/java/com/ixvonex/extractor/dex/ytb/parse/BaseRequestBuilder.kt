/*
 * Sends one job's request through the host's HTTP client and builds the JSON body when the
 * subclass does not supply one. request is synchronized because the three maps are instance state
 * reset on every call. It clears them, lets prepareParams fill them and adds a stored continuation
 * to paged requests. It then lays specialHeader over the common headers, builds the body from the
 * stored context, logs the timing and lets onResponse replace the answer.
 */
package com.ixvonex.extractor.dex.ytb.parse

import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.base.http.HotFixRequestMethod
import com.ixvonex.extractor.base.http.HotFixResponse
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam
import com.ixvonex.extractor.dex.common.util.HeaderUtils
import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import org.json.JSONObject

/**
 * Builds and sends one job's request. A subclass fills [payload] (fields of the body's client
 * context), [rootMap] (top-level body fields) and [specialHeader] in prepareParams, and names the
 * URL in buildRequest. A POST without a body of its own gets the JSON body built from the stored
 * INNERTUBE_CONTEXT; a "more" request sends the continuation its list stored under
 * CONTINUATION_KEY / TRACKING_KEY + tab, unless prepareParams set one.
 */
abstract class BaseRequestBuilder<T : IRequestParam> : RequestBuilder<T> {
    /**
     * buildBody merges these entries into context.client, except clickTrackingParams, which
     * becomes context.clickTracking; null values are skipped.
     */
    protected val payload: MutableMap<String, Any?> = LinkedHashMap()
    protected val rootMap: MutableMap<String, Any> = LinkedHashMap()
    /**
     * request clears this map before prepareParams, so only headers set during prepareParams reach
     * the request. They override common headers of the same name.
     */
    protected val specialHeader: MutableMap<String, String> = LinkedHashMap()

    /**
     * Empty when no API key is stored, so built URLs then end in "key=" with nothing after it.
     */
    protected val requestKey: String
        get() = YoutubeParamsMap.getInstance()[YoutubeParamsMap.INNERTUBE_API_KEY] ?: ""

    /**
     * The default URL for buildRequest: URL_BASE immediately followed by the key.
     */
    protected val postRequestUrl: String
        get() = HotFixYtbUrlDef.URL_BASE + requestKey

    fun setSpecialHeader(headers: Map<String, String?>) {
        specialHeader.clear()
        for ((key, value) in headers) {
            if (value != null) specialHeader[key] = value
        }
    }

    protected open fun prepareParams(p: T) {}

    protected open fun buildRequest(p: T): HotFixRequest = HotFixRequest(postRequestUrl, HotFixRequestMethod.POST)

    /** A non-null answer is returned without sending anything. */
    protected open fun takeCachedResponse(p: T): HotFixResponse? = null

    /** A non-null result replaces the answer. */
    protected open fun onResponse(p: T, response: HotFixResponse): HotFixResponse? = null

    @Synchronized
    override fun request(param: T): HotFixResponse {
        // A cached answer skips everything below, including logging and onResponse.
        takeCachedResponse(param)?.let { return it }
        // The maps still hold the previous call's values here; clearing them before prepareParams
        // keeps requests independent.
        payload.clear()
        rootMap.clear()
        specialHeader.clear()
        prepareParams(param)
        // A stored continuation is used only when prepareParams left none. For example, tabTag
        // "home" reads CONTINUATION_KEY + "home". A missing or empty token sends the request
        // without a continuation.
        if (param.isRequestMore && !rootMap.containsKey("continuation")) {
            val params = YoutubeParamsMap.getInstance()
            val token = params[YoutubeParamsMap.CONTINUATION_KEY + param.tabTag]
            if (!token.isNullOrEmpty()) {
                rootMap["continuation"] = token
                val tracking = params[YoutubeParamsMap.TRACKING_KEY + param.tabTag]
                // Tracking set by the subclass wins over the stored value.
                if (!tracking.isNullOrEmpty() && payload["clickTrackingParams"] == null) {
                    payload["clickTrackingParams"] = tracking
                }
            }
        }
        val request = buildRequest(param)
        // Headers are built fresh on each call, then specialHeader entries replace any with the
        // same name.
        val headers = HeaderUtils.buildHeaders(param, LinkedHashMap())
        headers.putAll(specialHeader)
        request.setHeader(headers)
        var body = ""
        // Only a POST without its own body gets the generated one; otherwise body stays "", which
        // is what the failure log shows.
        if (request.method == HotFixRequestMethod.POST && request.requestBody == null) {
            body = buildBody()
            request.setRequestBody(HotFixRequest.HotFixRequestBody().apply { setBodyJson(body) })
        }
        RequestLogger.logBegin(param)
        val startTime = System.currentTimeMillis()
        // The lock is held for the whole blocking round trip, so concurrent calls on the same
        // builder run one after another.
        val response = HotFixHost.httpRequest.request(request)
        if (response.isSuccessful) {
            RequestLogger.logSuccess(param, startTime)
        } else {
            RequestLogger.logFailure(param, request.url, body, response, startTime)
        }
        // A null from onResponse keeps the original answer.
        return onResponse(param, response) ?: response
    }

    /** {context: the stored context with payload merged into it, ...rootMap} */
    private fun buildBody(): String {
        val params = YoutubeParamsMap.getInstance()
        val stored = params[YoutubeParamsMap.INNERTUBE_CONTEXT]
        // Without a stored context the body starts from an empty object.
        val context = if (stored.isNullOrEmpty()) JSONObject() else JSONObject(stored)
        val client = context.optJSONObject("client") ?: JSONObject().also { context.put("client", it) }
        // Defaults only fill gaps; values already in the stored context are kept.
        if (!client.has("clientName")) client.put("clientName", "WEB")
        if (!client.has("clientVersion")) client.put("clientVersion", params[YoutubeParamsMap.CLIENT_VERSION] ?: "")
        for ((key, value) in payload) {
            if (value == null) continue
            // Example: payload {hl: "en", clickTrackingParams: "t"} gives context.client.hl = "en"
            // and context.clickTracking = {clickTrackingParams: "t"}.
            if (key == "clickTrackingParams") {
                context.put("clickTracking", JSONObject().put(key, value))
            } else {
                client.put(key, value)
            }
        }
        val body = JSONObject()
        body.put("context", context)
        // rootMap keys are top level, so a key named context would replace the whole context built
        // above.
        for ((key, value) in rootMap) {
            body.put(key, value)
        }
        return body.toString()
    }
}
