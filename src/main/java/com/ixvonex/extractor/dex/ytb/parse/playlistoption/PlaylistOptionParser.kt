/*
 * Fetches the playlists a video can be added to, each marked with whether it already holds that
 * video. parseResponse takes the playlists array as text, parses it, and for every entry collects
 * id, title, privacy, containment and the add and remove service endpoints into a
 * PlaylistOptionItem. The items, together with the top-level trackingParams, form a
 * PlaylistOptionPayload. Those tracking params can later feed playlist creation, and the per-item
 * endpoints feed PlaylistStatusParser's edit request.
 */
package com.ixvonex.extractor.dex.ytb.parse.playlistoption

import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.IPlaylistOption
import com.ixvonex.extractor.base.ytb.model.IPlaylistOptionItem
import com.ixvonex.extractor.base.ytb.model.param.IRequestPlaylistOptionParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import org.json.JSONArray
import org.json.JSONObject

class PlaylistOptionParser : BaseParser<IRequestPlaylistOptionParam, IPlaylistOption>() {
    override val requestBuilder = ApiRequestBuilder<IRequestPlaylistOptionParam> {
        url = HotFixYtbUrlDef.URL_GET_ADD_TO_PLAYLIST
        field("videoIds", JSONArray().put(it.videoId))
        field("excludeWatchLater", false)
    }


    override fun parseResponse(
        requestParam: IRequestPlaylistOptionParam,
        response: String
    ): IBaseResponse<IPlaylistOption> {

        val root = JSONObject(response)
        val playlists =
            JsonPathUtils.getValue("contents.addToPlaylistRenderer.playlists", root)
        // getValue hands back the array as a string that is parsed again below, and an empty
        // result ends early with the raw response attached.
        if (TextUtils.isEmpty(playlists)) {
            return errorResponse(-210000, "playlists is empty", root.toString())
        }

        val playlistArray = JSONArray(playlists)
        // An array that parses but has no entries gets the same code and message as a missing one.
        if (playlistArray.length() <= 0) {
            return errorResponse(-210000, "playlists is empty", root.toString())
        }

        val optionItems = ArrayList<IPlaylistOptionItem>()
        for (i in 0 until playlistArray.length()) {
            // getJSONObject throws when an entry is not an object, so such an entry aborts the
            // whole parse instead of being skipped.
            val playlist = playlistArray.getJSONObject(i)
            val id = JsonPathUtils.getValue("playlistAddToOptionRenderer.playlistId", playlist)
            val title = JsonPathUtils.getValue("playlistAddToOptionRenderer.title.simpleText", playlist)
            val privacy = JsonPathUtils.getValue("playlistAddToOptionRenderer.privacy", playlist)
            val containsSelectedVideos = JsonPathUtils.getValue("playlistAddToOptionRenderer.containsSelectedVideos", playlist)

            // addToPlaylistServiceEndpoint
            val addTrackingParams = JsonPathUtils.getValue("playlistAddToOptionRenderer.addToPlaylistServiceEndpoint.clickTrackingParams", playlist)
            val addUrl = JsonPathUtils.getValue("playlistAddToOptionRenderer.addToPlaylistServiceEndpoint.commandMetadata.webCommandMetadata.apiUrl", playlist)
            val addEndpoint = JsonPathUtils.getValue("playlistAddToOptionRenderer.addToPlaylistServiceEndpoint.playlistEditEndpoint", playlist)
            // removeFromPlaylistServiceEndpoint
            val removeTrackingParams = JsonPathUtils.getValue("playlistAddToOptionRenderer.removeFromPlaylistServiceEndpoint.clickTrackingParams", playlist)
            val removeUrl = JsonPathUtils.getValue("playlistAddToOptionRenderer.removeFromPlaylistServiceEndpoint.commandMetadata.webCommandMetadata.apiUrl", playlist)
            val removeEndpoint = JsonPathUtils.getValue("playlistAddToOptionRenderer.removeFromPlaylistServiceEndpoint.playlistEditEndpoint", playlist)

            // The comparison ignores case, and any privacy value other than PRIVATE, including a
            // missing one, counts as not private.
            val isPrivate = "PRIVATE".equals(privacy, true)
            // Every value except NONE counts as contained, so ALL gives true, none gives false,
            // and a missing field also reads as true.
            val contains = !"NONE".equals(containsSelectedVideos, true)

            optionItems.add(
                PlaylistOptionItem(
                    id, title, isPrivate, contains,
                    addTrackingParams, addUrl, addEndpoint,
                    removeTrackingParams, removeUrl, removeEndpoint
                )
            )
        }

        // optString gives an empty string when trackingParams is absent, and that value becomes
        // the payload's createTrackingParams.
        val trackingParams = root.optString("trackingParams")
        return SuccessResponse(PlaylistOptionPayload(trackingParams, optionItems))
    }

    override fun parseMoreResponse(
        requestParam: IRequestPlaylistOptionParam,
        response: String
    ): IBaseResponse<IPlaylistOption> {
        // Options come in one page, so asking for more always returns this fixed error.
        return errorResponse(-210100, "no more", "")
    }

    override fun errorResponse(
        code: Int,
        msg: String,
        response: String
    ): IBaseResponse<IPlaylistOption> {
        // Errors carry null data because no option list exists to return.
        return ErrorResponse(code, msg, null, response)
    }

    /**
     * Holder that copies its constructor arguments into the mutable properties required by
     * IPlaylistOption.
     */
    internal class PlaylistOptionPayload(
        trackingParams: String,
        optionItemList: List<IPlaylistOptionItem>
    ) : IPlaylistOption {
        override var createTrackingParams: String = trackingParams
        override var optionItemList: List<IPlaylistOptionItem> = optionItemList
    }

    /**
     * The constructor's privacy and contains arguments become isPrivacy and isContains, and
     * PlaylistStatusParser reads isContains to choose between the remove and add endpoints.
     */
    internal class PlaylistOptionItem(
        id: String, title: String, privacy: Boolean, contains: Boolean,
        addTrackingParams: String, addUrl: String, addEndpoint: String,
        removeTrackingParams: String, removeUrl: String, removeEndpoint: String
    ): IPlaylistOptionItem {
        override var id: String = id
        override var title: String = title
        override var isPrivacy: Boolean = privacy
        override var isContains: Boolean = contains
        override var addServiceEndpoint: IPlaylistOptionItem.IServiceEndpoint =
            object : IPlaylistOptionItem.IServiceEndpoint {
                override var trackingParams = addTrackingParams
                // formatEndpoint converts the raw playlistEditEndpoint text. The url property lives
                // only on this anonymous object and is not part of IServiceEndpoint, so code that
                // sees only the interface type cannot read it.
                override var endpoint = ItemParser.formatEndpoint(addEndpoint)
                var url: String = addUrl
            }
        /**
         * Built the same way as the add endpoint: its text passes through
         * ItemParser.formatEndpoint, and its url is reachable only through this object.
         */
        override var removeServiceEndpoint: IPlaylistOptionItem.IServiceEndpoint =
            object : IPlaylistOptionItem.IServiceEndpoint {
                override var trackingParams: String = removeTrackingParams
                override var endpoint: String = ItemParser.formatEndpoint(removeEndpoint)
                var url: String = removeUrl
            }
    }

}
