/*
 * Holds a page of channel videos with a flag for further pages, plus the filter and sort menus;
 * sort defaults to an empty ChannelSortInfo rather than null.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.channel.tab_video

import com.ixvonex.extractor.base.ytb.model.IVideoItem
import com.ixvonex.extractor.base.ytb.model.channel.tab_video.IChannelVideoInfo
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.ChannelSortInfo
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.ChannelTabItem

/** A channel's Videos tab (first page or continuation). */
class ChannelVideoInfo : IChannelVideoInfo {
    override var hasMoreVideos: Boolean = false
    override var itemList: List<IVideoItem> = emptyList()
    var filter: List<ChannelTabItem> = emptyList()
    var sort: ChannelSortInfo = ChannelSortInfo()
}
