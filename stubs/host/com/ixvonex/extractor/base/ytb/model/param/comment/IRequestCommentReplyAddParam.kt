// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param.comment

import com.ixvonex.extractor.base.ytb.model.ICommentItem
import com.ixvonex.extractor.base.ytb.model.IComments
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam

/** Adds a comment to a video, or a reply to a comment. */
interface IRequestCommentReplyAddParam : IRequestParam {
    var videoUrl: String
    val commentText: String

    /** The comment to reply to; null for a new top-level comment. */
    val commentItem: ICommentItem?

    /** The comment list whose reply request adds a top-level comment. */
    val comments: IComments?
}
