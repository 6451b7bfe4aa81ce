// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.channel

import com.ixvonex.extractor.base.ytb.model.IBaseItem

/** A shelf (titled row of videos, playlists or channels) on a channel tab. */
interface IChannelShelfInfo {
    var title: String
    var subTitle: String
    var infoType: String
    var actionType: String
    var clickTrackingParams: String
    var url: String
    var apiUrl: String
    var browseId: String
    var itemList: List<IBaseItem>
}
