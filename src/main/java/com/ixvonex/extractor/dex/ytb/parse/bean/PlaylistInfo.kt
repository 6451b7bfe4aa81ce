/*
 * Holds a playlist as mutable fields filled after construction: identity, like state with paired
 * like and remove-like endpoints, counts and update time, its videos and the owning channel. Every
 * string defaults to empty and every flag to false, so unset values never read as null.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean

import com.ixvonex.extractor.base.ytb.model.IPlaylistInfo
import com.ixvonex.extractor.base.ytb.model.IVideoItem

/** A playlist page (or the playlist panel of a watch page) with its videos and like endpoints. */
class PlaylistInfo : IPlaylistInfo {
    override var id: String = ""
    override var url: String = ""
    override var image: String = ""
    override var title: String = ""
    override var desc: String = ""
    override var contentType: String = ""

    override var browserId: String = ""
    override var like: Boolean = false
    override var privacySelected: String = ""
    override var likeUrl: String = ""
    override var likeEndpoint: String = ""
    override var likeTrackingParams: String = ""
    override var removeLikeUrl: String = ""
    override var removeLikeEndpoint: String = ""
    override var removeLikeTrackingParams: String = ""

    /**
     * Counts and update time are kept as strings, so they hold text as received and no number is
     * parsed here.
     */
    override var viewCount: String = ""
    override var lastUpdateTime: String = ""
    override var videoCount: String = ""
    override var reason: String = ""
    /**
     * Starts false and videoList starts empty, so a playlist the parser never filled reports no
     * videos and no further page.
     */
    override var hasMoreVideo: Boolean = false
    override var videoList: List<IVideoItem> = emptyList()

    override var channelId: String = ""
    override var channelUrl: String = ""
    override var channelImage: String = ""
    override var channelName: String = ""
}
