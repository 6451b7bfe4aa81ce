/*
 * Hides a notification by sending its option's endpoint and reading the success flag from the
 * reply. The request builder takes the url and tracking params from the option. parseResponse
 * turns the success field into a Boolean, and parseMoreResponse always fails because there is
 * nothing to page.
 */
package com.ixvonex.extractor.dex.ytb.parse.notification.hide

import org.json.JSONArray
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestHideNotificationParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.BooleanUtils
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import org.json.JSONObject

class HideNotificationParser : BaseParser<IRequestHideNotificationParam, Boolean>() {
    override val requestBuilder = ApiRequestBuilder<IRequestHideNotificationParam> {
        url = it.option.optionUrl
        clickTracking(it.option.clickTrackingParams)
        // The single endpoint is wrapped in a one-element JSON array, since the field holds a list
        // of requests.
        field("serializedRecordNotificationInteractionsRequests", JSONArray().put(it.option.endpoint))
    }


    override fun errorResponse(
        code: Int,
        msg: String,
        response: String
    ): IBaseResponse<Boolean> = ErrorResponse(
        code,
        msg,
        false,
        response
    )

    override fun parseResponse(
        requestParam: IRequestHideNotificationParam,
        response: String
    ): IBaseResponse<Boolean> {
        // Once the JSON parses, this always returns a SuccessResponse. Callers must check the
        // wrapped Boolean to tell whether the hide took effect.
        val jsonObject = JSONObject(response)
        val status = JsonPathUtils.getValue("success", jsonObject)
        return SuccessResponse(BooleanUtils.toBoolean(status, false))
    }

    override fun parseMoreResponse(
        requestParam: IRequestHideNotificationParam,
        response: String
    ): IBaseResponse<Boolean> {
        // Code -380100 marks a paging request, which this action does not support.
        return errorResponse(-380100, "no more", "")
    }

}
