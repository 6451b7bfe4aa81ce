/*
 * Adds a video to or removes it from one playlist using an option item from PlaylistOptionParser,
 * and reports whether the edit succeeded as a Boolean.
 */
package com.ixvonex.extractor.dex.ytb.parse.videoplaylist

import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.IRequestVideoPlaylistParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import org.json.JSONObject

class PlaylistStatusParser : BaseParser<IRequestVideoPlaylistParam, Boolean>() {
    override val requestBuilder = ApiRequestBuilder<IRequestVideoPlaylistParam> {
        url = HotFixYtbUrlDef.URL_EDIT_PLAYLIST
        // Current membership decides the action, so an item that already contains the video sends
        // its remove endpoint and any other item sends its add endpoint, which toggles the state
        // the option list reported.
        val endpoint = if (it.optionItem.isContains) it.optionItem.removeServiceEndpoint else it.optionItem.addServiceEndpoint
        clickTracking(endpoint.trackingParams)
        endpoint(endpoint.endpoint)
    }

    override fun parseResponse(
        requestParam: IRequestVideoPlaylistParam,
        response: String
    ): IBaseResponse<Boolean> {

        val root = JSONObject(response)
        val status = JsonPathUtils.getValue("status", root)
        // Only a status equal to STATUS_SUCCEEDED, ignoring case, gives true, and any other or
        // missing status still returns a success response holding false.
        return SuccessResponse("STATUS_SUCCEEDED".equals(status, true))
    }

    override fun parseMoreResponse(
        requestParam: IRequestVideoPlaylistParam,
        response: String
    ): IBaseResponse<Boolean> {
        // An edit has no further pages, so asking for more always returns this fixed error with
        // false as its data.
        return errorResponse(-540100, "no more", "")
    }

    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<Boolean> {
        return ErrorResponse(code, msg, false, response)
    }

}
