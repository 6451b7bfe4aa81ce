package com.ixvonex.extractor.dex.ytb.parse.notification.comment.rate.dislike

import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentDislikeParam
import com.ixvonex.extractor.dex.ytb.parse.comment.like.CommentRateParser

/** Dislikes a comment reached from a notification (see [CommentRateParser]); "more" gives -420100. */
class NotifyCommentDislikeParser :
    CommentRateParser<IRequestNotifyCommentDislikeParam>(-420100, { it.commentItem.dislikeAction })
