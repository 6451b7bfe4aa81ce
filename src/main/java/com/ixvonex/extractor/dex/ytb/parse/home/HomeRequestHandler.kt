/*
 * Builds the home feed browse POST request body and headers, serves a one-time cached response,
 * and merges cookies returned by the server into CookieStore. prepareParams relies on the endpoint
 * and tracking params HomeFeedParser stored from an earlier first-page response, so the extra
 * cookie is added only after such a page was parsed. onResponse keeps one combined cookie string
 * globally and, for first-page requests, also per tab.
 */
package com.ixvonex.extractor.dex.ytb.parse.home

import android.text.TextUtils
import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.base.http.HotFixRequestMethod
import com.ixvonex.extractor.base.http.HotFixResponse
import com.ixvonex.extractor.base.ytb.model.param.IRequestHomeParam
import com.ixvonex.extractor.dex.common.util.HeaderUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseRequestBuilder
import com.ixvonex.extractor.dex.ytb.parse.RequestBuilder
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import com.ixvonex.extractor.dex.ytb.parse.cookie.CookieStore
import java.net.HttpURLConnection
import org.json.JSONObject

class HomeRequestHandler : BaseRequestBuilder<IRequestHomeParam>(), RequestBuilder<IRequestHomeParam> {
    override fun prepareParams(query: IRequestHomeParam) {
        // First-page requests send the home browse id, consent bump params and a relative
        // graftUrl; "more" requests use the absolute URL and carry only the stored continuation
        // (added by BaseRequestBuilder).
        if (query.isRequestMore) {
            payload["graftUrl"] = "https://www.youtube.com/"
        } else {
            payload["graftUrl"] = "/"
            var consentJobj = JSONObject()
            consentJobj.put("consentHostnameOverride", "https://www.youtube.com")
            consentJobj.put("urlOverride", "")
            rootMap["consentBumpParams"] = consentJobj
            rootMap["browseId"] = "FEwhat_to_watch"
        }
        val endpoint = YoutubeParamsMap.getInstance()[YoutubeParamsMap.HOME_ENDPOINT]
        val trackingParams = YoutubeParamsMap.getInstance()[YoutubeParamsMap.HOME_TRACKING_PARAMS]
        // Without both stored values, as before any home page was parsed, the method returns here
        // and no headers are set.
        if (TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(trackingParams)) return
        val headers = HeaderUtils.buildHeaders(query, mutableMapOf<String, String>()) as MutableMap<String, String?>
        var cookie = headers["cookie"]
        // The new cookie is appended after existing ones with "; " between, or used alone when the
        // built headers have no cookie.
        var stCookie = "ST-1b=disableCache=true&itct=" + trackingParams + "&csn=MC4yOTg3OTQ1MjU2MjU4NTcwNw..&endpoint=" + endpoint
        if (TextUtils.isEmpty(cookie)) {
            cookie = stCookie
        } else {
            cookie += "; $stCookie"
        }
        headers.put("cookie", cookie)
        setSpecialHeader(headers)

    }

    override fun takeCachedResponse(query: IRequestHomeParam): HotFixResponse? {
        val response = YoutubeParamsMap.getInstance()[YoutubeParamsMap.HOME_CACHED_RESPONSE]
        // Cleared before the emptiness check, so a cached response is served at most once and
        // later calls get null.
        YoutubeParamsMap.getInstance()[YoutubeParamsMap.HOME_CACHED_RESPONSE] = ""
        if (TextUtils.isEmpty(response)) return null
        return HotFixResponse().also {
            it.isSuccessful = true
            it.code = HttpURLConnection.HTTP_OK
            it.response = response
        }
    }

    override fun buildRequest(query: IRequestHomeParam): HotFixRequest {
        return HotFixRequest(postRequestUrl, HotFixRequestMethod.POST)
    }

    override fun onResponse(query: IRequestHomeParam, response: HotFixResponse): HotFixResponse? {
        // header!! throws if the response has no header map.
        var setCookieStr: String? = response.header!!["set-cookie"]

        if (setCookieStr != null) {
            // Merge the stored cookies with the newly set ones
            val map = mutableMapOf<String, String>()

            val oldCookieStr = CookieStore.getCookie()
            parseCookies(oldCookieStr ?: "", map)
            // Stored cookies go in first and new ones second, so a new value replaces an old one
            // of the same name while keeping its position: old "a=1; b=2" with new "b=3; c=4"
            // gives "a=1; b=3; c=4".
            parseCookies(setCookieStr, map)

            val builder = StringBuilder()
            for (entry in map.entries) {
                if (builder.isNotEmpty()) {
                    builder.append("; ")
                }
                builder.append(entry.key).append("=").append(entry.value)
            }

            CookieStore.setCookie(builder.toString())

            if (!query.isRequestMore) {
                CookieStore.getTabCookies()[query.tabTag] = builder.toString()
            }
        }

        return null
    }

    private fun parseCookies(cookies: String, outMap: MutableMap<String, String>) {
        // Splits only on "; " and cuts each piece at its first "=", so "x=a=b" yields key x and
        // value "a=b"; pieces without "=", such as the one empty piece of an empty string, are
        // skipped.
        val array = cookies.split("; ")
        for (pair in array) {

            if (pair.contains("=")) {
                val startIndex = pair.indexOf("=")
                val key = pair.substring(0, startIndex)
                val value = pair.substring(startIndex + 1, pair.length)
                outMap[key] = value
            }
        }
    }

}
