/*
 * Builds the POST request for a feedback action. prepareParams fills the inherited payload and
 * rootMap from the option's tracking params and endpoint token. buildRequest then puts the
 * option's url path and the inherited requestKey into the request address.
 */
package com.ixvonex.extractor.dex.ytb.parse.notinterested

import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.base.http.HotFixRequestMethod
import com.ixvonex.extractor.base.ytb.model.param.IRequestNotInterestedParam
import com.ixvonex.extractor.dex.ytb.parse.BaseRequestBuilder
import com.ixvonex.extractor.dex.ytb.parse.RequestBuilder
import org.json.JSONArray

class NotInterestedRequest : BaseRequestBuilder<IRequestNotInterestedParam>(),
    RequestBuilder<IRequestNotInterestedParam> {

    override fun prepareParams(requestParam: IRequestNotInterestedParam) {
        payload.put("graftUrl", "https://www.youtube.com/")
        payload.put("originalUrl", "https://www.youtube.com/")
        payload.put("clickTrackingParams", requestParam.option.trackingParams)

        val feedbackTokens = JSONArray()
        // The single endpoint token is wrapped in a one-element feedbackTokens array.
        feedbackTokens.put(requestParam.option.endPoint)
        rootMap["feedbackTokens"] = feedbackTokens

        // The two extra flags are added only when the option type is exactly NOT_INTERESTED, and
        // other types send the tokens without them.
        if ("NOT_INTERESTED" == requestParam.option.type) {
            rootMap["isFeedbackTokenUnencrypted"] = false
            rootMap["shouldMerge"] = false
        }
    }

    override fun buildRequest(requestParam: IRequestNotInterestedParam): HotFixRequest {
        // option.url is appended right after the base address with no separator added, so a path
        // such as a/b yields base + a/b?key=..., and a leading slash would double it.
        val url = "https://www.youtube.com/" + requestParam.option.url + "?key=" + requestKey
        return HotFixRequest(url, HotFixRequestMethod.POST)
    }
}
