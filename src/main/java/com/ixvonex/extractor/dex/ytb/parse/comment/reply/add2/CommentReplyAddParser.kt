/*
 * Turns the JSON response of a request that adds a comment reply or a top-level comment into a
 * filled CommentItem, or into an error response when the action did not succeed. The
 * requestBuilder builds the request from the parameter's comment item, comment list and text.
 * parseResponse checks actionResult.status, then scans the actions array for the first create
 * action that has both a comment renderer and action buttons. From that renderer it copies author,
 * text, like, reply, edit and delete data into a new CommentItem. Paging is not supported, and
 * errorResponse pairs each error with an empty CommentItem.
 */
package com.ixvonex.extractor.dex.ytb.parse.comment.reply.add2

import com.ixvonex.extractor.dex.ytb.parse.comment.CommentReplyAddRequestBuilder
import android.text.TextUtils

import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.ICommentAction
import com.ixvonex.extractor.base.ytb.model.ICommentItem
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentReplyAddParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.BooleanUtils
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.CommentItem

import org.json.JSONArray
import org.json.JSONObject

class CommentReplyAddParser : BaseParser<IRequestNotifyCommentReplyAddParam, ICommentItem>() {
    /**
     * The lambda maps the request parameter onto a Reply value built from the parent comment item,
     * the comment list and the entered text.
     */
    override val requestBuilder = CommentReplyAddRequestBuilder<IRequestNotifyCommentReplyAddParam> { CommentReplyAddRequestBuilder.Reply(it.commentItem, it.comments, it.commentText) }

    override fun parseResponse(
        requestParam: IRequestNotifyCommentReplyAddParam,
        response: String
    ): IBaseResponse<ICommentItem> {
        // A response that is not valid JSON makes the JSONObject constructor throw JSONException,
        // which this method does not catch.
        val outJsonObj = JSONObject(response)
        // JsonPathUtils resolves the dotted path to a string, and only this one status field
        // decides whether the create action succeeded.
        val status = JsonPathUtils.getValue("actionResult.status", outJsonObj)

        // Any status other than STATUS_SUCCEEDED, including an empty one, ends parsing with code
        // -350000, the status as the message and the full response text attached.
        if ("STATUS_SUCCEEDED" != status) {
            return errorResponse(
                -350000,
                status,
                outJsonObj.toString()
            )
        }
        // A succeeded result with no actions still counts as success but carries an empty
        // CommentItem, so callers must not assume the returned item is populated.
        val actions =
            JsonPathUtils.getValue("actions", outJsonObj)
        if (TextUtils.isEmpty(actions)) {
            return SuccessResponse(CommentItem())
        }

        // actions holds the array as JSON text, so it is parsed again here.
        val actionsArray = JSONArray(actions)
        if (actionsArray.length() < 0)
            return SuccessResponse(CommentItem())

        // Actions are scanned in order, and the method returns on the first one that yields a
        // renderer with action buttons; any later actions are not read.
        for (j in 0..(actionsArray.length() - 1)) {
            val actionItem = actionsArray.optJSONObject(j)

            // Reply creation and top-level comment creation are both accepted. Their renderers sit
            // at different depths, so the reply path is tried first and the thread path second.
            if (actionItem.has("createCommentReplyAction") || actionItem.has("createCommentAction")) {
                var commentItemStr =
                    JsonPathUtils.getValue("createCommentReplyAction.contents.commentRenderer", actionItem)
                if (TextUtils.isEmpty(commentItemStr))
                    commentItemStr =
                        JsonPathUtils.getValue("createCommentAction.contents.commentThreadRenderer.comment.commentRenderer", actionItem)
                // When neither path yields a renderer, this action is skipped and the loop moves
                // on to the next one.
                if (!TextUtils.isEmpty(commentItemStr)) {
                    val commentItemObj =
                        JSONObject(commentItemStr)

                    val commentItem =
                        CommentItem()

                    val channelName =
                        JsonPathUtils.getValue("authorText.simpleText", commentItemObj)

                    val channelImage =
                        JsonPathUtils.getValue("authorThumbnail.thumbnails.url", commentItemObj)

                    val channelId =
                        JsonPathUtils.getValue("authorEndpoint.browseEndpoint.browseId", commentItemObj)

                    // This is a relative channel path, joined to the site's base address further
                    // down.
                    val channelUrlPath =
                        JsonPathUtils.getValue("authorEndpoint.commandMetadata.webCommandMetadata.url", commentItemObj)

                    // commentItem is passed so ItemParser can fill it from the text runs; the
                    // comment text is not among the assignments further down.
                    ItemParser.parseContentRuns(
                        JsonPathUtils.getValue("contentText.runs", commentItemObj),
                        commentItem
                    )

                    val publishedTime =
                        JsonPathUtils.getValue("publishedTimeText.runs.text", commentItemObj)

                    val liked =
                        JsonPathUtils.getValue("isLiked", commentItemObj)

                    val likeCount =
                        JsonPathUtils.getValue("likeCount", commentItemObj)

                    val id =
                        JsonPathUtils.getValue("commentId", commentItemObj)

                    val actionButtonsStr =
                        JsonPathUtils.getValue("actionButtons.commentActionButtonsRenderer", commentItemObj)

                    // These defaults stay in place when the matching button or menu entry is
                    // absent: empty strings for text values and null for the actions.
                    var replyTrackingParams = ""
                    var likeAction: ICommentAction? = null
                    var dislikeAction: ICommentAction? = null
                    var replyUrl = ""
                    var replyReplyParams = ""

                    // The comment is only returned when its action buttons are present
                    if (!TextUtils.isEmpty(actionButtonsStr)) {
                        val actionButtons =
                            JSONObject(actionButtonsStr)
                        likeAction =
                            ItemParser.parseCommentAction(
                                actionButtons.optJSONObject(
                                    "likeButton"
                                )
                            )
                        dislikeAction =
                            ItemParser.parseCommentAction(
                                actionButtons.optJSONObject(
                                    "dislikeButton"
                                )
                            )
                        // The reply service endpoint appears in two layouts, directly under
                        // createCommentReplyDialogEndpoint or under its dialog wrapper, so the
                        // second path is the fallback when the first is empty.
                        var replyButton = JsonPathUtils.getValue(
                            "replyButton.buttonRenderer.navigationEndpoint.createCommentReplyDialogEndpoint.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint",
                            actionButtons
                        )

                        if (TextUtils.isEmpty(replyButton))
                            replyButton =
                                JsonPathUtils.getValue("replyButton.buttonRenderer.navigationEndpoint.createCommentReplyDialogEndpoint.dialog.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint", actionButtons)
                        // The reply service endpoint supplies the API URL, click tracking value
                        // and reply params that a later reply to this comment would need.
                        if (!TextUtils.isEmpty(replyButton)) {
                            val replyObj =
                                JSONObject(replyButton)
                            replyUrl =
                                JsonPathUtils.getValue("commandMetadata.webCommandMetadata.apiUrl", replyObj)
                            replyTrackingParams =
                                JsonPathUtils.getValue("clickTrackingParams", replyObj)
                            replyReplyParams =
                                JsonPathUtils.getValue("createCommentReplyEndpoint.createReplyParams", replyObj)
                        }

                        // Unlike the other lookups, this one reads from the raw renderer string
                        // through getValueFromJsonString instead of the parsed commentItemObj.
                        val menuItemsStr =
                            JsonPathUtils.getValueFromJsonString("actionMenu.menuRenderer.items", commentItemStr)

                        var deleteUrl = ""
                        var deleteParams = ""
                        var deleteTrackingParams = ""
                        var editUrl = ""
                        var editTrackingParams = ""
                        var editParams = ""

                        if (!TextUtils.isEmpty(menuItemsStr)) {
                            val menuItems =
                                JSONArray(menuItemsStr)
                            // Menu entries are told apart by icon type, and types other than EDIT
                            // and DELETE are ignored. If a type repeats, a later entry that has an
                            // endpoint overwrites the values taken from an earlier one.
                            for (i in 0..(menuItems.length() - 1)) {
                                // getJSONObject throws JSONException when an entry is not an
                                // object, which aborts the whole parse.
                                val itemObj = menuItems.getJSONObject(i)
                                val type =
                                    JsonPathUtils.getValue("menuNavigationItemRenderer.icon.iconType", itemObj)
                                when (type) {
                                    "EDIT" -> {
                                        // Edits of replies and edits of top-level comments use
                                        // different dialog endpoints, so the reply form is tried
                                        // first and the comment form second.
                                        var editReplyButton = JsonPathUtils.getValue("menuNavigationItemRenderer.navigationEndpoint.updateCommentReplyDialogEndpoint.dialog.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint", itemObj)

                                        if (TextUtils.isEmpty(editReplyButton))
                                            editReplyButton =
                                                JsonPathUtils.getValue("menuNavigationItemRenderer.navigationEndpoint.updateCommentDialogEndpoint.dialog.commentDialogRenderer.submitButton.buttonRenderer.serviceEndpoint", itemObj)

                                        if (!TextUtils.isEmpty(editReplyButton)) {
                                            val editReplyButtonObj =
                                                JSONObject(editReplyButton)
                                            editUrl =
                                                JsonPathUtils.getValue("commandMetadata.webCommandMetadata.apiUrl", editReplyButtonObj)
                                            // Params follow the same order: the reply-specific key
                                            // first, then the comment key when that is empty.
                                            editParams =
                                                JsonPathUtils.getValue("updateCommentReplyEndpoint.updateReplyParams", editReplyButtonObj)
                                                    .ifEmpty { JsonPathUtils.getValue("updateCommentEndpoint.updateCommentParams", editReplyButtonObj) }
                                            editTrackingParams =
                                                editReplyButtonObj.optString("clickTrackingParams")
                                        }
                                    }
                                    "DELETE" -> {
                                        // Delete goes through a confirm dialog. Its confirm
                                        // button's endpoint supplies the URL, action and tracking
                                        // values, which CommentReplyDeleteParser later reads back
                                        // from the comment item to build its request.
                                        val deleteButton =
                                            JsonPathUtils.getValue("menuNavigationItemRenderer.navigationEndpoint.confirmDialogEndpoint.content.confirmDialogRenderer.confirmButton.buttonRenderer.serviceEndpoint", itemObj)
                                        if (!TextUtils.isEmpty(deleteButton)) {
                                            val deleteButtonObj =
                                                JSONObject(deleteButton)
                                            deleteUrl =
                                                JsonPathUtils.getValue("commandMetadata.webCommandMetadata.apiUrl", deleteButtonObj)
                                            deleteParams =
                                                JsonPathUtils.getValue("performCommentActionEndpoint.action", deleteButtonObj)
                                            deleteTrackingParams =
                                                deleteButtonObj.optString("clickTrackingParams")
                                        }
                                    }
                                }
                            }
                        }

                        // Ownership is inferred from the edit endpoint: the comment is marked as
                        // the user's own only when an EDIT entry produced an API URL.
                        val myComment =
                            !TextUtils.isEmpty(editUrl)

                        commentItem.videoUrl = requestParam.videoUrl
                        commentItem.channelId = channelId
                        // The base address is prepended even when channelUrlPath is empty, which
                        // leaves just the bare host in that case.
                        commentItem.channelUrl = "https://www.youtube.com" + channelUrlPath
                        commentItem.channelImage = channelImage
                        commentItem.channelName = channelName
                        commentItem.publishAt = publishedTime
                        // isLiked arrives as a string, and BooleanUtils converts it with false as
                        // the fallback.
                        commentItem.liked = BooleanUtils.parseBoolean(liked, false)
                        commentItem.likeCount = likeCount
                        // Reply count, url and image are set to empty strings rather than being
                        // read from the renderer.
                        commentItem.replyCount = ""
                        commentItem.likeAction = likeAction
                        commentItem.dislikeAction = dislikeAction
                        commentItem.replyUrl = replyUrl
                        commentItem.replyTrackingParams = replyTrackingParams
                        commentItem.replyReplyParams = replyReplyParams
                        commentItem.myComment = myComment
                        commentItem.updateUrl = editUrl
                        commentItem.updateParams = editParams
                        commentItem.updateTrackingParams = editTrackingParams
                        commentItem.deleteUrl = deleteUrl
                        commentItem.deleteParams = deleteParams
                        commentItem.deleteTrackingParams = deleteTrackingParams
                        commentItem.id = id
                        commentItem.url = ""
                        commentItem.image = ""
                        commentItem.contentType = "comment"

                        return SuccessResponse(commentItem)
                    }
                }
            }
        }
        // This line is reached when no action produced a renderer with action buttons. As in the
        // empty-actions case, the result is a success holding an empty CommentItem.
        return SuccessResponse(CommentItem())
    }

    override fun parseMoreResponse(
        requestParam: IRequestNotifyCommentReplyAddParam,
        response: String
    ): IBaseResponse<ICommentItem> {
        // This request has no continuation, so every call returns code -350100.
        return errorResponse(
            -350100,
            "no more",
            ""
        )
    }

    override fun errorResponse(
        code: Int,
        msg: String,
        response: String
    ): IBaseResponse<ICommentItem> {
        // Errors carry an empty CommentItem, so the payload of an error response is a non-null
        // item.
        return ErrorResponse(code, msg, CommentItem(), response)
    }
}
