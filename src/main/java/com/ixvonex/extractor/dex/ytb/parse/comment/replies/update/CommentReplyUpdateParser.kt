/*
 * Sends an edit of a comment or a reply and parses the edited item. Both the request and the parse
 * branch on isComment. For a comment they use the updateCommentParams field and the
 * updateCommentAction path, and for a reply the updateReplyParams field and the
 * updateCommentReplyAction path. The parse returns a new comment item only when
 * actionResult.status equals STATUS_SUCCEEDED. Error codes are -310000 for comments and -320000
 * for replies, with a matching -x100 code from parseMoreResponse.
 */
package com.ixvonex.extractor.dex.ytb.parse.comment.replies.update

import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.ICommentItem
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentReplyUpdateParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.CommentItem
import org.json.JSONObject

class CommentReplyUpdateParser :
    BaseParser<IRequestNotifyCommentReplyUpdateParam, ICommentItem>() {
    /**
     * The url, tracking params and update params all come from the item being edited. The new text
     * goes in the commentText field.
     */
    override val requestBuilder = ApiRequestBuilder<IRequestNotifyCommentReplyUpdateParam> {
        url = it.commentItem.updateUrl
        clickTracking(it.commentItem.updateTrackingParams)
        field("commentText", it.commentText)
        field(if (it.isComment) "updateCommentParams" else "updateReplyParams", it.commentItem.updateParams)
    }


    override fun errorResponse(
        code: Int,
        msg: String,
        response: String
    ): IBaseResponse<ICommentItem> = ErrorResponse(
        code,
        msg,
        CommentItem(),
        response
    )

    override fun parseResponse(
        requestParam: IRequestNotifyCommentReplyUpdateParam,
        response: String
    ): IBaseResponse<ICommentItem> {
        val responseJson = JSONObject(response)

        // The code depends only on isComment, so every error from one edit carries the same code.
        val code = if (requestParam.isComment) {
            -310000
        } else {
            -320000
        }

        // Both branches either assign resultJson or return early, so the val is always set before
        // it is read below.
        val resultJson: JSONObject
        if (requestParam.isComment) {
            val contentJson = JsonPathUtils.getValue(
                "actions.updateCommentAction",
                responseJson
            )
            if (TextUtils.isEmpty(contentJson)) {
                return errorResponse(code, "updateCommentAction is empty", responseJson.toString())
            }
            resultJson = JSONObject(contentJson)
        } else {
            val contentJson = JsonPathUtils.getValue(
                "actions.updateCommentReplyAction",
                responseJson
            )
            if (TextUtils.isEmpty(contentJson)) {
                return errorResponse(
                    code,
                    "updateCommentReplyAction is empty",
                    responseJson.toString()
                )
            }
            resultJson = JSONObject(contentJson)
        }

        val status = JsonPathUtils.getValue("actionResult.status", resultJson)
        // Any status other than STATUS_SUCCEEDED, an empty one included, becomes an error whose
        // message is that status text.
        return if (status != "STATUS_SUCCEEDED") {
            errorResponse(code, status, responseJson.toString())
        } else {
            val contentJson = JsonPathUtils.getValue(
                "contents.commentRenderer", resultJson
            )
            // The renderer comes from this action's contents, so the returned item reflects the
            // edited text as the response reports it.
            SuccessResponse(ItemParser.parseCommentItem(contentJson, requestParam.videoUrl))
        }
    }

    /**
     * An edit has no further pages, so this always returns an error with an empty response string.
     */
    override fun parseMoreResponse(
        requestParam: IRequestNotifyCommentReplyUpdateParam,
        response: String
    ): IBaseResponse<ICommentItem> {
        val code = if (requestParam.isComment) {
            -310100
        } else {
            -320100
        }
        return errorResponse(code, "no more", "")
    }
}
