// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param.notification

import com.ixvonex.extractor.base.ytb.model.notification.INotificationItem
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam

/** Marks a notification as read. */
interface IRequestRecordNotificationParam : IRequestParam {
    val item: INotificationItem
}
