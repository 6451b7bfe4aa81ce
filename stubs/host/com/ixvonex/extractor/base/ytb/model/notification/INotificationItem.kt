// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.notification

/** A notification, with the requests that mark it read and open its comment. */
interface INotificationItem {
    var type: String
    var id: String
    var avatar: String
    var image: String
    var desc: String
    var sentTime: String
    var videoId: String
    var videoUrl: String
    var isRead: Boolean
    var recordUrl: String
    var clickTrackingParams: String
    var recordEndpoint: String
    var linkedCommentUrl: String
    var linkedCommentTrackingParams: String
    var linkedCommentId: String
    var optionList: List<INotificationItemOption>
}
