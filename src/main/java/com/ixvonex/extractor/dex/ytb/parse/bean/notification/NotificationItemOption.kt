/*
 * Holds one option of a notification's menu: the label and icon type to show, and the url,
 * tracking params, opt-out data and endpoint text for the request it sends.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.notification

import com.ixvonex.extractor.base.ytb.model.notification.INotificationItemOption

/** A menu option of a notification (e.g. turn off), with the endpoint that performs it. */
class NotificationItemOption : INotificationItemOption {
    override var title: String = ""
    override var iconType: String = ""
    override var clickTrackingParams: String = ""
    override var optionUrl: String = ""
    override var serializedOptOut: String = ""
    override var endpoint: String = ""
}
