/*
 * Holds one comment as common item fields plus author data, counts kept as display text, and
 * request data for each action on it. likeAction and dislikeAction stay null unless a parser sets
 * them. The reply, update and delete groups each hold the url and params their request needs.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.comment

import com.ixvonex.extractor.base.ytb.model.ICommentAction
import com.ixvonex.extractor.base.ytb.model.ICommentItem

/**
 * One comment or reply with its author, counts and the endpoints to like, dislike, reply to, edit
 * and delete it. The text is written by ItemParser.parseContentRuns.
 */
class CommentItem : ICommentItem {
    override var id: String = ""
    override var url: String = ""
    override var image: String = ""
    override var title: String = ""
    override var desc: String = ""
    override var contentType: String = ""

    /** The watch url the comment belongs to. */
    override var videoUrl: String = ""

    override var channelId: String = ""
    override var channelUrl: String = ""
    override var channelImage: String = ""
    override var channelName: String = ""

    override var publishAt: String = ""
    /**
     * liked is the current state; likeCount is text and is not adjusted when liked changes here.
     */
    override var liked: Boolean = false
    override var likeCount: String = ""
    override var replyCount: String = ""

    override var likeAction: ICommentAction? = null
    override var dislikeAction: ICommentAction? = null

    override var replyUrl: String = ""
    override var replyTrackingParams: String = ""
    override var replyReplyParams: String = ""

    /** True when the signed-in user wrote it (it has an edit endpoint). */
    override var myComment: Boolean = false
    /**
     * Update and delete each carry a url, params and tracking params for their own request.
     */
    override var updateUrl: String = ""
    override var updateParams: String = ""
    override var updateTrackingParams: String = ""
    override var deleteUrl: String = ""
    override var deleteParams: String = ""
    override var deleteTrackingParams: String = ""
}
