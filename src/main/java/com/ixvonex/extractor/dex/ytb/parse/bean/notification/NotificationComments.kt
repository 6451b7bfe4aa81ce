/*
 * Holds the comments page a notification opens. It implements both the notification and the
 * comments interface, so one object serves both readers. Its fields mirror Comments one for one,
 * so a change to IComments has to be made in both classes.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.notification

import com.ixvonex.extractor.base.ytb.model.ICommentItem
import com.ixvonex.extractor.base.ytb.model.IComments
import com.ixvonex.extractor.base.ytb.model.notification.INotificationComments
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.ChannelTabItem

/**
 * The comments a notification links to, with the same fields as a comments page (it is one, so the
 * comment page reader fills it through [IComments]).
 */
class NotificationComments : INotificationComments, IComments {
    override var hasChannel: Boolean = false
    override var commentCount: String = ""
    override var replyUrl: String = ""
    override var replyParams: String = ""
    override var replyTrackingParams: String = ""
    override var hasMoreComments: Boolean = false
    override var commentList: List<ICommentItem> = emptyList()
    /** Sort choices (title, selected, reload continuation). */
    var sortTypeList: List<ChannelTabItem> = emptyList()
}
