/*
 * Holds one page of the Playlists tab together with the tab's filter choices and sort menu.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.channel.tab_playlist

import com.ixvonex.extractor.base.ytb.model.IPlaylistItem
import com.ixvonex.extractor.base.ytb.model.channel.IChannelShelfInfo
import com.ixvonex.extractor.base.ytb.model.channel.tab_playlist.IChannelPlaylistInfo
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.ChannelSortInfo
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.ChannelTabItem

/** A channel's Playlists tab: a grid of playlists, or shelves when the grid is empty. */
class ChannelPlaylistInfo : IChannelPlaylistInfo {
    override var itemList: List<IPlaylistItem> = emptyList()
    override var hasMorePlaylists: Boolean = false
    var filter: List<ChannelTabItem> = emptyList()
    /**
     * A fresh, empty ChannelSortInfo by default, so sort is never null even when the page has no
     * sort menu.
     */
    var sort: ChannelSortInfo = ChannelSortInfo()
    override var shelfList: List<IChannelShelfInfo> = emptyList()
}
