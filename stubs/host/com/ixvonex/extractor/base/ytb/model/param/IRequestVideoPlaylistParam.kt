// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param

import com.ixvonex.extractor.base.ytb.model.IPlaylistOptionItem

/** Adds a video to / removes it from a playlist. */
interface IRequestVideoPlaylistParam : IRequestParam {
    val videoId: String
    val optionItem: IPlaylistOptionItem
}
