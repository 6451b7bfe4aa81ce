/*
 * Holds a channel's About tab as text fields and a list of external links; the joined date and
 * view count stay display text, not parsed values.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.channel.tab_abuout

import com.ixvonex.extractor.base.ytb.model.channel.tab_about.IChannelAboutInfo
import com.ixvonex.extractor.base.ytb.model.channel.tab_about.IChannelPlatformInfo

/** A channel's About tab. */
class ChannelAboutInfo : IChannelAboutInfo {
    override var desc: String = ""
    override var joinedDate: String = ""
    override var viewCount: String = ""
    override var platformList: List<IChannelPlatformInfo> = emptyList()
}
