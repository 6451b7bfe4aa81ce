/*
 * Sends a delete request for a comment reply and reports whether the server confirmed the removal.
 * The request is built entirely from delete data stored on the comment item, which
 * CommentReplyAddParser fills. parseResponse takes the first removeCommentAction status it finds
 * and returns true only for STATUS_SUCCEEDED.
 */
package com.ixvonex.extractor.dex.ytb.parse.comment.reply.delete

import org.json.JSONArray
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils

import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentReplyDeleteParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser

import org.json.JSONObject

class CommentReplyDeleteParser :
    BaseParser<IRequestNotifyCommentReplyDeleteParam, Boolean>() {
    override val requestBuilder = ApiRequestBuilder<IRequestNotifyCommentReplyDeleteParam> {
        url = it.commentItem.deleteUrl
        clickTracking(it.commentItem.deleteTrackingParams)
        // The single delete action param is wrapped in a one-element JSON array under the actions
        // field.
        field("actions", JSONArray().put(it.commentItem.deleteParams))
    }

    override fun parseResponse(
        requestParam: IRequestNotifyCommentReplyDeleteParam,
        response: String
    ): IBaseResponse<Boolean> {
        val actions =
            JSONObject(response).optJSONArray("actions")
        var status = ""
        // If the actions array is missing or contains no status, status stays empty, and the
        // result is a success holding false rather than an error.
        actions?.let {
            for (i in 0 until it.length()) {
                val statusTemp =
                    JsonPathUtils.getValue("removeCommentAction.actionResult.status", it.getJSONObject(i))
                if (!TextUtils.isEmpty(statusTemp)) {
                    status = statusTemp
                    break
                }
            }
        }
        return SuccessResponse("STATUS_SUCCEEDED" == status)
    }

    override fun parseMoreResponse(
        requestParam: IRequestNotifyCommentReplyDeleteParam,
        response: String
    ): IBaseResponse<Boolean> {
        return errorResponse(
            -360100,
            "no more",
            ""
        )
    }

    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<Boolean> {
        // An error result carries false as its payload.
        return ErrorResponse(code, msg, false, response)
    }
}
