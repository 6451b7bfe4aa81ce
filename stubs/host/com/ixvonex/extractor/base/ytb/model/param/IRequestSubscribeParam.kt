// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param

import com.ixvonex.extractor.base.ytb.model.IChannelItem

/** Subscribes to (or unsubscribes from) a channel. */
interface IRequestSubscribeParam : IRequestParam {
    val channelItem: IChannelItem
}
