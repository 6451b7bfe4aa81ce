// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** A channel page: header, subscription state and first videos. */
interface IChannelInfo : IBaseItem {
    var banner: String
    var hasMoreVideo: Boolean
    var videoList: List<IVideoItem>
    var subscriberCount: String
    var videoCount: String
    var isSubscribed: Boolean
    var subscribeUrl: String
    var subscribeParam: String
    var subscribeClickParams: String
    var unsubscribeUrl: String
    var unsubscribeParam: String
    var unsubscribeClickParams: String

    /** The channel's RSS feed address. */
    var feedUrl: String
}
