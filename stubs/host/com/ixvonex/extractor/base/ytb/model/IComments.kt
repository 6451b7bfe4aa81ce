// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** A page of comments or replies, with the request that adds a new one. */
interface IComments {
    var hasChannel: Boolean
    var commentCount: String
    var replyUrl: String
    var replyParams: String
    var replyTrackingParams: String
    var hasMoreComments: Boolean
    var commentList: List<ICommentItem>
}
