/*
 * Holds a channel's Home tab: header text and images, subscribe and unsubscribe request data, an
 * optional featured video and the shelves. isSubscribed records the current state beside both
 * request sets, so a caller can build either request.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.channel.tab_home

import com.ixvonex.extractor.base.ytb.model.IVideoItem
import com.ixvonex.extractor.base.ytb.model.channel.IChannelShelfInfo
import com.ixvonex.extractor.base.ytb.model.channel.tab_home.IChannelHomeInfo

/**
 * A channel's Home tab: the channel header, the featured video and the shelves of the home tab.
 * A "more" page carries only shelves.
 */
class ChannelHomeInfo : IChannelHomeInfo {
    override var id: String = ""
    override var url: String = ""
    override var banner: String = ""
    override var title: String = ""
    override var image: String = ""
    override var desc: String = ""
    override var subscriberCount: String = ""
    override var isSubscribed: Boolean = false
    override var subscribeUrl: String = ""
    override var subscribeParam: String = ""
    override var subscribeClickParams: String = ""
    override var unsubscribeUrl: String = ""
    override var unsubscribeParam: String = ""
    override var unsubscribeClickParams: String = ""
    /**
     * Null until set; a page without a featured video leaves it null.
     */
    override var featuredVideo: IVideoItem? = null
    override var shelfList: List<IChannelShelfInfo> = emptyList()
    /**
     * Tells whether a further page of shelves can be requested.
     */
    override var hasMoreShelves: Boolean = false
}
