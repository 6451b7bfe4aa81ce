/*
 * Holds one notification as display strings and a read flag, the record request's url, tracking
 * params and endpoint, the linked comment's url, tracking params and id, and its menu options,
 * which default to an empty list.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.notification

import com.ixvonex.extractor.base.ytb.model.notification.INotificationItem
import com.ixvonex.extractor.base.ytb.model.notification.INotificationItemOption

/** One entry of the notification menu, with its record endpoint, linked comment and menu options. */
class NotificationItem : INotificationItem {
    override var type: String = ""
    override var id: String = ""
    override var avatar: String = ""
    override var image: String = ""
    override var desc: String = ""
    override var sentTime: String = ""
    override var videoId: String = ""
    override var videoUrl: String = ""
    /**
     * False by default, so an item whose read state is never set counts as unread.
     */
    override var isRead: Boolean = false
    override var recordUrl: String = ""
    override var clickTrackingParams: String = ""
    override var recordEndpoint: String = ""
    override var linkedCommentUrl: String = ""
    override var linkedCommentTrackingParams: String = ""
    override var linkedCommentId: String = ""
    override var optionList: List<INotificationItemOption> = emptyList()
}
