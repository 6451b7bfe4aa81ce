package com.ixvonex.extractor.dex.ytb.parse.subscriptionlist

import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.base.http.HotFixRequestMethod
import com.ixvonex.extractor.base.ytb.model.param.IRequestSubscriptionParam
import com.ixvonex.extractor.dex.ytb.parse.BaseRequestBuilder
import com.ixvonex.extractor.dex.ytb.parse.RequestBuilder

/**
 * The browse request of a subscriptions feed page: by default the subscription videos
 * ("FEsubscriptions", /feed/subscriptions); SubscriptionChannelParser asks for the subscribed
 * channels page ("FEchannels", /feed/channels) with the same shape.
 */
class SubscriptionRequestBuilder(
    private val browseId: String = "FEsubscriptions",
    private val feedPath: String = "/feed/subscriptions"
) : BaseRequestBuilder<IRequestSubscriptionParam>(), RequestBuilder<IRequestSubscriptionParam> {
    public override fun prepareParams(param: IRequestSubscriptionParam) {
        // Follow-up pages send the absolute feed URL and no browseId (BaseRequestBuilder adds the
        // stored continuation). The first page sets browseId with a relative graftUrl.
        if (param.isRequestMore) {
            payload.put("graftUrl", "https://www.youtube.com$feedPath")
            payload.put("originalUrl", "https://www.youtube.com/")
        } else {
            payload.put("graftUrl", feedPath)
            rootMap["browseId"] = browseId
            payload.put("originalUrl", "https://www.youtube.com$feedPath")
        }
    }

    override fun buildRequest(param: IRequestSubscriptionParam): HotFixRequest {
        // First and follow-up requests are both POSTs to postRequestUrl.
        return HotFixRequest(postRequestUrl, HotFixRequestMethod.POST)
    }

}
