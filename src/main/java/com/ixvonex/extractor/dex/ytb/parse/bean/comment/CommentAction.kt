package com.ixvonex.extractor.dex.ytb.parse.bean.comment

import com.ixvonex.extractor.base.ytb.model.ICommentAction

/**
 * The request a comment's like or dislike button sends now: the endpoint's api url, its click
 * tracking params and the performCommentActionEndpoint action token. Built by
 * ItemParser.parseCommentAction.
 */
class CommentAction(
    override var apiUrl: String,
    override var clickTrackingParams: String,
    override var action: String
) : ICommentAction
