// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param

import com.ixvonex.extractor.base.ytb.model.IVideoItem

/** Adds a video to / removes it from watch later. */
interface IRequestWatchLaterParam : IRequestParam {
    val videoItem: IVideoItem
}
