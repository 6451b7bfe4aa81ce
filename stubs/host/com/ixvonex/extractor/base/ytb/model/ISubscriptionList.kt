// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** The subscriptions feed: subscribed channels and their new videos. */
interface ISubscriptionList {
    var channelList: List<IBaseItem>
    var videoList: List<IVideoItem>
}
