package com.ixvonex.extractor.dex.restricted.adult.video

import android.text.TextUtils
import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.base.http.HotFixRequestMethod
import com.ixvonex.extractor.base.ytb.model.param.IRequestDetailParam
import com.ixvonex.extractor.dex.common.util.HeaderUtils
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.common.util.VideoIdUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseRequestBuilder
import com.ixvonex.extractor.dex.ytb.parse.RequestBuilder
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

class AgeCheckFetcher(
    val detailParam: IRequestDetailParam,
    private val responseBody: String
) {

    fun parseStatus(playerResponse: String): AdultVideoInfo.PlayerStatus {
        return try {
            val obj = JSONObject(playerResponse)
            val status = obj.optJSONObject("playabilityStatus")?.optString("status") ?: "NULL"
            val reason = obj.optJSONObject("playabilityStatus")?.optString("reason") ?: "reason is null"
            AdultVideoInfo.PlayerStatus(status, playerResponse, reason)
        } catch (e: Exception) {
            AdultVideoInfo.PlayerStatus("NULL", "", playerResponse)
        }
    }

    fun fetchPlayerResponse(): String {
        val verifyAgeResponse = VerifyAgeRequestBuilder().request(detailParam)
        if (TextUtils.isEmpty(verifyAgeResponse.response)) {
            return "check request fail. code: ${verifyAgeResponse.code}, res: ${verifyAgeResponse.response}"
        }
        var endpoint = findCheckEndpoint(verifyAgeResponse.response!!)
        if (endpoint != null) {
            val playerResponseRes = EndpointRequestBuilder().request(endpoint)
            if (!playerResponseRes.isSuccessful || TextUtils.isEmpty(playerResponseRes.response)) {
                return "checked video request fail. code: ${playerResponseRes.code}, res: ${playerResponseRes.response}"
            }
            val jsonArray = JSONArray(playerResponseRes.response)
            var playerResponse = JsonPathUtils.readPathInArray("player.args.player_response", jsonArray)
            if (TextUtils.isEmpty(playerResponse)) {
                playerResponse = JsonPathUtils.readPathInArray("playerResponse", jsonArray)
            }
            return playerResponse
        }
        return "check request create fail. res: ${verifyAgeResponse.response}"
    }

    private fun findCheckEndpoint(verifyAgeResponse: String): EndpointParam? {
        var endpoint: EndpointParam? = null
        val xsrfToken = extractXsrfToken()
        val endpointStr = JsonPathUtils.readPath("actions.navigateAction.endpoint", JSONObject(verifyAgeResponse))
        if (!TextUtils.isEmpty(endpointStr)) {
            val obj = JSONObject(endpointStr)
            var url = obj.optJSONObject("urlEndpoint")?.optString("url")
            if (!TextUtils.isEmpty(url)) {
                if (!url!!.contains("https://www.youtube.com")) {
                    url = "https://www.youtube.com$url"
                }
                val pageUrl: String = url
                endpoint = object : EndpointParam {
                    override val endpoint: String = endpointStr
                    override val sessionToken = xsrfToken
                    override var url: String = pageUrl
                    override var coverAnalyse: Boolean = detailParam.coverAnalyse
                    override var isRequestMore: Boolean = detailParam.isRequestMore
                    override var isMobilePage: Boolean = detailParam.isMobilePage
                    override var isRestrictedMode: Boolean = detailParam.isRestrictedMode
                    override var language: String = detailParam.language
                    override var country: String = detailParam.country
                    override var tabTag: String = "checked_video_detail"
                    override var cookie: String = detailParam.cookie
                    override var extra: Any? = detailParam.extra
                }
            }
        }
        return endpoint
    }

    private fun extractXsrfToken(): String {
        var token = ""
        if (responseBody.startsWith("[")) {
            val array = JSONArray(responseBody)
            for (i in 0 until array.length()) {
                val sessionToken = JsonPathUtils.readPath("xsrf_token", array.getJSONObject(i))
                if (!TextUtils.isEmpty(sessionToken)) {
                    token = sessionToken
                    break
                }
            }
        } else {
            // search in "XSRF_TOKEN":"
            token = JsonPathUtils.substringBetween(responseBody, "\"XSRF_TOKEN\":\"", "\"")
        }
        return token
    }

    private interface EndpointParam : IRequestDetailParam {
        val endpoint: String
        val sessionToken: String
    }

    private class EndpointRequestBuilder : BaseRequestBuilder<EndpointParam>(),
        RequestBuilder<EndpointParam> {

        override fun prepareParams(requestParam: EndpointParam) {
            specialHeader.putAll(HeaderUtils.createSpecialHeaders(requestParam))
            specialHeader["content-type"] = "application/x-www-form-urlencoded"
        }

        override fun buildRequest(requestParam: EndpointParam): HotFixRequest {
            var url = requestParam.url
            if (!url.contains("&pbj=1")) {
                url += "&pbj=1"
            }
            val request = HotFixRequest(url, HotFixRequestMethod.POST)
            val body = HotFixRequest.HotFixRequestBody()
            body.setBodyParams(
                mutableMapOf(
                    "command" to URLEncoder.encode(requestParam.endpoint, "UTF-8"),
                    "session_token" to URLEncoder.encode(requestParam.sessionToken, "UTF-8")
                )
            )
            return request.apply {
                setRequestBody(body)
            }
        }
    }

    private class VerifyAgeRequestBuilder : BaseRequestBuilder<IRequestDetailParam>(),
        RequestBuilder<IRequestDetailParam> {

        override fun prepareParams(requestParam: IRequestDetailParam) {
            payload["originalUrl"] = requestParam.url
            payload["graftUrl"] = requestParam.url
            rootMap["nextEndpoint"] = JSONObject("{\"urlEndpoint\":{\"url\":\"/watch?v=${VideoIdUtils.extractVideoId(requestParam
                    .url)}\"" + "}}")
            rootMap["setControvercy"] = true
        }

        override fun buildRequest(requestParam: IRequestDetailParam): HotFixRequest {
            return HotFixRequest(
                "https://www.youtube.com/youtubei/v1/verify_age?key=${requestKey}",
                HotFixRequestMethod.POST
            )
        }
    }
}
