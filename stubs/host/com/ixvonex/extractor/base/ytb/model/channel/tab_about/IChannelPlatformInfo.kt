// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.channel.tab_about

/** A link on a channel's about tab. */
interface IChannelPlatformInfo {
    var title: String
    var image: String
    var link: String
}
