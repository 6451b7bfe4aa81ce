/*
 * Holds one external link's title, icon image and target as strings that default to empty.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.channel.tab_abuout

import com.ixvonex.extractor.base.ytb.model.channel.tab_about.IChannelPlatformInfo

/** One external link of a channel's About tab. */
class ChannelPlatformInfo : IChannelPlatformInfo {
    override var title: String = ""
    override var image: String = ""
    override var link: String = ""
}
