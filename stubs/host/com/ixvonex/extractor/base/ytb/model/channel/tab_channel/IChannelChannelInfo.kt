// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.channel.tab_channel

import com.ixvonex.extractor.base.ytb.model.IChannelItem
import com.ixvonex.extractor.base.ytb.model.channel.IChannelShelfInfo

/** A channel's channels tab: a grid of channels, or shelves when the grid is empty. */
interface IChannelChannelInfo {
    var itemList: List<IChannelItem>
    var shelfList: List<IChannelShelfInfo>
    var hasMoreChannels: Boolean
}
