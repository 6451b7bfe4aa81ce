// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** A comment or reply, with the requests that like, reply to, update and delete it. */
interface ICommentItem : IBaseItem {
    var videoUrl: String
    var channelId: String
    var channelUrl: String
    var channelImage: String
    var channelName: String
    var publishAt: String
    var liked: Boolean
    var likeCount: String
    var replyCount: String
    var likeAction: ICommentAction?
    var dislikeAction: ICommentAction?
    var replyUrl: String
    var replyTrackingParams: String
    var replyReplyParams: String

    /** Whether the signed-in user wrote it (then it can be updated and deleted). */
    var myComment: Boolean
    var updateUrl: String
    var updateParams: String
    var updateTrackingParams: String
    var deleteUrl: String
    var deleteParams: String
    var deleteTrackingParams: String
}
