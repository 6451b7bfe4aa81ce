/*
 * Holds one list entry's video fields as strings, including duration and view count, which stay
 * text rather than numbers. The channel fields describe the uploader. Watch-later data comes as a
 * flag plus two request sets, one to add and one to remove, each with a url, tracking params and
 * an endpoint.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean

import com.ixvonex.extractor.base.ytb.model.IVideoItem

/**
 * One video entry of a list (feed, playlist, history, channel, trending...). Built by
 * ItemParser.parseVideoItem and by the parsers that read grid renderers themselves. The menu
 * parsers of ItemParser fill the watch-later and remove-watch-later fields.
 */
class VideoItem : IVideoItem {
    override var id: String = ""
    override var url: String = ""
    override var image: String = ""
    override var title: String = ""
    override var desc: String = ""
    override var contentType: String = ""

    override var channelId: String = ""
    override var channelName: String = ""
    override var channelUrl: String = ""
    override var channelImage: String = ""

    /** The watch url as navigated from a playlist (with list/index), or [url]. */
    override var originalUrl: String = ""
    override var publishedAt: String = ""
    /**
     * Kept as text, unlike the Long duration of VideoDetail, so callers must parse it themselves
     * before computing with it.
     */
    override var duration: String = ""
    override var viewCount: String = ""

    /** Watched progress in percent; 0 when the item carries no resume overlay. */
    override var percentWatched: Int = 0

    /** Marks the entry of a playlist panel that is the video now playing. */
    override var isSelected: Boolean = false

    /**
     * The flag sits beside both request sets below, so a caller can build either the add or the
     * remove request from this item.
     */
    override var isWatchLater: Boolean = false
    override var watchLaterUrl: String = ""
    override var watchLaterTrackingParams: String = ""
    override var watchLaterEndPoint: String = ""
    override var removeWatchLaterUrl: String = ""
    override var removeWatchLaterTrackingParams: String = ""
    override var removeWatchLaterEndPoint: String = ""
}
