/*
 * Fetches one page of replies to a comment and turns it into a Comments model. The request builder
 * reads the continuation token and click tracking params saved in the YoutubeParamsMap singleton
 * under keys built from a fixed prefix plus the comment id. Each parse saves the next page's
 * values under those same keys, so the next request for that comment resumes where this one
 * stopped. The first page and later pages both go through parseReplies and differ only in their
 * error code. Replies come from the commentRenderer entries in the continuation's contents array.
 */
package com.ixvonex.extractor.dex.ytb.parse.comment.replies.list

import com.ixvonex.extractor.dex.ytb.parse.comment.CommentServiceRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.ICommentItem
import com.ixvonex.extractor.base.ytb.model.IComments
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentReplyListParam
import com.ixvonex.extractor.dex.common.response.ApiResponse
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.GsonUtils
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.common.util.PrefStore
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import com.ixvonex.extractor.dex.ytb.parse.bean.account.channel.ChannelInfo
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.Comments
import org.json.JSONArray
import org.json.JSONObject

class CommentRepliesListParser : BaseParser<IRequestNotifyCommentReplyListParam, IComments>() {
    /**
     * A comment id with nothing saved yet sends empty strings for the continuation and tracking
     * params, because each missing map entry falls back to "".
     */
    override val requestBuilder = CommentServiceRequestBuilder<IRequestNotifyCommentReplyListParam>(
        CommentServiceRequestBuilder.ACTION_GET_COMMENT_REPLIES
    ) {
        val params = YoutubeParamsMap.getInstance()
        CommentServiceRequestBuilder.Target(
            params[YoutubeParamsMap.COMMENT_CONTINUATION_KEY + it.commentId] ?: "",
            params[YoutubeParamsMap.COMMENT_CLICK_TRACKING_KEY + it.commentId] ?: "",
            it.videoUrl
        )
    }


    /**
     * Failures still carry an empty Comments object, so callers always receive a model and never a
     * null.
     */
    override fun errorResponse(
        code: Int,
        msg: String,
        response: String
    ): ApiResponse<IComments> = ErrorResponse(
        code,
        msg,
        Comments(),
        response
    )

    /**
     * Both entry points share parseReplies and differ only in their error code: -370000 here and
     * -370100 in parseMoreResponse.
     */
    override fun parseResponse(
        requestParam: IRequestNotifyCommentReplyListParam,
        response: String
    ): IBaseResponse<IComments> =
        parseReplies(-370000, requestParam, response)

    override fun parseMoreResponse(
        requestParam: IRequestNotifyCommentReplyListParam,
        response: String
    ): IBaseResponse<IComments> =
        parseReplies(-370100, requestParam, response)

    /**
     * Returns an ErrorResponse with the given code when the reply continuation or its contents
     * array is missing, and otherwise returns a SuccessResponse.
     */
    private fun parseReplies(
        code: Int,
        requestParam: IRequestNotifyCommentReplyListParam,
        response: String
    ): IBaseResponse<IComments> {
        // The response is a JSON array; the loop keeps the first element whose
        // commentRepliesContinuation path is non-empty. An empty array leaves the string as "" and
        // goes to the error return.
        var repliesContinuation = ""
        val array = JSONArray(response)
        if (array.length() > 0) {
            for (index in 0 until array.length()) {
                val json = array[index]
                repliesContinuation = JsonPathUtils.getValue(
                    "response.continuationContents.commentRepliesContinuation",
                    json
                )
                if (!TextUtils.isEmpty(repliesContinuation)) {
                    break
                }
            }
        }
        if (TextUtils.isEmpty(repliesContinuation)) {
            return errorResponse(code, "itemSectionContinuation is empty", response)
        }

        val repliesContinuationObject = JSONObject(repliesContinuation)
        // The token is saved before the contents check below, so the map is updated even when this
        // call then returns an error.
        storeContinuation(repliesContinuationObject, requestParam.commentId)

        val contentArray =
            repliesContinuationObject.optJSONArray("contents")
                ?: return errorResponse(code, "contentArray is empty", response)
        val commentsModel = Comments()

        // The saved channel JSON only sets hasChannel. An empty preference, or a parse that yields
        // null, leaves it false.
        val channelJson = PrefStore.getString(ChannelInfo.PREF_KEY)
        val channelInfo: ChannelInfo? = if (!TextUtils.isEmpty(channelJson)) {
            GsonUtils.fromJson(channelJson, ChannelInfo::class.java)
        } else null
        commentsModel.hasChannel = channelInfo?.hasChannel ?: false
        // These fields are set to fixed empty values and are not read from the reply response.
        commentsModel.commentCount = "0"
        commentsModel.replyUrl = ""
        commentsModel.replyParams = ""
        commentsModel.replyTrackingParams = ""

        // This reads back the key that storeContinuation just wrote. hasMoreComments is true only
        // if this response carried a non-empty next continuation token.
        commentsModel.hasMoreComments = !TextUtils.isEmpty(
            YoutubeParamsMap.getInstance()
                .get(YoutubeParamsMap.COMMENT_CONTINUATION_KEY + requestParam.commentId)
        )
        commentsModel.commentList = parseCommentList(contentArray, requestParam)
        commentsModel.sortTypeList = ArrayList()

        return SuccessResponse(commentsModel)
    }

    /**
     * Entries without a commentRenderer are skipped, so the list can be shorter than contentArray
     * or empty. getJSONObject throws if an entry is not a JSON object.
     */
    fun parseCommentList(
        contentArray: JSONArray,
        requestParam: IRequestNotifyCommentReplyListParam
    ): List<ICommentItem> {
        val commentItemList: MutableList<ICommentItem> = ArrayList()
        for (index in 0 until contentArray.length()) {
            val commentJson = contentArray.getJSONObject(index)
            val json = JsonPathUtils.getValue(
                "commentRenderer",
                commentJson
            )
            if (!TextUtils.isEmpty(json)) {
                commentItemList.add(ItemParser.parseCommentItem(json, requestParam.videoUrl))
            }
        }
        return commentItemList
    }

    // Caches the next continuation token and its click tracking params per comment id.
    private fun storeContinuation(responseJson: JSONObject, commentId: String) {
        val continuation = JsonPathUtils.getValue(
            "continuations.nextContinuationData.continuation",
            responseJson
        )
        val clickTrackingParams = JsonPathUtils.getValue(
            "continuations.nextContinuationData.clickTrackingParams",
            responseJson
        )
        // Each write replaces what was saved for this comment id, so only the latest page's token
        // is kept. Keying by comment id keeps separate reply threads apart.
        YoutubeParamsMap.getInstance()
            .put(YoutubeParamsMap.COMMENT_CONTINUATION_KEY + commentId, continuation)
        YoutubeParamsMap.getInstance()
            .put(YoutubeParamsMap.COMMENT_CLICK_TRACKING_KEY + commentId, clickTrackingParams)
    }

}
