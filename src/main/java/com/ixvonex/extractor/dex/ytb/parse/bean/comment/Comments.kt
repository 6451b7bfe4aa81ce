/*
 * Holds one page of comments or replies: the list, a more-pages flag, the count as text and the
 * reply endpoint data for posting a new one. hasChannel travels with the page, so a caller can
 * check it before offering to post.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.comment

import com.ixvonex.extractor.base.ytb.model.ICommentItem
import com.ixvonex.extractor.base.ytb.model.IComments
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.ChannelTabItem

/** A page of comments or replies, with the endpoint for a new top-level comment or reply. */
class Comments : IComments {
    /** Whether the signed-in account has a channel (needed to comment). */
    override var hasChannel: Boolean = false
    override var commentCount: String = ""
    override var replyUrl: String = ""
    override var replyParams: String = ""
    override var replyTrackingParams: String = ""
    override var hasMoreComments: Boolean = false
    override var commentList: List<ICommentItem> = emptyList()
    /** Sort choices (title, selected, reload continuation). */
    var sortTypeList: List<ChannelTabItem> = emptyList()
}
