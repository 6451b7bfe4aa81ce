// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** A video's watch page: player data, channel, rating, watch later and related videos. */
interface IVideoDetail {
    var id: String
    var url: String
    var image: String
    var title: String
    var originalUrl: String
    var channelName: String
    var channelId: String
    var channelUrl: String
    var channelIcon: String
    var viewCount: Long
    var duration: Long
    var publishAt: String
    var uploadDate: String
    var shortViewCount: String
    var des: String
    var subscriberCount: String
    var playabilityStatus: String
    var reason: String
    var startSeconds: String
    var isLive: Boolean
    var isUpcoming: Boolean
    var dashManifestUrl: String
    var hlsManifestUrl: String

    /** Playback tracking URLs. */
    var qoeUrl: String
    var videoStatsPlaybackUrl: String
    var videoStatsWatchtimeUrl: String
    var atrUrl: String
    var setAwesomeUrl: String
    var ptrackingUrl: String

    var watchLater: Boolean
    var watchLaterUrl: String
    var watchLaterTrackingParams: String
    var addToWatchLaterEndPoint: String
    var removeFromWatchLaterEndPoint: String

    var subscribed: Boolean
    var subscribeUrl: String
    var subscribeParam: String
    var subscribeClickParams: String
    var unsubscribeUrl: String
    var unsubscribeParam: String
    var unsubscribeClickParams: String

    var liked: Boolean
    var likeCount: Long
    var likeUrl: String
    var likeParams: String
    var toggledLikeClickTrackingParams: String
    var removeLikeUrl: String
    var removeLikeParams: String

    var disliked: Boolean
    var dislikeCount: Long
    var dislikeUrl: String
    var dislikeParams: String
    var toggledDislikeClickTrackingParams: String
    var removeDislikeUrl: String
    var removeDislikeParams: String

    var commentsText: String?
    var videoItemList: List<IVideoItem>
}
