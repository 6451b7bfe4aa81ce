// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** A playlist page: its details, like state and videos. */
interface IPlaylistInfo : IBaseItem {
    var like: Boolean
    var privacySelected: String
    var likeUrl: String
    var likeEndpoint: String
    var likeTrackingParams: String
    var removeLikeUrl: String
    var removeLikeEndpoint: String
    var removeLikeTrackingParams: String
    var viewCount: String
    var lastUpdateTime: String
    var hasMoreVideo: Boolean
    var videoList: List<IVideoItem>
    var channelId: String
    var channelUrl: String
    var channelImage: String
    var channelName: String
    var browserId: String
    var videoCount: String
    var reason: String
}
