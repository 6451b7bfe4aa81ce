/*
 * Toggles a channel's subscription. The request builder chooses the URL, click tracking and
 * endpoint from the channel item's current subscribed flag. parseResponse then writes the server's
 * reported state back onto that same item and returns it, so the item is changed in place and
 * shared between request and result.
 */
package com.ixvonex.extractor.dex.ytb.parse.subscribe

import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import com.ixvonex.extractor.base.ytb.model.IChannelItem
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.IRequestSubscribeParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.common.util.BooleanUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import org.json.JSONObject

class SubscribeParser : BaseParser<IRequestSubscribeParam, IChannelItem>() {
    override val requestBuilder = ApiRequestBuilder<IRequestSubscribeParam> {
        // Already subscribed: the unsubscribe endpoint, else the subscribe one.
        val channel = it.channelItem
        url = if (channel.subscribed) channel.unsubscribeUrl else channel.subscribeUrl
        clickTracking(if (channel.subscribed) channel.unsubscribeClickParams else channel.subscribeClickParams)
        endpoint(if (channel.subscribed) channel.unsubscribeParam else channel.subscribeParam)
    }

    /**
     * Reads the subscribed flag the server reports after the action and stores it on the request's
     * channel item. False is passed to BooleanUtils as the default. A body that is not a JSON
     * object makes JSONObject throw, and nothing in this method catches it.
     */
    override fun parseResponse(requestParam: IRequestSubscribeParam, response: String): IBaseResponse<IChannelItem> {
        val subscribed = JsonPathUtils.getValue("actions.updateSubscribeButtonAction.subscribed", JSONObject(response))
        requestParam.channelItem.subscribed = BooleanUtils.parseBoolean(subscribed, false)
        return SuccessResponse(requestParam.channelItem)
    }

    /**
     * A "more" request gives a fixed error with no raw payload attached.
     */
    override fun parseMoreResponse(requestParam: IRequestSubscribeParam, response: String) = errorResponse(-460100, "no more", "")

    /**
     * Error results carry a null channel item, with the raw response text kept beside the code and
     * message.
     */
    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<IChannelItem> {
        return ErrorResponse(code, msg, null, response)
    }
}
