// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param.channel

import com.ixvonex.extractor.base.ytb.model.param.IRequestParam

/** Fetches a channel's home tab. */
interface IRequestChannelHomeParam : IRequestParam {
    /** The channel's URL; the plug-in rewrites it to the tab's form. */
    var channelUrl: String
}
