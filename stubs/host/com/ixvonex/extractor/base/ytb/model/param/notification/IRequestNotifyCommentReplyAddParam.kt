// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param.notification

import com.ixvonex.extractor.base.ytb.model.ICommentItem
import com.ixvonex.extractor.base.ytb.model.IComments
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam

/** Replies to a comment reached from a notification. */
interface IRequestNotifyCommentReplyAddParam : IRequestParam {
    val videoUrl: String
    val commentText: String
    val commentItem: ICommentItem?
    val comments: IComments?
}
