/*
 * Loads the Watch Later playlist page by page. The first request browses VLWL at URL_BASE; later
 * requests depend on a continuation token that ItemParser keeps under the request's tabTag.
 * parseResponse walks the initial browse JSON through sections and item sections down to the
 * playlist entries. parseMoreResponse reads the flat entry list of a follow-up reply. Both clear
 * the stored continuation first, turn each playlistVideoRenderer entry into a VideoItem with its
 * menu, and save a new token when a continuationItemRenderer appears. A page without one leaves no
 * token stored. Missing or empty content yields error -170000 or -170100.
 */
package com.ixvonex.extractor.dex.ytb.parse.watchlater.list

import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils

import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.IVideoItem
import com.ixvonex.extractor.base.ytb.model.param.IRequestWatchLaterListParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.bean.VideoItem

import org.json.JSONArray
import org.json.JSONObject

class WatchLaterListParser : BaseParser<IRequestWatchLaterListParam, List<IVideoItem>>() {
    override val requestBuilder = ApiRequestBuilder<IRequestWatchLaterListParam> {
        // First and more requests use the same base URL; only the added fields differ.
        url = HotFixYtbUrlDef.URL_BASE
        // A "more" request carries only the continuation the last page stored.
        if (!it.isRequestMore) field("browseId", "VLWL")
    }


    override fun parseResponse(request: IRequestWatchLaterListParam, response: String): IBaseResponse<List<IVideoItem>> {
        // The token is cleared before parsing, so one from an earlier page never survives. The
        // clear also happens when this reply turns out to be an error, leaving nothing stored for
        // tabTag.
        ItemParser.clearContinuation(request.tabTag)
        val root = JSONObject(response)
        // The sections array comes back as JSON text and is parsed again below. An empty result is
        // treated as an error.
        val contents = JsonPathUtils.getString("contents.twoColumnBrowseResultsRenderer.tabs.tabRenderer.content.sectionListRenderer.contents", root)
        if (TextUtils.isEmpty(contents)) {
            return errorResponse(
                -170000,
                "contents is empty",
                root.toString()
            )
        }
        val contentArray = JSONArray(contents)
        // An array that is present but empty fails with the same code as a missing one.
        if (contentArray.length() <= 0) {
            return errorResponse(
                -170000,
                "contentArray is empty",
                root.toString()
            )
        }

        // Items from all sections are collected into one list, in document order.
        val videoItems = mutableListOf<VideoItem>()
        for (i in 0 until contentArray.length()) {
            val contentObj = contentArray.getJSONObject(i)
            val itemSectionContents = JsonPathUtils.getString("itemSectionRenderer.contents", contentObj)
            // A section without item contents is skipped rather than failing the whole page.
            if (TextUtils.isEmpty(itemSectionContents)) {
                continue
            }

            val itemSectionArray = JSONArray(itemSectionContents)
            if (itemSectionArray.length() <= 0) {
                continue
            }

            for (j in 0 until itemSectionArray.length()) {
                val playlistVideoListContents =
                    JsonPathUtils.getString("playlistVideoListRenderer.contents", itemSectionArray.getJSONObject(j))
                if (TextUtils.isEmpty(playlistVideoListContents)) {
                    continue
                }

                val playlistVideoListArray = JSONArray(playlistVideoListContents)
                if (playlistVideoListArray.length() <= 0) {
                    continue
                }

                // Each entry is either a video or the marker holding the next page's continuation.
                // Any other kind is ignored.
                for (k in 0 until playlistVideoListArray.length()) {
                    val playlistVideoObj = playlistVideoListArray.getJSONObject(k)
                    if (playlistVideoObj.has("playlistVideoRenderer")) {
                        ItemParser.apply {
                            val videoItem = parseVideoItem(playlistVideoObj)
                            // Entries that parseVideoItem returns as null are dropped. For the
                            // rest, parseMenu reads the entry's menu items into the item before it
                            // is added.
                            if (videoItem != null) {
                                parseMenu(videoItem, JsonPathUtils.getString("playlistVideoRenderer.menu.menuRenderer.items", playlistVideoObj))
                                videoItems.add(videoItem)
                            }

                        }
                    } else if (playlistVideoObj.has("continuationItemRenderer")) {
                        // The token is saved under tabTag for the next page's request.
                        ItemParser.saveContinuation(playlistVideoObj, request.tabTag)
                    }
                }
            }
        }

        // An empty list still counts as success when sections existed but held no videos.
        return SuccessResponse(videoItems)
    }

    override fun parseMoreResponse(request: IRequestWatchLaterListParam, response: String): IBaseResponse<List<IVideoItem>> {
        // The same clear-then-save cycle as the first page, so each reply replaces the previous
        // token or leaves none.
        ItemParser.clearContinuation(request.tabTag)
        val root = JSONObject(response)
        // Continuation replies list their entries directly in one array, with no section nesting.
        val continuationItems =
            JsonPathUtils.getString("onResponseReceivedActions.appendContinuationItemsAction.continuationItems", root)
        if (TextUtils.isEmpty(continuationItems)) {
            return errorResponse(
                -170100,
                "continuationItems is empty",
                root.toString()
            )
        }
        val continuationItemArray = JSONArray(continuationItems)

        val length = continuationItemArray.length()
        if (length <= 0) {
            return errorResponse(
                -170100,
                "continuationItemArray is empty",
                root.toString()
            )
        }

        val videoItems: MutableList<VideoItem> = mutableListOf()
        for (k in 0 until length) {
            val continuationItemObj = continuationItemArray.getJSONObject(k)
            // Entries are handled exactly as in the first page: videos with a menu are added, and
            // a marker stores the next token.
            if (continuationItemObj.has("playlistVideoRenderer")) {
                ItemParser.apply {
                    val videoItem = parseVideoItem(continuationItemObj)
                    if (videoItem != null) {
                        parseMenu(videoItem, JsonPathUtils.getString("playlistVideoRenderer.menu.menuRenderer.items", continuationItemObj))
                        videoItems.add(videoItem)
                    }
                }
            } else if (continuationItemObj.has("continuationItemRenderer")) {
                ItemParser.saveContinuation(continuationItemObj, request.tabTag)
            }
        }

        return SuccessResponse(videoItems)
    }

    /**
     * Errors carry an empty list rather than null, along with the raw response.
     */
    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<List<IVideoItem>> {
        return ErrorResponse(code, msg, emptyList(), response)
    }

}
