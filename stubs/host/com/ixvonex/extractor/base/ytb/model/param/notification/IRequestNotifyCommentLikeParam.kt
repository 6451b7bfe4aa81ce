// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param.notification

import com.ixvonex.extractor.base.ytb.model.ICommentItem
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam

/** Likes a comment reached from a notification. */
interface IRequestNotifyCommentLikeParam : IRequestParam {
    val commentItem: ICommentItem
}
