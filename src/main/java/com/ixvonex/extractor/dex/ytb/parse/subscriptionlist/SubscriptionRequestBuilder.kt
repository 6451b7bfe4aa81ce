package com.ixvonex.extractor.dex.ytb.parse.subscriptionlist

import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.base.http.HotFixRequestMethod
import com.ixvonex.extractor.base.ytb.model.param.IRequestSubscriptionParam
import com.ixvonex.extractor.dex.ytb.parse.BaseRequestBuilder
import com.ixvonex.extractor.dex.ytb.parse.RequestBuilder

class SubscriptionRequestBuilder : BaseRequestBuilder<IRequestSubscriptionParam>(), RequestBuilder<IRequestSubscriptionParam> {
    public override fun prepareParams(param: IRequestSubscriptionParam) {
        // Follow-up pages send the absolute subscriptions URL and no browseId. The first page sets
        // browseId to FEsubscriptions with a relative graftUrl.
        if (param.isRequestMore) {
            payload.put("graftUrl", "https://www.youtube.com/feed/subscriptions")
            payload.put("originalUrl", "https://www.youtube.com/")
        } else {
            payload.put("graftUrl", "/feed/subscriptions")
            rootMap["browseId"] = "FEsubscriptions"
            payload.put("originalUrl", "https://www.youtube.com/feed/subscriptions")
        }
    }

    override fun buildRequest(param: IRequestSubscriptionParam): HotFixRequest {
        // First and follow-up requests are both POSTs to postRequestUrl.
        return HotFixRequest(postRequestUrl, HotFixRequestMethod.POST)
    }

}
