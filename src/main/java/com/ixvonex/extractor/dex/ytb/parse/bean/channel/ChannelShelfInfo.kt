/*
 * Holds one shelf as its title, the shelf's view-all navigation data and a list of mixed item
 * types.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.channel

import com.ixvonex.extractor.base.ytb.model.IBaseItem
import com.ixvonex.extractor.base.ytb.model.channel.IChannelShelfInfo

/** A titled shelf of a channel tab (e.g. "Created playlists", "Uploads") with its items and "view all" link. */
class ChannelShelfInfo : IChannelShelfInfo {
    override var title: String = ""
    override var subTitle: String = ""
    /** Kind of the items, e.g. "video", "playlist", "channel"; empty when no known item was found. */
    override var infoType: String = ""
    /**
     * ChannelShelfParser sets this to the same value as infoType.
     */
    override var actionType: String = ""
    override var clickTrackingParams: String = ""
    /**
     * url, apiUrl and browseId are read from the shelf's view-all endpoint in ChannelShelfParser.
     */
    override var url: String = ""
    override var apiUrl: String = ""
    override var browseId: String = ""
    override var itemList: List<IBaseItem> = emptyList()
}
