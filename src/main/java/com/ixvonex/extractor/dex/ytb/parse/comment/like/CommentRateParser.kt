/*
 * Sends one comment-action token and reads whether the server applied it. The request builder
 * takes the ICommentAction that action picks for the param. parseResponse scans actionResults for
 * a status. Subclasses supply only the error code and the action picker.
 */
package com.ixvonex.extractor.dex.ytb.parse.comment.like

import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.ICommentAction
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import com.ixvonex.extractor.dex.ytb.parse.rate.RateParser
import org.json.JSONArray
import org.json.JSONObject

/**
 * Likes or dislikes a comment: posts the button's performCommentAction token ([action] picks the
 * like or dislike action of the param's comment) and answers whether the first non-empty
 * `actionResults[].status` is STATUS_SUCCEEDED. Shared by the video and notification like and
 * dislike jobs; they differ only in the param type and in the "no more" error code (see [RateParser]).
 */
open class CommentRateParser<P : IRequestParam>(
    moreCode: Int,
    private val action: (P) -> ICommentAction?
) : RateParser<P>(moreCode) {

    override val requestBuilder = ApiRequestBuilder<P> {
        val commentAction = action(it)
        // A param without an action produces an empty URL and a one-element actions array holding
        // an empty string.
        url = commentAction?.apiUrl ?: ""
        clickTracking(commentAction?.clickTrackingParams)
        field("actions", JSONArray().put(commentAction?.action ?: ""))
    }

    override fun parseResponse(p: P, response: String): IBaseResponse<Boolean> {
        val actionResults = JSONObject(response).optJSONArray("actionResults")
        var status = ""
        if (actionResults != null) {
            // The first non-empty status decides.
            for (i in 0 until actionResults.length()) {
                // status is overwritten on every pass, so an array whose entries have no status
                // ends with status empty. Example: [{}, {status: STATUS_SUCCEEDED}] stops at index
                // 1 and yields true.
                status = actionResults.optJSONObject(i)?.optString("status") ?: ""
                if (!TextUtils.isEmpty(status)) {
                    break
                }
            }
        }
        // Only an exact "STATUS_SUCCEEDED" counts. A missing or empty array, or entries without a
        // status, still give a success response, carrying false.
        return SuccessResponse("STATUS_SUCCEEDED" == status)
    }
}
