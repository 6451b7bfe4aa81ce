// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.channel.tab_home

import com.ixvonex.extractor.base.ytb.model.IVideoItem
import com.ixvonex.extractor.base.ytb.model.channel.IChannelShelfInfo

/** A channel's home tab: the channel header, its featured video and the home tab's shelves. */
interface IChannelHomeInfo {
    var id: String
    var url: String
    var banner: String
    var title: String
    var image: String
    var desc: String
    var subscriberCount: String
    var isSubscribed: Boolean
    var subscribeUrl: String
    var subscribeParam: String
    var subscribeClickParams: String
    var unsubscribeUrl: String
    var unsubscribeParam: String
    var unsubscribeClickParams: String
    var featuredVideo: IVideoItem?
    var shelfList: List<IChannelShelfInfo>
    var hasMoreShelves: Boolean
}
