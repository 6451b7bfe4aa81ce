// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.channel.tab_about

/** A channel's about tab. */
interface IChannelAboutInfo {
    var desc: String
    var joinedDate: String
    var viewCount: String
    var platformList: List<IChannelPlatformInfo>
}
