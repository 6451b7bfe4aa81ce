/*
 * Holds one page of a Channels tab. ChannelChannelParser fills itemList from the grid and sets
 * shelfList only when that list comes out empty.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.channel.tab_channel

import com.ixvonex.extractor.base.ytb.model.IChannelItem
import com.ixvonex.extractor.base.ytb.model.channel.IChannelShelfInfo
import com.ixvonex.extractor.base.ytb.model.channel.tab_channel.IChannelChannelInfo
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.ChannelTabItem

/** A channel's Channels tab: featured channels, or shelves when the grid is empty. */
class ChannelChannelInfo : IChannelChannelInfo {
    var filter: List<ChannelTabItem> = emptyList()
    override var itemList: List<IChannelItem> = emptyList()
    override var shelfList: List<IChannelShelfInfo> = emptyList()
    /**
     * True when the page ended with a continuation token, so another page can be requested.
     */
    override var hasMoreChannels: Boolean = false
}
