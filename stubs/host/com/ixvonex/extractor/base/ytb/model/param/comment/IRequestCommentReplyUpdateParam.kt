// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param.comment

import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentReplyUpdateParam

/** Edits a comment or reply under a video. */
interface IRequestCommentReplyUpdateParam : IRequestNotifyCommentReplyUpdateParam
