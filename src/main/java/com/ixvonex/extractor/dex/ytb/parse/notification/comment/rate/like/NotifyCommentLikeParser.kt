package com.ixvonex.extractor.dex.ytb.parse.notification.comment.rate.like

import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentLikeParam
import com.ixvonex.extractor.dex.ytb.parse.comment.like.CommentRateParser

/** Likes a comment reached from a notification (see [CommentRateParser]); "more" gives -410100. */
class NotifyCommentLikeParser :
    CommentRateParser<IRequestNotifyCommentLikeParam>(-410100, { it.commentItem.likeAction })
