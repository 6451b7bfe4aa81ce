/*
 * Builds a create-playlist request from the parameter's title, privacy status and a single video
 * id, and reports the outcome as a Boolean. The tracking params come from the parameter's playlist
 * option, an IPlaylistOption such as the payload PlaylistOptionParser returns, whose
 * createTrackingParams is filled from that response's top-level trackingParams. parseResponse only
 * checks whether a playlistId came back and does not return the id itself.
 */
package com.ixvonex.extractor.dex.ytb.parse.createplaylist

import org.json.JSONArray
import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.IRequestCreatePlaylistParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import org.json.JSONObject

class CreatePlaylistParser : BaseParser<IRequestCreatePlaylistParam, Boolean>() {
    override val requestBuilder = ApiRequestBuilder<IRequestCreatePlaylistParam> {
        url = HotFixYtbUrlDef.URL_CREATE_PLAYLIST
        clickTracking(it.playlistOption.createTrackingParams)
        field("title", it.title)
        field("privacyStatus", it.privacyStatus)
        // videoIds is sent as a one-element JSON array, so the new playlist starts with exactly
        // the one requested video.
        field("videoIds", JSONArray().put(it.videoId))
    }

    override fun parseResponse(requestParam: IRequestCreatePlaylistParam, response: String): IBaseResponse<Boolean> {
        val root = JSONObject(response)
        val playlistId = JsonPathUtils.getValue("playlistId", root)
        // A missing or empty playlistId gives SuccessResponse(false) rather than an error
        // response, while malformed JSON makes the JSONObject constructor throw.
        return SuccessResponse(!TextUtils.isEmpty(playlistId))
    }

    override fun parseMoreResponse(requestParam: IRequestCreatePlaylistParam, response: String): IBaseResponse<Boolean> {
        // This call has no paging, so any request for more results ends in an error response with
        // this fixed code and an empty body.
        return errorResponse(-530100, "no more", "")
    }

    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<Boolean> {
        // Error responses carry false as their data, so callers that read only the Boolean see the
        // same value as a failed creation.
        return ErrorResponse(code, msg, false, response)
    }

}
