/*
 * Builds a channel page request from one flag. prepareParams adds continuation fields only for a
 * more request, and buildRequest chooses a GET of the page or a POST to postRequestUrl by the same
 * isRequestMore, so the two methods must agree on it. The two lambdas let each tab supply its own
 * page url and key name.
 */
package com.ixvonex.extractor.dex.ytb.parse.channel

import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.base.http.HotFixRequestMethod
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam
import com.ixvonex.extractor.dex.ytb.parse.BaseRequestBuilder
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap

/**
 * The request of a channel page job. A first page is a GET of the channel page ([pageUrl]), whose
 * HTML carries ytInitialData; a "more" request is a browse POST with the continuation the earlier
 * page stored under [YoutubeParamsMap.TOKEN_KEY_PREFIX] + [moreKey] and its click tracking params
 * under [YoutubeParamsMap.CLICK_PARAMS_KEY_PREFIX] + [moreKey].
 */
class ChannelRequestBuilder<T : IRequestParam>(
    private val pageUrl: (T) -> String,
    private val moreKey: (T) -> String
) : BaseRequestBuilder<T>() {

    override fun prepareParams(p: T) {
        // A first page is a plain GET of the HTML, so it needs no body fields.
        if (!p.isRequestMore) return
        val params = YoutubeParamsMap.getInstance()
        // Set even when empty, so the base builder does not fall back to another list's token.
        rootMap["continuation"] = params[YoutubeParamsMap.TOKEN_KEY_PREFIX + moreKey(p)] ?: ""
        // The tracking params go into payload, not rootMap, and may be null when nothing was
        // stored under the key.
        payload["clickTrackingParams"] = params[YoutubeParamsMap.CLICK_PARAMS_KEY_PREFIX + moreKey(p)]
    }

    override fun buildRequest(p: T): HotFixRequest =
        if (p.isRequestMore) {
            HotFixRequest(postRequestUrl, HotFixRequestMethod.POST)
        } else {
            HotFixRequest(pageUrl(p), HotFixRequestMethod.GET)
        }
}
