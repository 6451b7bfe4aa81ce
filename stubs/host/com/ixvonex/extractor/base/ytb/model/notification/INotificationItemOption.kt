// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.notification

/** An entry of a notification's menu (hide, stop notifications) and its request. */
interface INotificationItemOption {
    var title: String
    var iconType: String
    var clickTrackingParams: String
    var optionUrl: String
    var serializedOptOut: String
    var endpoint: String
}
