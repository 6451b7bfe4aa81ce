/*
 * Sends not-interested style feedback through NotInterestedRequest and reduces the reply to a
 * Boolean taken from the first feedback response's isProcessed flag.
 */
package com.ixvonex.extractor.dex.ytb.parse.notinterested

import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.IRequestNotInterestedParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import org.json.JSONObject

class NotInterestedParser : BaseParser<IRequestNotInterestedParam, Boolean>() {
    override val requestBuilder = NotInterestedRequest()

    override fun parseResponse(requestParam: IRequestNotInterestedParam, response: String): IBaseResponse<Boolean> {
        var isProcessed = false
        val root = JSONObject(response)
        val feedbackResponses = root.optJSONArray("feedbackResponses")
        if (feedbackResponses != null) {
            // Only the first entry of feedbackResponses is read, and if the array or that entry is
            // absent the result stays false.
            val feedbackResponse = feedbackResponses.optJSONObject(0)
            if (feedbackResponse != null) {
                // optBoolean yields false when isProcessed is missing or cannot be read as a
                // boolean.
                isProcessed = feedbackResponse.optBoolean("isProcessed")
            }
        }

        // The result is always a success response, so an unprocessed request shows up only as
        // false in its data.
        return SuccessResponse(isProcessed)
    }

    override fun parseMoreResponse(
        requestParam: IRequestNotInterestedParam,
        response: String
    ): IBaseResponse<Boolean> {
        // Feedback has no paging, so asking for more always gives an error with false as its data.
        return errorResponse(-560100, "no more", "")
    }

    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<Boolean> {
        return ErrorResponse(code, msg, false, response)
    }

}
