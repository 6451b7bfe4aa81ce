package com.ixvonex.extractor.dex.ytb.parse.bean.notification

import com.ixvonex.extractor.base.ytb.model.ICommentItem
import com.ixvonex.extractor.base.ytb.model.notification.INotificationComments
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.ChannelTabItem

/** The comments a notification links to, with the same fields as a comments page. */
class NotificationComments : INotificationComments {
    var hasChannel: Boolean = false
    var commentCount: String = ""
    var replyUrl: String = ""
    var replyParams: String = ""
    var replyTrackingParams: String = ""
    var hasMoreComments: Boolean = false
    var commentList: List<ICommentItem> = emptyList()
    /** Sort choices (title, selected, reload continuation). */
    var sortTypeList: List<ChannelTabItem> = emptyList()
}
