/*
 * Forwards every IVideoItem member to the wrapped VideoItem by delegation and adds the remove-like
 * URL, tracking params and endpoint, which start as empty strings until the parser fills them.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean

import com.ixvonex.extractor.base.ytb.model.ILikedVideoItem
import com.ixvonex.extractor.base.ytb.model.IVideoItem

/** A video of the liked list with the endpoint that removes the like. */
class LikedVideoItem(val videoItem: VideoItem) : ILikedVideoItem, IVideoItem by videoItem {
    override var removeLikeUrl: String = ""
    override var removeLikeTrackingParams: String = ""
    override var removeLikeEndPoint: String = ""
}
