/*
 * Builds POST requests for the site's API from a per-job fill lambda. BaseRequestBuilder.request
 * calls prepareParams, which resets url and runs fill with the param. The lambda sets url,
 * top-level fields, the click tracking value and merged endpoint fields. buildRequest then turns
 * url into the final address with the API key added.
 */
package com.ixvonex.extractor.dex.ytb.parse

import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.base.http.HotFixRequestMethod
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam
import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import org.json.JSONObject

/**
 * A POST to one of the site's API URLs: a HotFixYtbUrlDef constant ending in "key=", or an apiUrl
 * path that an earlier answer stored on an item. [fill] sets [url] and the body's fields for one
 * param; the context comes from BaseRequestBuilder.
 */
open class ApiRequestBuilder<T : IRequestParam>(private val fill: ApiRequestBuilder<T>.(T) -> Unit) :
    BaseRequestBuilder<T>() {
    var url: String = ""

    /** A top-level body field; null leaves it out. */
    fun field(key: String, value: Any?) {
        if (value != null) rootMap[key] = value
    }

    /** The click tracking params the body's context carries. */
    fun clickTracking(params: String?) {
        payload["clickTrackingParams"] = params
    }

    /**
     * Merges the fields of a stored endpoint object into the body. The text may have lost its
     * outer braces (ItemParser keeps endpoints that way).
     */
    fun endpoint(fields: String?) {
        val text = fields?.trim().orEmpty()
        if (text.isEmpty()) return
        // Wraps brace-less endpoint text back into an object: "a":1 becomes {"a":1}.
        val json = JSONObject(if (text.startsWith("{")) text else "{$text}")
        for (key in json.keys()) {
            rootMap[key] = json.get(key)
        }
    }

    override fun prepareParams(p: T) {
        // The reset keeps a url from the previous request out of this one when fill does not set
        // it.
        url = ""
        fill(p)
    }

    override fun buildRequest(p: T): HotFixRequest = HotFixRequest(apiUrl(url), HotFixRequestMethod.POST)

    /**
     * Example: "/v1/browse" becomes home page + "/v1/browse?key=" + key. A url ending in "key="
     * gets only the key appended. A url starting with "http" is used unchanged, with no key.
     */
    private fun apiUrl(url: String): String = when {
        url.endsWith("key=") -> url + requestKey
        url.startsWith("http") -> url
        else -> HotFixYtbUrlDef.URL_YTB_HOME_PAGE + (if (url.startsWith("/")) url else "/$url") +
            (if (url.contains("?")) "&" else "?") + "key=" + requestKey
    }
}
