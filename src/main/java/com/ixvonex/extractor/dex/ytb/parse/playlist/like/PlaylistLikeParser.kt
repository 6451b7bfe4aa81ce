/*
 * Differs from the other rating jobs only in where its request comes from: the builder reads the
 * like URL, endpoint fragment and tracking params off the passed playlistInfo, and RateParser
 * turns the answer into true or false.
 */
package com.ixvonex.extractor.dex.ytb.parse.playlist.like

import com.ixvonex.extractor.base.ytb.model.param.IRequestPlaylistLikeParam
import com.ixvonex.extractor.dex.ytb.parse.rate.RateAction
import com.ixvonex.extractor.dex.ytb.parse.rate.RateParser
import com.ixvonex.extractor.dex.ytb.parse.rate.RateRequestBuilder

/** Likes (saves) a playlist with the like endpoint that PlaylistParser stored on the info. */
class PlaylistLikeParser : RateParser<IRequestPlaylistLikeParam>(-440100) {
    override val requestBuilder = RateRequestBuilder<IRequestPlaylistLikeParam> {
        val info = it.playlistInfo
        RateAction(info.likeUrl, info.likeEndpoint, info.likeTrackingParams, RateAction.LIKE)
    }
}
