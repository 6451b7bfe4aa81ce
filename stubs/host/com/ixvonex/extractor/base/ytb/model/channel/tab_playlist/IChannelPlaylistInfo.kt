// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.channel.tab_playlist

import com.ixvonex.extractor.base.ytb.model.IPlaylistItem
import com.ixvonex.extractor.base.ytb.model.channel.IChannelShelfInfo

/** A channel's playlists tab. */
interface IChannelPlaylistInfo {
    var itemList: List<IPlaylistItem>
    var shelfList: List<IChannelShelfInfo>
    var hasMorePlaylists: Boolean
}
