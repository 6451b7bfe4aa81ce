package com.ixvonex.extractor.dex.ytb.parse.comment.like

import org.json.JSONArray
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentLikeParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import org.json.JSONObject

/**
 * Parses the response of a comment like request.
 */
class CommentLikeParser : BaseParser<IRequestCommentLikeParam, Boolean>() {
    override val requestBuilder = ApiRequestBuilder<IRequestCommentLikeParam> {
        val action = it.commentItem.likeAction
        url = action?.apiUrl ?: ""
        clickTracking(action?.clickTrackingParams)
        field("actions", JSONArray().put(action?.action ?: ""))
    }


    /**
     * An empty response is reported as error -510100 with false as its payload.
     */
    override fun parseMoreResponse(requestParam: IRequestCommentLikeParam, response: String) =
        errorResponse(-510100, "no more", "")

    override fun errorResponse(
        errorCode: Int,
        errorMessage: String,
        response: String
    ) = ErrorResponse(errorCode, errorMessage, false, response)

    override fun parseResponse(requestParam: IRequestCommentLikeParam, response: String): IBaseResponse<Boolean> {
        val jsonObject = JSONObject(response)
        val actionResults = jsonObject.optJSONArray("actionResults")

        var status = ""
        if (actionResults != null) {
            // 取第一个非空的 status
            for (i in 0 until actionResults.length()) {
                val actionResult = actionResults.getJSONObject(i)
                status = actionResult.optString("status")
                if (!TextUtils.isEmpty(status)) {
                    break
                }
            }
        }

        // Only an exact "STATUS_SUCCEEDED" counts as liked. A missing or empty array, or one whose
        // entries all lack a status, leaves status "" and still returns a success response
        // carrying false.
        return SuccessResponse("STATUS_SUCCEEDED" == status)
    }

}
