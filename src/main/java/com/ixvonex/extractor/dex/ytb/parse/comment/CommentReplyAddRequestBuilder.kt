/*
 * Builds the API request that posts comment text, either as a reply or as a new top-level comment.
 * The text field is always sent. Whether commentItem is null decides which URL, tracking params
 * and create params are used, all read from objects that a comment-list parse filled.
 */
package com.ixvonex.extractor.dex.ytb.parse.comment

import com.ixvonex.extractor.base.ytb.model.ICommentItem
import com.ixvonex.extractor.base.ytb.model.IComments
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder

/**
 * Posts a new comment or reply. With a comment item it replies to that comment through the item's
 * reply endpoint (`createReplyParams`); without one it adds a top-level comment through the comment
 * list's create endpoint (`createCommentParams`). [reply] picks the parts out of the job's param.
 */
class CommentReplyAddRequestBuilder<T : IRequestParam>(reply: (T) -> Reply) : ApiRequestBuilder<T>({ p ->
    val parts = reply(p)
    val item = parts.commentItem
    field("commentText", parts.text)
    if (item != null) {
        url = item.replyUrl
        clickTracking(item.replyTrackingParams)
        field("createReplyParams", item.replyReplyParams)
    } else {
        val comments = parts.comments
        // With no comment list either, the URL is empty and null is passed to clickTracking and
        // field.
        url = comments?.replyUrl ?: ""
        clickTracking(comments?.replyTrackingParams)
        field("createCommentParams", comments?.replyParams)
    }
}) {
    /** The comment replied to (null for a top-level comment), the list it belongs to and the text. */
    class Reply(val commentItem: ICommentItem?, val comments: IComments?, val text: String)
}
