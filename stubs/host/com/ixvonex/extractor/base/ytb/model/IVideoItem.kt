// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** A video in a list. */
interface IVideoItem : IBaseItem {
    var channelId: String
    var channelName: String
    var channelUrl: String
    var channelImage: String

    /** How much of the video the user has watched, in percent (0 when unknown). */
    var percentWatched: Int
    var originalUrl: String
    var publishedAt: String
    var duration: String
    var viewCount: String
    var isSelected: Boolean

    /** Whether the video is on the watch-later list, and the requests that add / remove it. */
    var isWatchLater: Boolean
    var watchLaterUrl: String
    var watchLaterTrackingParams: String
    var watchLaterEndPoint: String
    var removeWatchLaterUrl: String
    var removeWatchLaterTrackingParams: String
    var removeWatchLaterEndPoint: String
}
