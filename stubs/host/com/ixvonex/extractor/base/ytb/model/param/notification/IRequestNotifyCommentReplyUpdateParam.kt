// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param.notification

import com.ixvonex.extractor.base.ytb.model.ICommentItem
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam

/** Edits a comment or reply. */
interface IRequestNotifyCommentReplyUpdateParam : IRequestParam {
    var videoUrl: String

    /** True for a top-level comment, false for a reply. */
    val isComment: Boolean
    val commentItem: ICommentItem
    val commentText: String
}
