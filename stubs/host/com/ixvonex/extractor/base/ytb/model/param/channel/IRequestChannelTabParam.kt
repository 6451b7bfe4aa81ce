// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param.channel

import com.ixvonex.extractor.base.ytb.model.param.IRequestParam

/** Fetches a tab (videos, playlists, channels, about) of a channel. */
interface IRequestChannelTabParam : IRequestParam {
    val browseId: String
    val params: String
}
