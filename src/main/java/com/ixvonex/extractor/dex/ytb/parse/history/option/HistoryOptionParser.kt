/*
 * Turns a history menu option into a feedback request and reads the server's reply back into a new
 * option. The request posts the option's feedback token and click-tracking params to the feedback
 * URL. parseResponse follows "actions" to the updated button and takes its icon type and the
 * confirm endpoint's tracking params and token. Replies without actions, or without that button,
 * give blank options of two separate private classes. Paging is not supported, and errors are
 * wrapped in ErrorResponse with no data.
 */
package com.ixvonex.extractor.dex.ytb.parse.history.option

import org.json.JSONArray
import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.IHistoryOption
import com.ixvonex.extractor.base.ytb.model.param.IRequestHandleHistoryParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import org.json.JSONObject

class HistoryOptionParser :
    BaseParser<IRequestHandleHistoryParam, IHistoryOption>() {
    override val requestBuilder = ApiRequestBuilder<IRequestHandleHistoryParam> {
        url = HotFixYtbUrlDef.URL_FEED_BACK
        clickTracking(it.option.trackingParams)
        // The endpoint takes an array of tokens; this request always sends exactly one, the
        // option's own.
        field("feedbackTokens", JSONArray().put(it.option.feedbackToken))
    }


    override fun parseResponse(requestParam: IRequestHandleHistoryParam,
                       response: String): IBaseResponse<IHistoryOption> {
        // A body that is not a JSON object makes this constructor throw JSONException, which this
        // method does not catch.
        val jsonObject = JSONObject(response)
        val actionsValue = JsonPathUtils.getString("actions", jsonObject)
        // TextUtils.isEmpty is true for both null and "", so whichever one getString gives for a
        // missing path takes this branch.
        return if (TextUtils.isEmpty(actionsValue)) {
            SuccessResponse<IHistoryOption>(EmptyActionsHistoryOption())
        } else {
            //获取Button
            val updateButtonAction = JsonPathUtils.getString("actions.updateButtonAction.updatedButton.buttonRenderer", jsonObject)
            if (TextUtils.isEmpty(updateButtonAction)) {
                SuccessResponse<IHistoryOption>(EmptyHistoryOption())
            } else {
                // The renderer arrives as text, so it is parsed again to make the paths below
                // relative to buttonRenderer; invalid text throws JSONException.
                val updateButtonObject = JSONObject(updateButtonAction)
                val icon = JsonPathUtils.getString("icon.iconType", updateButtonObject)
                val trackingParams = JsonPathUtils.getString(
                    "navigationEndpoint.confirmDialogEndpoint.content.confirmDialogRenderer.confirmEndpoint.clickTrackingParams",
                    updateButtonObject)
                // These are the two values the request builder reads from an option, so a
                // ConfirmHistoryOption holds what a follow-up feedback request needs.
                val feedbackToken = JsonPathUtils.getString(
                    "navigationEndpoint.confirmDialogEndpoint.content.confirmDialogRenderer.confirmEndpoint" +
                            ".feedbackEndpoint.feedbackToken",
                    updateButtonObject)
                SuccessResponse<IHistoryOption>(
                    ConfirmHistoryOption(icon, trackingParams, feedbackToken)
                )
            }
        }
    }

    override fun parseMoreResponse(requestParam: IRequestHandleHistoryParam,
                            response: String): IBaseResponse<IHistoryOption> {
        // Any more-request gets this fixed error code with an empty body.
        return errorResponse(-520100, "no more", "")
    }

    override fun errorResponse(code: Int, msg: String,
                            response: String): IBaseResponse<IHistoryOption> {
        return ErrorResponse<IHistoryOption>(code, msg, null, response)
    }

    /**
     * EmptyHistoryOption and EmptyActionsHistoryOption hold the same blank fields; only their
     * class tells a missing button from missing actions.
     */
    private class EmptyHistoryOption : IHistoryOption {
        override var type: String = ""

        override var trackingParams: String = ""

        override var feedbackToken: String = ""
    }

    private class EmptyActionsHistoryOption : IHistoryOption {
        override var type: String = ""

        override var trackingParams: String = ""

        override var feedbackToken: String = ""
    }

    private class ConfirmHistoryOption(type: String,
                                       trackingParams: String,
                                       feedbackToken: String) : IHistoryOption {
        override var type: String = type

        override var trackingParams: String = trackingParams

        override var feedbackToken: String = feedbackToken
    }
}
