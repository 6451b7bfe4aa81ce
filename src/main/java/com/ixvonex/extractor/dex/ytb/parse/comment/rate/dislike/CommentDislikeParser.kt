package com.ixvonex.extractor.dex.ytb.parse.comment.rate.dislike

import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentDislikeParam
import com.ixvonex.extractor.dex.ytb.parse.comment.like.CommentRateParser

/** Dislikes a comment under a video (see [CommentRateParser]); "more" gives -500100. */
class CommentDislikeParser :
    CommentRateParser<IRequestCommentDislikeParam>(-500100, { it.commentItem.dislikeAction })
