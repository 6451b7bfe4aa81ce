/*
 * Parses the server's answer to a request that adds a comment reply and turns it into one comment
 * item or an error response. parseResponse checks actionResult.status, walks the actions array,
 * and takes the first create-reply or create-comment action that carries a comment renderer. From
 * that renderer it reads the author, content, time, like state and count, the like and dislike
 * actions, and the reply, edit and delete endpoints, and returns them in a SuccessResponse. If a
 * "actions" value is missing or no action matches, the result is a success holding an empty
 * CommentItem, while a failed status gives error -430000.
 */
package com.ixvonex.extractor.dex.ytb.parse.comment.reply.add

import com.ixvonex.extractor.dex.ytb.parse.comment.CommentReplyAddRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.ICommentItem
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentReplyAddParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.BooleanUtils
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.CommentItem
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses the response of a comment reply add request.
 */
class CommentReplyAddParser : BaseParser<IRequestCommentReplyAddParam, ICommentItem>() {
    /**
     * The builder gets a lambda that maps each request param to a Reply holding the parent comment
     * item, the comment list and the reply text, so the request side and this parser share one
     * param type.
     */
    override val requestBuilder = CommentReplyAddRequestBuilder<IRequestCommentReplyAddParam> { CommentReplyAddRequestBuilder.Reply(it.commentItem, it.comments, it.commentText) }


    /**
     * A "more" request is answered with error -430100.
     */
    override fun parseMoreResponse(requestParam: IRequestCommentReplyAddParam, response: String) =
        errorResponse(-430100, "no more", "")

    /**
     * Every error carries a fresh, empty CommentItem as its payload, so callers always get an item
     * back even on failure, alongside the code, message and raw response text.
     */
    override fun errorResponse(
        errorCode: Int,
        errorMessage: String,
        response: String
    ) = ErrorResponse(errorCode, errorMessage, CommentItem() as ICommentItem, response)

    /**
     * Returns on the first action that yields a comment renderer. Later actions are never read,
     * and the single commentItem below is the one filled and returned.
     */
    override fun parseResponse(requestParam: IRequestCommentReplyAddParam, response: String): IBaseResponse<ICommentItem> {
        // Created once, before the loop, because ItemParser.parseContentRuns is handed this same
        // object and it is the object returned on success.
        val commentItem = CommentItem()
        val rootJson = JSONObject(response)
        val status =
            JsonPathUtils.getValue("actionResult.status", rootJson)
        // Any status other than the exact string STATUS_SUCCEEDED is an error, including a missing
        // status. The status text itself becomes the error message.
        if ("STATUS_SUCCEEDED" != status) {
            // The response is re-serialized from the parsed object, so its formatting can differ
            // from the raw input string.
            return errorResponse(-430000, status, rootJson.toString())
        }
        val actions = JsonPathUtils.getValue("actions", rootJson)
        if (TextUtils.isEmpty(actions)) {
            // A succeeded status with no actions is still a success, but the item has none of its
            // fields filled.
            return SuccessResponse(CommentItem())
        }
        val actionsJsonArray = JSONArray(actions)
        if (actionsJsonArray.length() < 0) {
            return SuccessResponse(CommentItem())
        }
        for (i in 0..actionsJsonArray.length() - 1) {
            val actionJsonObject = actionsJsonArray.optJSONObject(i)
            // Both a reply creation and a top-level comment creation are accepted. The reply path
            // is tried first, and the thread path below is used only when the reply path gives
            // nothing.
            if (actionJsonObject.has("createCommentReplyAction") ||
                actionJsonObject.has("createCommentAction")) {
                var commentRenderer = JsonPathUtils.getValue(
                    "createCommentReplyAction.contents.commentRenderer",
                    actionJsonObject)

                // 自己评论了！
                if (TextUtils.isEmpty(commentRenderer)) {
                    // A top-level comment sits one level deeper, under
                    // commentThreadRenderer.comment, so it needs its own path to reach the same
                    // commentRenderer shape.
                    commentRenderer = JsonPathUtils.getValue(
                        "createCommentAction.contents.commentThreadRenderer.comment.commentRenderer",
                        actionJsonObject)
                }

                // An action of the right kind but without a renderer is skipped, and the loop
                // moves on to the next action.
                if (!TextUtils.isEmpty(commentRenderer)) {

                    val rendererJsonObject = JSONObject(commentRenderer)
                    // 用户信息
                    val channelName = JsonPathUtils.getValue(
                        "authorText.simpleText",
                        rendererJsonObject
                    )
                    val channelImage = JsonPathUtils.getValue(
                        "authorThumbnail.thumbnails.url",
                        rendererJsonObject
                    )
                    val channelId = JsonPathUtils.getValue(
                        "authorEndpoint.browseEndpoint.browseId",
                        rendererJsonObject
                    )
                    val channelUrlPath = JsonPathUtils.getValue(
                        "authorEndpoint.commandMetadata.webCommandMetadata.url",
                        rendererJsonObject
                    )
                    //评论内容
                    val contentRuns =
                        JsonPathUtils.getValue("contentText.runs", rendererJsonObject)
                    // The runs are parsed straight onto commentItem. This happens before the
                    // action buttons are checked, so the item is already changed even if no
                    // buttons follow.
                    ItemParser.parseContentRuns(contentRuns, commentItem)

                    // 发布时间
                    val publishAt =
                        JsonPathUtils.getValue("publishedTimeText.runs.text", rendererJsonObject)
                    // 是否点过赞
                    val liked = JsonPathUtils.getValue("isLiked", rendererJsonObject)
                    // 评论点赞数
                    val likeCount = JsonPathUtils.getValue("likeCount", rendererJsonObject)
                    val commentId = JsonPathUtils.getValue("commentId", rendererJsonObject)
                    // The whole item is filled and returned only inside this branch. A renderer
                    // with no action buttons falls through, and the result is then an empty item
                    // from the last line.
                    val actionButtonsJson = JsonPathUtils.getValue(
                        "actionButtons.commentActionButtonsRenderer",
                        rendererJsonObject
                    )
                    if (!TextUtils.isEmpty(actionButtonsJson)) {
                        val actionButtonsJsonObject = JSONObject(actionButtonsJson)
                        // Like Action
                        val likeCommentAction =
                            ItemParser.parseCommentAction(
                                actionButtonsJsonObject.optJSONObject("likeButton")
                            )
                        //  DisLike Action
                        val disLikeCommentAction =
                            ItemParser.parseCommentAction(
                                actionButtonsJsonObject.optJSONObject("dislikeButton")
                            )

                        // The reply endpoint is tried in two dialog layouts: with
                        // commentReplyDialogRenderer directly under the dialog endpoint, or
                        // wrapped in a "dialog" object.
                        var replyEndpoint = JsonPathUtils.getValue(
                            "replyButton.buttonRenderer.navigationEndpoint.createCommentReplyDialogEndpoint.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint",
                            actionButtonsJsonObject
                        )
                        if (TextUtils.isEmpty(replyEndpoint)) {
                            replyEndpoint = JsonPathUtils.getValue(
                                "replyButton.buttonRenderer.navigationEndpoint.createCommentReplyDialogEndpoint.dialog.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint",
                                actionButtonsJsonObject
                            )
                        }
                        // These start empty, so a comment with no reply endpoint stores empty
                        // strings rather than nulls.
                        var replyUrl = ""
                        var replyActionReplyParams = ""
                        var replyActionTrackingParams = ""
                        if (!TextUtils.isEmpty(replyEndpoint)) {
                            val replyActionJsonObject = JSONObject(replyEndpoint)
                            replyUrl =
                                JsonPathUtils.getValue(
                                    "commandMetadata.webCommandMetadata.apiUrl",
                                    replyActionJsonObject
                                )
                            replyActionTrackingParams =
                                JsonPathUtils.getValue("clickTrackingParams", replyActionJsonObject)
                            replyActionReplyParams =
                                JsonPathUtils.getValue("createCommentReplyEndpoint.createReplyParams", replyActionJsonObject)
                        }


                        // The menu items are looked up in the renderer's JSON text,
                        // commentRenderer, and not in rendererJsonObject.
                        val actionMenuItems = JsonPathUtils.getValue("actionMenu.menuRenderer.items", commentRenderer)
                        var updateUrl = ""
                        var updateParams = ""
                        var updateCommentTrackingParams = ""

                        var deleteUrl = ""
                        var deleteParams = ""
                        var deleteCommentTrackingParams = ""

                        if (!TextUtils.isEmpty(actionMenuItems)) {
                            val actionMenuItemsJsonArray = JSONArray(actionMenuItems)
                            // The menu items are told apart by icon type. If two items share a
                            // type, the later one overwrites the values of the earlier one.
                            for (i in 0..actionMenuItemsJsonArray.length() - 1) {
                                // getJSONObject throws when an entry is not an object, so a
                                // malformed item aborts the parse instead of being skipped.
                                val item = actionMenuItemsJsonArray.getJSONObject(i)
                                val type = JsonPathUtils.getValue(
                                    "menuNavigationItemRenderer.icon.iconType", item
                                )
                                if ("EDIT" == type) {
                                    var updateCommentJsonString = JsonPathUtils.getValue(
                                        "menuNavigationItemRenderer.navigationEndpoint.updateCommentReplyDialogEndpoint.dialog.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint",
                                        item
                                    )
                                    // The reply-edit dialog is read first and the comment-edit
                                    // dialog second. The params are read under the endpoint of
                                    // whichever dialog supplied it.
                                    if (TextUtils.isEmpty(updateCommentJsonString)) {
                                        updateCommentJsonString = JsonPathUtils.getValue(
                                            "menuNavigationItemRenderer.navigationEndpoint.updateCommentDialogEndpoint.dialog.commentDialogRenderer.submitButton.buttonRenderer.serviceEndpoint",
                                            item
                                        )
                                    }
                                    if (!TextUtils.isEmpty(updateCommentJsonString)) {
                                        val updateCommentJson = JSONObject(updateCommentJsonString)
                                        updateUrl =
                                            JsonPathUtils.getValue(
                                                "commandMetadata.webCommandMetadata.apiUrl",
                                                updateCommentJson
                                            )
                                        // The reply-update key is tried first. The comment-update
                                        // key is used only when the first gives an empty string,
                                        // so either dialog kind fills updateParams.
                                        updateParams =
                                            JsonPathUtils.getValue(
                                                "updateCommentReplyEndpoint.updateReplyParams",
                                                updateCommentJson
                                            ).ifEmpty { JsonPathUtils.getValue("updateCommentEndpoint.updateCommentParams", updateCommentJson) }
                                        // optString returns an empty string when the key is
                                        // absent, so a missing tracking value leaves the field
                                        // empty.
                                        updateCommentTrackingParams =
                                            updateCommentJson.optString("clickTrackingParams")
                                    }
                                } else if ("DELETE" == type) {
                                    // Delete has only one path, the confirm dialog's confirm
                                    // button. Its performCommentActionEndpoint.action string
                                    // becomes deleteParams.
                                    val deleteCommentJsonString = JsonPathUtils.getValue(
                                        "menuNavigationItemRenderer.navigationEndpoint.confirmDialogEndpoint.content.confirmDialogRenderer.confirmButton.buttonRenderer.serviceEndpoint",
                                        item
                                    )
                                    if (!TextUtils.isEmpty(deleteCommentJsonString)) {
                                        val deleteCommentJson = JSONObject(deleteCommentJsonString)
                                        deleteUrl =
                                            JsonPathUtils.getValue(
                                                "commandMetadata.webCommandMetadata.apiUrl",
                                                deleteCommentJson
                                            )
                                        deleteParams = JsonPathUtils.getValue(
                                            "performCommentActionEndpoint.action",
                                            deleteCommentJson
                                        )
                                        deleteCommentTrackingParams =
                                            deleteCommentJson.optString("clickTrackingParams")
                                    }
                                }
                            }
                        }

                        // Ownership is inferred only from the edit menu. A comment counts as the
                        // user's own when the EDIT item supplied a non-empty update URL, whatever
                        // the delete values are.
                        val isMyComment = !TextUtils.isEmpty(updateUrl)

                        //数据封装
                        // 视频信息
                        commentItem.videoUrl = requestParam.videoUrl
                        // 频道信息
                        commentItem.channelId = channelId
                        // channelUrlPath is the author endpoint's url path, appended to the site
                        // root. When it is empty, the url is just the root.
                        commentItem.channelUrl = "https://www.youtube.com" + channelUrlPath
                        commentItem.channelImage = channelImage
                        commentItem.channelName = channelName
                        // 评论信息
                        commentItem.publishAt = publishAt
                        // The raw isLiked text is parsed with false given as the default.
                        commentItem.liked = BooleanUtils.parseBoolean(liked, false)
                        commentItem.likeCount = likeCount
                        // The reply count is set empty here, not read from the renderer.
                        commentItem.replyCount = ""
                        // 评论Action
                        commentItem.likeAction = likeCommentAction
                        commentItem.dislikeAction = disLikeCommentAction
                        // These three come from the reply endpoint above and stay empty when no
                        // reply endpoint was found in either layout.
                        commentItem.replyUrl = replyUrl
                        commentItem.replyTrackingParams = replyActionTrackingParams
                        commentItem.replyReplyParams = replyActionReplyParams
                        // 更新评论信息
                        commentItem.myComment = isMyComment
                        commentItem.updateUrl = updateUrl
                        commentItem.updateParams = updateParams
                        commentItem.updateTrackingParams = updateCommentTrackingParams
                        //删除评论信息
                        commentItem.deleteUrl = deleteUrl
                        commentItem.deleteParams = deleteParams
                        commentItem.deleteTrackingParams = deleteCommentTrackingParams
                        // id
                        commentItem.id = commentId
                        commentItem.url = ""
                        commentItem.image = ""
                        // The content type is "comment" whether the action was a reply creation or
                        // a top-level comment creation, and url and image are left empty.
                        commentItem.contentType = "comment"
                        return SuccessResponse(commentItem)
                    }
                }
            }

        }
        // This is reached when no action yields both a renderer and action buttons. It is a
        // success with an empty item, not an error.
        return SuccessResponse(CommentItem())
    }

}
