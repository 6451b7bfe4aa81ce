/*
 * Collects a watch page's data into one mutable object that parsers fill field by field. Scalars
 * default to empty strings, zero or false, so a fresh instance has no nulls except commentsText,
 * playlistInfo and analyseInfo. Most action fields come in pairs of a request and its undo:
 * subscribe and unsubscribe, like and remove like, dislike and remove dislike, add to and remove
 * from watch later. Each pair carries the url and params a later request needs, and a flag beside
 * each pair holds the current state.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean

import com.ixvonex.extractor.base.ytb.model.IVideoDetail
import com.ixvonex.extractor.base.ytb.model.IVideoItem
import com.ixvonex.extractor.dex.common.analyse.model.AnalyseInfo

/**
 * Everything the watch page says about one video: player fields, secondary info, like and
 * subscribe endpoints, recommendations and the playlist it plays in. Error paths return it empty.
 */
class VideoDetail : IVideoDetail {
    override var id: String = ""
    override var url: String = ""
    override var image: String = ""
    override var title: String = ""
    override var originalUrl: String = ""

    override var channelName: String = ""
    override var channelId: String = ""
    override var channelUrl: String = ""
    override var channelIcon: String = ""

    /**
     * Counts are numbers here, while shortViewCount keeps text; since 0 is also the default, a
     * count that was never set cannot be told apart from a real zero.
     */
    override var viewCount: Long = 0L
    override var duration: Long = 0L
    override var shortViewCount: String = ""
    override var publishAt: String = ""
    override var uploadDate: String = ""
    override var des: String = ""
    override var playabilityStatus: String = ""
    override var reason: String = ""
    override var startSeconds: String = ""
    override var isLive: Boolean = false
    override var isUpcoming: Boolean = false

    // playback tracking urls
    override var qoeUrl: String = ""
    override var videoStatsPlaybackUrl: String = ""
    override var videoStatsWatchtimeUrl: String = ""
    override var atrUrl: String = ""
    override var setAwesomeUrl: String = ""
    override var ptrackingUrl: String = ""

    /**
     * Both manifest urls stay empty unless a parser sets them, so callers should test for
     * emptiness before using either.
     */
    override var dashManifestUrl: String = ""
    override var hlsManifestUrl: String = ""

    /**
     * The flag sits beside both the add and the remove endpoints, so the request for either
     * direction can be built from this object alone.
     */
    override var watchLater: Boolean = false
    override var watchLaterUrl: String = ""
    override var watchLaterTrackingParams: String = ""
    override var addToWatchLaterEndPoint: String = ""
    override var removeFromWatchLaterEndPoint: String = ""

    override var subscriberCount: String = ""
    override var subscribed: Boolean = false
    override var subscribeUrl: String = ""
    override var subscribeParam: String = ""
    override var subscribeClickParams: String = ""
    override var unsubscribeUrl: String = ""
    override var unsubscribeParam: String = ""
    override var unsubscribeClickParams: String = ""

    /**
     * liked holds the current state, while likeUrl and removeLikeUrl with their params hold the
     * two requests, so a toggle picks one by the flag; likeCount is a plain field and does not
     * change when liked does.
     */
    override var liked: Boolean = false
    override var likeCount: Long = 0L
    override var likeUrl: String = ""
    override var likeParams: String = ""
    override var toggledLikeClickTrackingParams: String = ""
    override var removeLikeUrl: String = ""
    override var removeLikeParams: String = ""

    /**
     * Mirrors the like group: the disliked flag plus the request to dislike and the request to
     * remove the dislike.
     */
    override var disliked: Boolean = false
    override var dislikeCount: Long = 0L
    override var dislikeUrl: String = ""
    override var dislikeParams: String = ""
    override var toggledDislikeClickTrackingParams: String = ""
    override var removeDislikeUrl: String = ""
    override var removeDislikeParams: String = ""

    /** The comments header text; null until the secondary info is parsed. */
    override var commentsText: String? = null

    /** Recommended videos. */
    override var videoItemList: List<IVideoItem> = emptyList()

    /** The playlist the video is played in; null when the page has none. */
    var playlistInfo: PlaylistInfo? = null

    /** Stream analysis result; null unless cover analyse ran. */
    var analyseInfo: AnalyseInfo? = null
}
