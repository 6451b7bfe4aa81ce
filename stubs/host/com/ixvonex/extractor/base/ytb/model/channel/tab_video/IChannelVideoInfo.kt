// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.channel.tab_video

import com.ixvonex.extractor.base.ytb.model.IVideoItem

/** A channel's videos tab. */
interface IChannelVideoInfo {
    var hasMoreVideos: Boolean
    var itemList: List<IVideoItem>
}
