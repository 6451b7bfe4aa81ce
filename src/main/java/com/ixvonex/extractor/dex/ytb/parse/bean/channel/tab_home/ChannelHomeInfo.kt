package com.ixvonex.extractor.dex.ytb.parse.bean.channel.tab_home

import com.ixvonex.extractor.base.ytb.model.channel.IChannelShelfInfo
import com.ixvonex.extractor.base.ytb.model.channel.tab_home.IChannelHomeInfo

/** A channel's Home tab: the channel header and the shelves of the home tab. */
class ChannelHomeInfo : IChannelHomeInfo {
    var id: String = ""
    var url: String = ""
    var banner: String = ""
    var title: String = ""
    var image: String = ""
    var desc: String = ""
    var subscriberCount: String = ""
    var videoCount: String = ""
    var isSubscribed: Boolean = false
    var subscribeUrl: String = ""
    var subscribeParam: String = ""
    var subscribeClickParams: String = ""
    var unsubscribeUrl: String = ""
    var unsubscribeParam: String = ""
    var unsubscribeClickParams: String = ""
    var shelfList: List<IChannelShelfInfo> = emptyList()
}
