/*
 * Turns browse responses for a channel's playlists tab into IChannelPlaylistInfo, for both the
 * first page and continuation pages. In request-more mode, requestBuilder sends the continuation
 * token and click-tracking value that parseItems saved in YoutubeParamsMap under keys built from
 * the browseId, so a page must be parsed for a channel before its next page can be requested.
 * parseResponse finds the playlists tab and reads its filter, sort and grid playlists, falling
 * back to shelves through parseShelves and parseShelf when the grid yields nothing;
 * parseMoreResponse only reads appended items.
 */
package com.ixvonex.extractor.dex.ytb.parse.channel.playlist

import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.IPlaylistItem
import com.ixvonex.extractor.base.ytb.model.channel.IChannelShelfInfo
import com.ixvonex.extractor.base.ytb.model.channel.tab_playlist.IChannelPlaylistInfo
import com.ixvonex.extractor.base.ytb.model.param.channel.IRequestChannelTabParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.ChannelShelfInfo
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.ChannelSortInfo
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.tab_playlist.ChannelPlaylistInfo
import org.json.JSONArray
import org.json.JSONObject

class ChannelPlaylistParser : BaseParser<IRequestChannelTabParam, IChannelPlaylistInfo>() {
    /**
     * Both map lookups in the request-more branch use the same prefix-plus-browseId keys that
     * parseItems writes, so they return whatever the latest parsed page for this channel stored;
     * that is the empty string when every entry of that page parsed as a playlist.
     */
    override val requestBuilder = ApiRequestBuilder<IRequestChannelTabParam> {
        url = HotFixYtbUrlDef.URL_BASE
        if (it.isRequestMore) {
            field("continuation", YoutubeParamsMap.getInstance()[YoutubeParamsMap.PLAYLIST_TOKEN_KEY_PREFIX + it.browseId])
            clickTracking(YoutubeParamsMap.getInstance()[YoutubeParamsMap.PLAYLIST_TRACKING_KEY_PREFIX + it.browseId])
        } else {
            field("browseId", it.browseId)
            field("params", it.params)
        }
    }

    /**
     * Builds one shelf from a shelfRenderer object, keeping only horizontal-list entries that
     * carry a gridPlaylistRenderer and that ItemParser.parsePlaylistItem accepts; each entry is
     * passed whole, not just its renderer. Returns null when no playlist survives, so parseShelves
     * drops empty shelves.
     */
    private fun parseShelf(shelf: JSONObject): IChannelShelfInfo? {
        var title = JsonPathUtils.getString("title.runs", shelf)
        title = ItemParser.parseRunsText(title)
        val subTitle = JsonPathUtils.getString("subtitle.simpleText", shelf)
        val clickTrackingParam = JsonPathUtils.getString("endpoint.clickTrackingParams", shelf)
        val url = JsonPathUtils.getString("endpoint.commandMetadata.webCommandMetadata.url", shelf)
        val apiUrl = JsonPathUtils.getString("endpoint.commandMetadata.webCommandMetadata.apiUrl", shelf)
        val browseId = JsonPathUtils.getString("endpoint.browseEndpoint.browseId", shelf)
        var horizontalItems = JsonPathUtils.getString("content.horizontalListRenderer.items", shelf)
        val playlists = ArrayList<IPlaylistItem>()
        var infoType = ""
        if (!TextUtils.isEmpty(horizontalItems)) {
            val horizontalItemsArray = JSONArray(horizontalItems)
            var i = 0
            val len = horizontalItemsArray.length()
            while (i < len) {
                val entry = horizontalItemsArray.getJSONObject(i)
                // horizontalItems is reused here only as a presence check; the loop bound was
                // already taken from horizontalItemsArray, so overwriting it does not change
                // iteration.
                horizontalItems = JsonPathUtils.getString("gridPlaylistRenderer", entry)
                if (!TextUtils.isEmpty(horizontalItems)) {
                    infoType = "playlist"
                    ItemParser.parsePlaylistItem(entry)?.apply {
                        playlists.add(this)
                    }
                }
                i++
            }
        }
        if (playlists.isEmpty()) return null
        val shelfInfo = ChannelShelfInfo()
        shelfInfo.title = title
        shelfInfo.subTitle = subTitle
        shelfInfo.infoType = infoType
        shelfInfo.actionType = "playlist"
        shelfInfo.clickTrackingParams = clickTrackingParam
        shelfInfo.url = url
        shelfInfo.apiUrl = apiUrl
        shelfInfo.browseId = browseId
        shelfInfo.itemList = playlists
        return shelfInfo
    }

    /**
     * Scans tabs in order and returns on the first whose URL ends with "/playlists"; missing tabs,
     * an empty array or no matching tab all give the same error code with the raw response
     * attached. A tab element that is not an object makes getJSONObject throw JSONException, which
     * is not caught here.
     */
    override fun parseResponse(requestParam: IRequestChannelTabParam, response: String): IBaseResponse<IChannelPlaylistInfo> {
        val jsonObject = JSONObject(response)
        val tabs = JsonPathUtils.getString("contents.twoColumnBrowseResultsRenderer.tabs", jsonObject)
        if (TextUtils.isEmpty(tabs)) return errorResponse(-240002, "content is empty!", jsonObject.toString())
        val tabsArray = JSONArray(tabs)
        if (tabsArray.length() == 0) {
            return errorResponse(-240002, "content is empty!", jsonObject.toString())
        }
        var i = 0
        val len = tabsArray.length()
        while (i < len) {
            val tab = tabsArray.getJSONObject(i)
            val tabUrl = JsonPathUtils.getString("tabRenderer.endpoint.commandMetadata.webCommandMetadata.url", tab)
            if (tabUrl.endsWith("/playlists")) {
                val channelPlaylistInfo = ChannelPlaylistInfo()
                val filterItems = JsonPathUtils.getString("tabRenderer.content.sectionListRenderer.subMenu.channelSubMenuRenderer.contentTypeSubMenuItems", tab)
                // 解析Filter即可
                val filterList = ItemParser.parseTabItems(filterItems)
                // 解析Sort
                val sortString = JsonPathUtils.getString("tabRenderer.content.sectionListRenderer.subMenu.channelSubMenuRenderer.sortSetting.sortFilterSubMenuRenderer", tab)
                // Sort stays a default ChannelSortInfo unless the sort menu yields at least one
                // parsed item; the title is copied only together with items.
                val sort = ChannelSortInfo()
                if (sortString.isNotEmpty()) {
                    val sortJson = JSONObject(sortString)
                    val subMenuItems = sortJson.optString("subMenuItems")
                    val items = ItemParser.parseTabItems(subMenuItems)
                    if (items.isNotEmpty()) {
                        sort.title = sortJson.optString("title")
                        sort.item = items
                    }
                }
                val gridItems = JsonPathUtils.getString("tabRenderer.content.sectionListRenderer.contents.itemSectionRenderer.contents.gridRenderer.items", tab)
                val gridPlaylists = ArrayList<IPlaylistItem>()
                if (!TextUtils.isEmpty(gridItems)) {
                    // parseItems also saves this channel's continuation data and sets
                    // hasMorePlaylists; when gridItems is missing the call is skipped, so this
                    // response updates neither.
                    gridPlaylists.addAll(parseItems(JSONArray(gridItems), requestParam, channelPlaylistInfo))
                }
                val shelves = ArrayList<IChannelShelfInfo>()
                // Shelves are only a fallback: if the grid produced at least one playlist,
                // shelfList stays empty even when the response also has shelves.
                if (gridPlaylists.isEmpty()) {
                    shelves.addAll(parseShelves(tab))
                }
                channelPlaylistInfo.filter = filterList
                channelPlaylistInfo.sort = sort
                channelPlaylistInfo.itemList = gridPlaylists
                channelPlaylistInfo.shelfList = shelves
                return SuccessResponse(channelPlaylistInfo)
            }
            i++
        }
        return errorResponse(-240002, "content is empty!", jsonObject.toString())
    }

    /**
     * An empty continuation array is not rejected: it yields a success with an empty itemList, and
     * parseItems stores empty token and tracking values and sets hasMorePlaylists to false.
     * Filter, sort and shelves keep their defaults.
     */
    override fun parseMoreResponse(requestParam: IRequestChannelTabParam, response: String): IBaseResponse<IChannelPlaylistInfo> {
        val jsonObject = JSONObject(response)
        val continuationItems = JsonPathUtils.getString("onResponseReceivedActions.appendContinuationItemsAction.continuationItems", jsonObject)
        if (TextUtils.isEmpty(continuationItems)) return errorResponse(-240102, "content is empty!", jsonObject.toString())

        // 正常解析
        val channelPlaylistInfo = ChannelPlaylistInfo()
        channelPlaylistInfo.itemList = parseItems(JSONArray(continuationItems), requestParam, channelPlaylistInfo)
        return SuccessResponse(channelPlaylistInfo)
    }

    /**
     * Any entry that ItemParser.parsePlaylistItem rejects is read as a continuation entry, and a
     * later rejected entry overwrites the values of an earlier one. Example: three playlists
     * followed by one continuationItemRenderer give a three-item list, the fourth entry's token
     * saved for this browseId, and hasMorePlaylists true.
     */
    private fun parseItems(playlistItems: JSONArray, param: IRequestChannelTabParam, info: ChannelPlaylistInfo): List<IPlaylistItem> {
        val playlists = ArrayList<IPlaylistItem>()
        var token = ""
        var trackingParam = ""
        var i = 0
        val len = playlistItems.length()
        while (i < len) {
            val playlistItem = playlistItems.getJSONObject(i)
            val playlist = ItemParser.parsePlaylistItem(playlistItem)
            if (playlist != null) {
                playlists.add(playlist)
            } else {
                token = JsonPathUtils.getString("continuationItemRenderer.continuationEndpoint.continuationCommand.token", playlistItem)
                trackingParam = JsonPathUtils.getString("continuationItemRenderer.continuationEndpoint.clickTrackingParams", playlistItem)
            }
            i++
        }
        // Remember the continuation data per channel for loading the next page
        YoutubeParamsMap.getInstance().put(YoutubeParamsMap.PLAYLIST_TOKEN_KEY_PREFIX + param.browseId, token)
        YoutubeParamsMap.getInstance().put(YoutubeParamsMap.PLAYLIST_TRACKING_KEY_PREFIX + param.browseId, trackingParam)
        info.hasMorePlaylists = !TextUtils.isEmpty(token)
        return playlists
    }

    /**
     * Collects shelves from each section's itemSectionRenderer.contents.shelfRenderer; sections
     * without that path and shelves that parseShelf rejects are skipped, and a missing contents
     * path gives an empty list.
     */
    private fun parseShelves(tab: JSONObject): List<IChannelShelfInfo> {
        val shelfList = ArrayList<IChannelShelfInfo>()
        val contents = JsonPathUtils.getString("tabRenderer.content.sectionListRenderer.contents", tab)
        if (!TextUtils.isEmpty(contents)) {
            val contentsArray = JSONArray(contents)
            var i = 0
            val len = contentsArray.length()
            while (i < len) {
                val contentObject = contentsArray.getJSONObject(i)
                val shelf = JsonPathUtils.getString("itemSectionRenderer.contents.shelfRenderer", contentObject)
                if (!TextUtils.isEmpty(shelf)) {
                    parseShelf(JSONObject(shelf))?.apply {
                        shelfList.add(this)
                    }
                }
                i++
            }
        }
        return shelfList
    }

    /**
     * Error results carry a fresh, empty ChannelPlaylistInfo plus the raw response text, so
     * callers get a non-null info object with the code and message.
     */
    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<IChannelPlaylistInfo> {
        return ErrorResponse(code, msg, ChannelPlaylistInfo(), response)
    }
}
