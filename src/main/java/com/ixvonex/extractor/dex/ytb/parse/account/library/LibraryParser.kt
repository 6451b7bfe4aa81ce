/*
 * Turns the account library page into one ILibrary. The request builder sends a single browse
 * call, and parseResponse parses and normalizes the JSON before taking the section list.
 * parseSections then sends each section, chosen by its shelf icon type, to a history, playlist or
 * grid-video helper. Each helper takes the raw JSON text of one section's items and returns an
 * empty list when that text or array is empty, so a missing section leaves its list empty instead
 * of failing the page. No continuation is stored, so asking for more always gives an error
 * response.
 */
package com.ixvonex.extractor.dex.ytb.parse.account.library

import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.IHistoryVideoItem
import com.ixvonex.extractor.base.ytb.model.ILibrary
import com.ixvonex.extractor.base.ytb.model.IPlaylistItem
import com.ixvonex.extractor.base.ytb.model.IVideoItem
import com.ixvonex.extractor.base.ytb.model.param.IRequestLibraryParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.bean.HistoryVideoItem
import org.json.JSONArray
import org.json.JSONObject

class LibraryParser : BaseParser<IRequestLibraryParam, ILibrary>() {
    /**
     * The same browseId is added on every call, and no continuation field is ever set here.
     */
    override val requestBuilder = ApiRequestBuilder<IRequestLibraryParam> {
        url = HotFixYtbUrlDef.URL_BASE
        field("browseId", "FElibrary")
    }


    override fun parseMoreResponse(
        requestParam: IRequestLibraryParam,
        response: String
    ): IBaseResponse<ILibrary> {
        // The library comes back as one page, so this ignores the response and returns an error
        // code without parsing anything.
        return errorResponse(-220100, "no more", "")
    }


    override fun parseResponse(
        requestParam: IRequestLibraryParam,
        response: String
    ): IBaseResponse<ILibrary> {
        // A response that is not a JSON object makes this constructor throw, and nothing in this
        // method catches it.
        val jsonObj = JSONObject(response)

        // Normalization runs before any path lookup, so every path below is read from the
        // normalized object.
        ItemParser.normalize(jsonObj)

        val contents =
            JsonPathUtils.getByPath(
                "contents.twoColumnBrowseResultsRenderer.tabs.tabRenderer.content.sectionListRenderer.contents",
                jsonObj
            )
        // An empty path result and an empty array give the same error code with different
        // messages, and both attach the whole normalized JSON as the response text.
        if (!TextUtils.isEmpty(contents)) {
            val contentArray = JSONArray(contents)
            if (contentArray.length() <= 0) {
                return errorResponse(
                    -220000,
                    "contentArray is empty",
                    jsonObj.toString()
                )
            }
            return parseSections(contentArray)
        }
        return errorResponse(-220000, "contents is empty", jsonObj.toString())
    }

    /**
     * Both counts stay empty strings unless a LIKE or WATCH_LATER section appears. If one section
     * type appears twice, its list holds the items of both sections, but the count keeps the later
     * section's title annotation. Sections with any other icon type, or none, are skipped.
     */
    private fun parseSections(contentArray: JSONArray): IBaseResponse<ILibrary> {
        val watchHistoryList = mutableListOf<IHistoryVideoItem>()
        val playlistList = mutableListOf<IPlaylistItem>()
        val watchLaterList = mutableListOf<IVideoItem>()
        val likeList = mutableListOf<IVideoItem>()
        var watchLaterTotalCount = ""
        var likeTotalCount = ""

        var contentJson: JSONObject
        val contentLen = contentArray.length()
        for (i in 0 until contentLen) {
            contentJson = contentArray.getJSONObject(i)
            val sectionIcon =
                JsonPathUtils.getByPath("itemSectionRenderer.contents.shelfRenderer.icon.iconType", contentJson)
            val sectionItems =
                JsonPathUtils.getByPath(
                    "itemSectionRenderer.contents.shelfRenderer.content.gridRenderer.items",
                    contentJson
                )
            val totalCount =
                JsonPathUtils.getByPath(
                    "itemSectionRenderer.contents.shelfRenderer.titleAnnotation.simpleText",
                    contentJson
                )

            when (sectionIcon) {
                // History
                "WATCH_HISTORY" -> watchHistoryList.addAll(parseHistoryVideos(sectionItems))
                // Playlist
                "PLAYLISTS" -> playlistList.addAll(parsePlaylists(sectionItems))
                // Like
                "LIKE" -> {
                    // The count is stored as the annotation's text, unparsed.
                    likeTotalCount = totalCount
                    likeList.addAll(parseGridVideos(sectionItems))
                }
                // Watch Later
                "WATCH_LATER" -> {
                    watchLaterTotalCount = totalCount
                    watchLaterList.addAll(parseGridVideos(sectionItems))
                }
            }
        }
        return SuccessResponse(
            LibraryContent(
                watchLaterTotalCount,
                likeTotalCount,
                watchHistoryList,
                watchLaterList,
                playlistList,
                likeList
            )
        )
    }

    /**
     * Items that ItemParser.parseVideoItem returns null for are dropped, so the result can be
     * shorter than the grid.
     */
    private fun parseHistoryVideos(contents: String?): List<IHistoryVideoItem> {
        if (TextUtils.isEmpty(contents)) {
            return emptyList()
        }
        val contentArray = JSONArray(contents)
        if (contentArray.length() <= 0) {
            return emptyList()
        }

        var contentJson: JSONObject
        val videoList = mutableListOf<IHistoryVideoItem>()

        // parse video groups
        for (jsonIndex in 0 until contentArray.length()) {
            contentJson = contentArray.getJSONObject(jsonIndex)
            val videoItem = ItemParser.parseVideoItem(contentJson)
            if (videoItem != null) {
                // A non-positive watched share is raised to a floor. For example, 0 or -5 becomes
                // 10, while 35 stays 35.
                if (videoItem.percentWatched <= 0) {
                    videoItem.percentWatched = 10
                }

                val menu = JsonPathUtils.getByPath("gridVideoRenderer.menu.menuRenderer.items", contentJson)
                // parseMenu fills the same videoItem from the gridVideoRenderer menu before it is
                // wrapped.
                ItemParser.parseMenu(videoItem, menu)

                // Wrapping comes last, so HistoryVideoItem receives the item after both the
                // percentage floor and the menu parsing.
                videoList.add(HistoryVideoItem(videoItem))
            }
        }

        return videoList
    }

    /**
     * Follows the same steps as parseHistoryVideos, minus the percentage floor and the wrapper.
     * Both the LIKE and the WATCH_LATER shelves go through it.
     */
    private fun parseGridVideos(contents: String?): List<IVideoItem> {
        if (TextUtils.isEmpty(contents)) {
            return emptyList()
        }
        val contentArray = JSONArray(contents)
        if (contentArray.length() <= 0) {
            return emptyList()
        }

        var contentJson: JSONObject
        val videoList = mutableListOf<IVideoItem>()

        // parse video groups
        for (jsonIndex in 0 until contentArray.length()) {
            contentJson = contentArray.getJSONObject(jsonIndex)
            val videoItem = ItemParser.parseVideoItem(contentJson)
            if (videoItem != null) {

                val menu = JsonPathUtils.getByPath("gridVideoRenderer.menu.menuRenderer.items", contentJson)
                ItemParser.parseMenu(videoItem, menu)

                videoList.add(videoItem)
            }
        }

        return videoList
    }

    /**
     * Each grid entry goes through ItemParser.parsePlaylistItem, and null results are left out.
     */
    private fun parsePlaylists(contents: String?): List<IPlaylistItem> {
        if (TextUtils.isEmpty(contents)) {
            return emptyList()
        }
        val contentArray = JSONArray(contents)
        if (contentArray.length() <= 0) {
            return emptyList()
        }

        var contentJson: JSONObject
        val playlistList = mutableListOf<IPlaylistItem>()

        // parse playlists
        for (jsonIndex in 0 until contentArray.length()) {
            contentJson = contentArray.getJSONObject(jsonIndex)
            val playlistItem = parsePlaylistItem(contentJson)
            if (null != playlistItem) {
                playlistList.add(playlistItem)
            }
        }
        return playlistList
    }

    private fun parsePlaylistItem(json: JSONObject): IPlaylistItem? {
        return ItemParser.parsePlaylistItem(json)
    }


    override fun errorResponse(
        code: Int,
        msg: String,
        response: String
    ): IBaseResponse<ILibrary> {
        // Library errors pass null as the third argument, where LikedParser passes an empty list.
        return ErrorResponse(code, msg, null, response)
    }

    /**
     * Holds the values that SuccessResponse returns. All six properties are var, so a receiver can
     * replace counts or lists after parsing.
     */
    class LibraryContent(
        override var watchLaterTotalCount: String,
        override var likeTotalCount: String,
        override var historyList: List<IHistoryVideoItem>,
        override var watchLaterList: List<IVideoItem>,
        override var playlistList: List<IPlaylistItem>,
        override var likeList: List<IVideoItem>
    ) : ILibrary
}
