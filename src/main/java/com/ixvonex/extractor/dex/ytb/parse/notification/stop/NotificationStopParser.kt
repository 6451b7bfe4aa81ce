/*
 * Sends the stop-notification action for one menu option and reads the follow-up option from the
 * reply's popup. The request is built entirely from the option fields that NotificationListParser
 * filled in. parseResponse returns a new option whose endpoint values come from the popup's action
 * button, with the title and icon copied from the request. The returned option can be sent back
 * through this parser as the next action, and paging is never supported.
 */
package com.ixvonex.extractor.dex.ytb.parse.notification.stop

import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils

import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.notification.INotificationItemOption
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestStopNotificationParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils.getString
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.bean.notification.NotificationItemOption

import org.json.JSONObject

class NotificationStopParser : BaseParser<IRequestStopNotificationParam, INotificationItemOption>() {
    /**
     * URL, tracking params and both serialized bodies come straight from the option, and no value
     * is checked before sending.
     */
    override val requestBuilder = ApiRequestBuilder<IRequestStopNotificationParam> {
        url = it.option.optionUrl
        clickTracking(it.option.clickTrackingParams)
        field("serializedOptOut", it.option.serializedOptOut)
        field("serializedRecordInteractionsRequest", it.option.endpoint)
    }


    override fun parseResponse(
        requestParam: IRequestStopNotificationParam,
        response: String
    ): IBaseResponse<INotificationItemOption> {
        val jsonObject = JSONObject(response)
        val endpointStr =
            getString(
                "actions.openPopupAction.popup.notificationActionRenderer.actionButton.buttonRenderer.serviceEndpoint",
                jsonObject
            )

        if (TextUtils.isEmpty(endpointStr)) {
            // A reply without the popup button's serviceEndpoint is an error with code -280000,
            // and the raw reply is attached.
            return errorResponse(-28_0000, "serviceEndpoint is empty", jsonObject.toString())
        }

        // The endpoint arrives as a string from getString and is parsed again so that its fields
        // can be read by relative paths.
        val endpointObject = JSONObject(endpointStr)
        val endpointTrackingParams = getString("clickTrackingParams", endpointObject)
        val optionUrl = getString("commandMetadata.webCommandMetadata.apiUrl", endpointObject)
        val serializedOptOut = getString("notificationOptOutEndpoint.serializedOptOut", endpointObject)
        val endpoint = getString("notificationOptOutEndpoint.serializedRecordInteractionsRequest", endpointObject)
        return SuccessResponse(
            NotificationItemOption()
                .apply {
                    // The reply carries no title or icon, so they are kept from the request option
                    // to keep the same label and icon.
                    this.iconType = requestParam.option.iconType
                    this.title = requestParam.option.title
                    this.clickTrackingParams = endpointTrackingParams
                    this.optionUrl = optionUrl
                    this.serializedOptOut = serializedOptOut
                    this.endpoint = endpoint
                }
        )
    }

    override fun parseMoreResponse(
        requestParam: IRequestStopNotificationParam,
        response: String
    ): IBaseResponse<INotificationItemOption> {
        // Every call fails with -280100 and an empty raw response, because this action has no
        // further pages.
        return errorResponse(-28_0100, "no more", "")
    }

    override fun errorResponse(
        code: Int,
        msg: String,
        response: String
    ): IBaseResponse<INotificationItemOption> {
        // The error result carries null instead of an option, so callers must check the response
        // type before reading its data.
        return ErrorResponse(code, msg, null, response)
    }
}
