package com.ixvonex.extractor.dex.ytb.parse.comment.like

import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentLikeParam

/** Likes a comment under a video (see [CommentRateParser]); "more" gives -510100. */
class CommentLikeParser : CommentRateParser<IRequestCommentLikeParam>(-510100, { it.commentItem.likeAction })
