/*
 * Parses the liked-videos playlist into ILikedVideoItem lists, for the first page and for
 * continuation pages. Both parse paths clear the continuation stored for the request's tabTag.
 * Each then finds the item array at its own path and hands it to parseItems. parseItems stores any
 * continuationItemRenderer under that tabTag through ItemParser, which the next "more" request
 * relies on. Each playable video becomes a LikedVideoItem, which also gets its remove-like URL,
 * tracking params and endpoint when its menu offers a remove-like entry.
 */
package com.ixvonex.extractor.dex.ytb.parse.user.liked.videos

import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.ILikedVideoItem
import com.ixvonex.extractor.base.ytb.model.param.IRequestLikedListParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.common.util.LogUtil
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.bean.LikedVideoItem
import com.ixvonex.extractor.dex.ytb.parse.bean.VideoItem
import org.json.JSONArray
import org.json.JSONObject

class LikedParser : BaseParser<IRequestLikedListParam, List<ILikedVideoItem>>() {
    override val requestBuilder = ApiRequestBuilder<IRequestLikedListParam> {
        url = HotFixYtbUrlDef.URL_BASE
        // A "more" request carries only the continuation the last page stored.
        if (!it.isRequestMore) field("browseId", "VLLL")
    }


    override fun parseResponse(
        requestParam: IRequestLikedListParam,
        response: String
    ): IBaseResponse<List<ILikedVideoItem>> {
        // This runs before the JSON is parsed or checked, so it happens even when the call then
        // returns an error or throws.
        ItemParser.clearContinuation(requestParam.tabTag)
        val jsonObj = JSONObject(response)
        val contents =
            JsonPathUtils.getByPath(
                "contents.twoColumnBrowseResultsRenderer.tabs.tabRenderer.content.sectionListRenderer.contents.itemSectionRenderer.contents.playlistVideoListRenderer.contents",
                jsonObj
            )
        // The code -260000 marks first-page failures and -260100 marks continuation failures, so a
        // caller can tell which stage failed.
        if (TextUtils.isEmpty(contents)) {
            return errorResponse(-260000, "contents is empty", jsonObj.toString())
        }
        val contentArray = JSONArray(contents)
        if (contentArray.length() <= 0 || TextUtils.isEmpty(contents)) {
            return errorResponse(
                -260000,
                "contentArray is empty",
                jsonObj.toString()
            )
        }
        // Success can still carry an empty list, for example when every entry is a continuation or
        // not playable.
        return SuccessResponse(parseItems(contentArray, requestParam.tabTag))
    }

    override fun parseMoreResponse(
        requestParam: IRequestLikedListParam,
        response: String
    ): IBaseResponse<List<ILikedVideoItem>> {
        ItemParser.clearContinuation(requestParam.tabTag)
        val jsonObj = JSONObject(response)
        // Continuation pages put their items under onResponseReceivedActions instead of the browse
        // tree, which is why this override uses its own path.
        val contents =
            JsonPathUtils.getByPath(
                "onResponseReceivedActions.appendContinuationItemsAction.continuationItems",
                jsonObj
            )
        if (TextUtils.isEmpty(contents)) {
            return errorResponse(
                -260100,
                "continuationItems is empty",
                jsonObj.toString()
            )
        }
        val contentArray = JSONArray(contents)
        if (contentArray.length() <= 0 || TextUtils.isEmpty(contents)) {
            return errorResponse(
                -260100,
                "contentArray is empty",
                jsonObj.toString()
            )
        }
        return SuccessResponse(parseItems(contentArray, requestParam.tabTag))
    }

    /**
     * itemKey is the request's tabTag. Continuation renderers are saved under it and never become
     * items.
     */
    private fun parseItems(contentArray: JSONArray, itemKey: String): MutableList<ILikedVideoItem> {
        val videoItems = mutableListOf<ILikedVideoItem>()
        contentArray.let { array ->
            var contentItem: JSONObject
            var playlistVideoRenderer: JSONObject?
            val contentLen = array.length()
            for (index in 0 until contentLen) {
                contentItem = array.optJSONObject(index)
                // parse continuation
                if (contentItem.has("continuationItemRenderer")) {
                    ItemParser.saveContinuation(contentItem, itemKey)
                    continue
                }

                // parse video item
                val videoItem = ItemParser.parseVideoItem(contentItem) ?: continue
                playlistVideoRenderer = contentItem.optJSONObject("playlistVideoRenderer")
                // optBoolean gives false for a missing key, so an entry without an isPlayable flag
                // is dropped along with ones marked false.
                if (playlistVideoRenderer != null && playlistVideoRenderer.optBoolean("isPlayable")) {
                    val item = parseLikedItem(
                        videoItem, JsonPathUtils.getByPath(
                            "playlistVideoRenderer.menu.menuRenderer.items",
                            contentItem
                        )
                    )
                    if (item != null) {
                        videoItems.add(item)
                    }
                }
            }
        }
        return videoItems
    }

    /**
     * The result always wraps item in a LikedVideoItem. The remove-like fields are set only by a
     * menu entry whose icon is DELETE in any case, whose apiUrl ends in removelike and whose
     * likeEndpoint is non-empty. The first such entry wins and returns at once. Any exception
     * while reading the menu is logged and gives a plain wrapper, so one bad menu does not fail
     * the page.
     */
    private fun parseLikedItem(item: VideoItem, menu: String?): ILikedVideoItem {
        var likedItem: ILikedVideoItem
        if (TextUtils.isEmpty(menu)) {
            likedItem = LikedVideoItem(item)
        } else {
            // parseMenu fills item before any wrapper is made, so every branch below wraps the
            // menu-filled item.
            ItemParser.parseMenu(item, menu)

            // look for the remove-like entry of the menu
            try {
                val menuArray = JSONArray(menu)
                if (menuArray.length() <= 0) {
                    likedItem = LikedVideoItem(item)
                } else {
                    var menuItem: JSONObject
                    val len = menuArray.length()
                    for (jsonIndex in 0 until len) {
                        menuItem = menuArray.getJSONObject(jsonIndex)

                        val iconType =
                            JsonPathUtils.getByPath("menuServiceItemRenderer.icon.iconType", menuItem)
                        val removeLikeUrl =
                            JsonPathUtils.getByPath(
                                "menuServiceItemRenderer.serviceEndpoint.commandMetadata.webCommandMetadata.apiUrl",
                                menuItem
                            )
                        val likeTrackingParams =
                            JsonPathUtils.getByPath(
                                "menuServiceItemRenderer.serviceEndpoint.clickTrackingParams",
                                menuItem
                            )

                        // For example, an entry with iconType "delete" and an apiUrl ending in
                        // removelike matches. The same icon with any other URL ending is passed
                        // over.
                        if ("DELETE".equals(iconType, ignoreCase = true)
                            && removeLikeUrl.endsWith("removelike")
                        ) {
                            val likeEndpoint =
                                JsonPathUtils.getByPath(
                                    "menuServiceItemRenderer.serviceEndpoint.likeEndpoint",
                                    menuItem
                                )
                            if (!TextUtils.isEmpty(likeEndpoint)) {
                                val endPointObj = JSONObject(likeEndpoint)
                                // The stored endpoint omits status, actions and likeParams. Every
                                // other key is passed through to formatEndpoint.
                                endPointObj.remove("status")
                                endPointObj.remove("actions")
                                endPointObj.remove("likeParams")
                                likedItem = LikedVideoItem(item)
                                likedItem.removeLikeUrl = removeLikeUrl
                                likedItem.removeLikeTrackingParams = likeTrackingParams
                                // formatEndpoint receives the trimmed endpoint as JSON text, and
                                // its result is stored unchanged.
                                likedItem.removeLikeEndPoint =
                                    ItemParser.formatEndpoint(endPointObj.toString())
                                return likedItem
                            }
                        }
                    }
                    // Reached when no entry matched, or when every match had an empty
                    // likeEndpoint.
                    likedItem = LikedVideoItem(item)
                }
            } catch (e: Throwable) {
                LogUtil.logError("parseLikedMenu", LogUtil.stackTraceOf(e))
                likedItem = LikedVideoItem(item)
            }
        }
        return likedItem
    }


    override fun errorResponse(
        code: Int,
        msg: String,
        response: String
    ): IBaseResponse<List<ILikedVideoItem>> {
        // Errors here carry an empty list as the third argument, not null.
        return ErrorResponse(code, msg, emptyList(), response)
    }

}
