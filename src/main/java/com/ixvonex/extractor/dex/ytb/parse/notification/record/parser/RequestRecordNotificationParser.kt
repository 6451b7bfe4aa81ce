/*
 * Records an interaction with a single notification and reports whether the server accepted it.
 * The request builder takes the URL, click-tracking params and record endpoint from the
 * parameter's item. parseResponse reads the top-level "success" field and wraps it in a
 * SuccessResponse. Error results carry false as their data.
 */
package com.ixvonex.extractor.dex.ytb.parse.notification.record.parser

import org.json.JSONArray
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestRecordNotificationParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.BooleanUtils
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import org.json.JSONObject

class RequestRecordNotificationParser : BaseParser<IRequestRecordNotificationParam, Boolean>() {
    override val requestBuilder = ApiRequestBuilder<IRequestRecordNotificationParam> {
        url = it.item.recordUrl
        clickTracking(it.item.clickTrackingParams)
        // The record endpoint is sent as the only element of a new JSONArray, so each request
        // records exactly one interaction.
        field("serializedRecordNotificationInteractionsRequests", JSONArray().put(it.item.recordEndpoint))
    }

    override fun parseResponse(requestParam: IRequestRecordNotificationParam, response: String): IBaseResponse<Boolean> {
        // "success" is read as a string and passed to BooleanUtils.toBoolean with false as its
        // second argument. JSONObject(response) throws if the reply is not a JSON object.
        return SuccessResponse(BooleanUtils.toBoolean(JsonPathUtils.getString("success", JSONObject(response)), false))
    }

    /**
     * A "more" request is answered with error -390100, carrying false as data and an empty response
     * string.
     */
    override fun parseMoreResponse(requestParam: IRequestRecordNotificationParam, response: String): IBaseResponse<Boolean> = errorResponse(-390100,"no more","")

    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<Boolean> = ErrorResponse(code,msg,false,response)
}
