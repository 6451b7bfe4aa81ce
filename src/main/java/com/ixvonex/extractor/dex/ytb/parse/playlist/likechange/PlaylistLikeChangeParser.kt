/*
 * Sends one rating request for a playlist, picking one of the two stored actions by the info's
 * like flag; RateParser reads the answer.
 */
package com.ixvonex.extractor.dex.ytb.parse.playlist.likechange

import com.ixvonex.extractor.base.ytb.model.param.IRequestPlaylistLikeChangeParam
import com.ixvonex.extractor.dex.ytb.parse.rate.RateAction
import com.ixvonex.extractor.dex.ytb.parse.rate.RateParser
import com.ixvonex.extractor.dex.ytb.parse.rate.RateRequestBuilder

/**
 * Toggles a playlist's like: a liked playlist gets the remove-like endpoint, any other the like
 * endpoint (both as PlaylistParser or VideoDetailParser's playlist panel stored them).
 */
class PlaylistLikeChangeParser : RateParser<IRequestPlaylistLikeChangeParam>(-470100) {
    override val requestBuilder = RateRequestBuilder<IRequestPlaylistLikeChangeParam> {
        val info = it.playlistInfo
        // Example: like true sends removeLikeEndpoint to removeLikeUrl with the remove tracking
        // params, or to the REMOVE_LIKE path when that URL is blank; like false sends the three
        // like fields instead.
        if (info.like) RateAction(info.removeLikeUrl, info.removeLikeEndpoint, info.removeLikeTrackingParams, RateAction.REMOVE_LIKE)
        else RateAction(info.likeUrl, info.likeEndpoint, info.likeTrackingParams, RateAction.LIKE)
    }
}
