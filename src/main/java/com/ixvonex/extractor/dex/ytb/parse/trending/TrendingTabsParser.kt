/*
 * Loads the trending page and splits it into two parts: the list of other trending tabs and the
 * videos shown on the page. parseResponse first finds a tab list, preferring the channel-list
 * submenu and falling back to the top-level tabs array, and passes it to parseTabs. It then reads
 * the section list by a direct path and passes it to parseShelves. parseShelves reads plain video
 * entries through ItemParser and grid entries through parseGridVideo. Both helpers fill the same
 * Trending object, and exceptions raised inside the try become an error response with null data.
 */
package com.ixvonex.extractor.dex.ytb.parse.trending

import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseItem
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.ITrending
import com.ixvonex.extractor.base.ytb.model.ITrendingTab
import com.ixvonex.extractor.base.ytb.model.param.IRequestTrendingParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.common.util.BooleanUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.bean.Trending
import com.ixvonex.extractor.dex.ytb.parse.bean.TrendingTab
import com.ixvonex.extractor.dex.ytb.parse.bean.VideoItem
import org.json.JSONArray
import org.json.JSONObject

class TrendingTabsParser : BaseParser<IRequestTrendingParam, ITrending>() {
    /**
     * Only the trending browse id is sent; unlike the items request, no tab endpoint is attached.
     */
    override val requestBuilder = ApiRequestBuilder<IRequestTrendingParam> {
        url = HotFixYtbUrlDef.URL_BASE
        field("browseId", "FEtrending")
    }


    /**
     * Turns each entry not marked selected into a TrendingTab. Submenu entries have no
     * tabRenderer.selected value, so they parse as false and are all kept. Each field is read from
     * the submenu avatar shape first and from the tabRenderer shape if empty, so either input
     * parseResponse passes will work. tabList is assigned only when the array is non-empty.
     */
    private fun parseTabs(trending: Trending, contents: String) {
        val contentArray = JSONArray(contents)

        if (contentArray.length() > 0) {
            val trendingTabList: MutableList<ITrendingTab> = java.util.ArrayList()
            for (i in 0 until contentArray.length()) {
                val itemJson = contentArray.get(i)
                val selected = BooleanUtils.parseBoolean(JsonPathUtils.getValue("tabRenderer.selected", itemJson), false)
                if (!selected) {
                    // The icon has no tabRenderer fallback, so tabs read from the top-level tabs
                    // array get an empty image.
                    var icon = JsonPathUtils.getValue("channelListSubMenuAvatarRenderer.thumbnail.thumbnails.url", itemJson)
                    var title = JsonPathUtils.getValue("channelListSubMenuAvatarRenderer.title.simpleText", itemJson)
                    if (TextUtils.isEmpty(title)) {
                        title = JsonPathUtils.getValue("tabRenderer.title", itemJson)
                    }
                    var endPoint = JsonPathUtils.getValue("channelListSubMenuAvatarRenderer.navigationEndpoint.browseEndpoint", itemJson)
                    if (TextUtils.isEmpty(endPoint)) {
                        endPoint = JsonPathUtils.getValue("tabRenderer.endpoint.browseEndpoint", itemJson)
                    }
                    var url = JsonPathUtils.getValue("channelListSubMenuAvatarRenderer.navigationEndpoint.commandMetadata.webCommandMetadata.url", itemJson)
                    if (TextUtils.isEmpty(url)) {
                        url = JsonPathUtils.getValue("tabRenderer.endpoint.commandMetadata.webCommandMetadata.url", itemJson)
                    }
                    val trendingTab = TrendingTab()
                    icon = if (icon.isEmpty() || icon.startsWith("http")) {
                        icon
                    } else {
                        "https:$icon"
                    }
                    trendingTab.image = icon
                    trendingTab.title = title
                    trendingTab.endPoint = endPoint
                    trendingTab.url = url
                    trendingTabList.add(trendingTab)
                }
            }
            trending.tabList = trendingTabList
        }
    }

    /**
     * Gathers items from every section into one list, in section order and then shelf order, and
     * assigns it only when the section array is non-empty. Entries that are neither videoRenderer
     * nor gridVideoRenderer are ignored. A shelf entry that is not a JSON object makes
     * getJSONObject throw, which fails the whole response.
     */
    private fun parseShelves(trending: Trending, contents: String) {
        val contentArray = JSONArray(contents)

        if (contentArray.length() > 0) {
            val items: MutableList<IBaseItem> = java.util.ArrayList()
            for (i in 0 until contentArray.length()) {
                val itemJson = contentArray.get(i)

                // Expanded shelves are tried first and horizontal lists second. A section with
                // neither adds no items.
                var shelvesItems = JsonPathUtils.getValue("itemSectionRenderer.contents.shelfRenderer.content.expandedShelfContentsRenderer.items", itemJson)
                if (TextUtils.isEmpty(shelvesItems)) {
                    shelvesItems = JsonPathUtils.getValue("itemSectionRenderer.contents.shelfRenderer.content.horizontalListRenderer.items", itemJson)
                }
                // An empty path result is replaced by "[]" so that JSONArray gets valid input and
                // the inner loop does not run.
                val shelvesItemArray = JSONArray(shelvesItems.ifEmpty { "[]" })
                if (shelvesItemArray.length() > 0) {
                    for (j in 0 until shelvesItemArray.length()) {
                        val json = shelvesItemArray.getJSONObject(j)
                        // Plain video entries also get their menu parsed. Grid entries skip menus
                        // and instead read the watch-later toggle inside parseGridVideo.
                        if (json.has("videoRenderer")) {
                            val item = ItemParser.parseVideoItem(json)
                            item?.let {
                                ItemParser.parseMenu(item, JsonPathUtils.getValue("videoRenderer.menu.menuRenderer.items", json))
                                items.add(it)
                            }
                        } else if (json.has("gridVideoRenderer")) {
                            val item = parseGridVideo(json)
                            item?.let {
                                items.add(it)
                            }
                        }
                    }
                }
            }
            trending.itemList = items
        }
    }

    /**
     * Builds a VideoItem from a grid entry, or returns null, which drops the entry. It returns
     * null when either the video id or the duration text is empty; for example, a grid entry with
     * no time-status overlay is skipped.
     */
    private fun parseGridVideo(json: JSONObject): VideoItem? {
        val id = JsonPathUtils.getValue("gridVideoRenderer.videoId", json)
        val duration = JsonPathUtils.getValue("gridVideoRenderer.thumbnailOverlays.thumbnailOverlayTimeStatusRenderer.text.simpleText", json)
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(duration)) {
            return null
        }
        val title = JsonPathUtils.getValue("gridVideoRenderer.title.runs.text", json)
        val desc = JsonPathUtils.getValue("gridVideoRenderer.title.accessibility.accessibilityData.label", json)
        val publishedTime = JsonPathUtils.getValue("gridVideoRenderer.publishedTimeText.simpleText", json)
        val viewCount = JsonPathUtils.getValue("gridVideoRenderer.shortViewCountText.simpleText", json)
        val thumbnails = JsonPathUtils.getValue("gridVideoRenderer.thumbnail.thumbnails", json)
        val image = ItemParser.parseThumbnail(thumbnails)
        val channelImage = JsonPathUtils.getValue("gridVideoRenderer.channelThumbnail.thumbnails.url", json)
        val channelName = JsonPathUtils.getValue("gridVideoRenderer.shortBylineText.runs.text", json)
        val channelId = JsonPathUtils.getValue("gridVideoRenderer.shortBylineText.runs.navigationEndpoint.browseEndpoint.browseId", json)
        var channelUrl = JsonPathUtils.getValue("gridVideoRenderer.shortBylineText.runs.navigationEndpoint.commandMetadata.webCommandMetadata.url", json)
        channelUrl = if (channelUrl.startsWith("http")) channelUrl else "https://www.youtube.com" + channelUrl


        val item = VideoItem()
        item.id = id
        item.image = image
        // The watch URL is built from the id rather than read from the JSON.
        item.url = "https://www.youtube.com/watch?v=$id"
        item.desc = desc
        item.title = title
        item.publishedAt = publishedTime
        item.duration = duration
        item.viewCount = viewCount
        item.channelId = channelId
        item.channelName = channelName
        item.channelUrl = channelUrl
        item.channelImage = channelImage

        // The toggle is read only when its untoggled icon is WATCH_LATER or DELETE, compared
        // case-insensitively. isWatchLater is true only for DELETE. The URL, tracking params and
        // endpoint come from the untoggled service endpoint in both cases.
        val toggleButtonJson = JsonPathUtils.getValue("gridVideoRenderer.thumbnailOverlays.thumbnailOverlayToggleButtonRenderer", json)
        if (!TextUtils.isEmpty(toggleButtonJson)) {
            val toggleButton = JSONObject(toggleButtonJson)
            val untoggledIcon = JsonPathUtils.getValue("untoggledIcon", toggleButton)
            if ("WATCH_LATER".equals(untoggledIcon, ignoreCase = true) || "DELETE".equals(untoggledIcon, ignoreCase = true)) {
                val isWatchLater = "DELETE".equals(untoggledIcon, ignoreCase = true)
                val watchLaterUrl = JsonPathUtils.getValue("untoggledServiceEndpoint.commandMetadata.webCommandMetadata.apiUrl", toggleButton)

                val watchLaterTrackingParams = JsonPathUtils.getValue("untoggledServiceEndpoint.clickTrackingParams", toggleButton)

                val watchLaterEndPoint = JsonPathUtils.getValue("untoggledServiceEndpoint.playlistEditEndpoint", toggleButton)


                item.isWatchLater = isWatchLater
                item.watchLaterUrl = watchLaterUrl
                item.watchLaterTrackingParams = watchLaterTrackingParams
                item.watchLaterEndPoint = watchLaterEndPoint
            }
        }

        return item
    }

    override fun parseMoreResponse(requestParam: IRequestTrendingParam, response: String) = errorResponse(-120100, "no more", "")

    /**
     * The submenu path reaches through the tabs array. If it yields nothing, the whole tabs array
     * is passed to parseTabs, which then reads the tabRenderer fields.
     */
    override fun parseResponse(requestParam: IRequestTrendingParam, response: String): IBaseResponse<ITrending> {
        try {
            val jsonObject = JSONObject(response)
            val trending = Trending()
            var tabsChannelList = JsonPathUtils.getValue("contents.twoColumnBrowseResultsRenderer.tabs.tabRenderer.content.sectionListRenderer.subMenu.channelListSubMenuRenderer.contents", jsonObject)

            if (TextUtils.isEmpty(tabsChannelList)) {
                tabsChannelList = JsonPathUtils.getValue("contents.twoColumnBrowseResultsRenderer.tabs", jsonObject)
            }
            if (!TextUtils.isEmpty(tabsChannelList)) {
                parseTabs(trending, tabsChannelList)
            }
            // The section list is read by the same direct path whichever tab source was used. If
            // it is missing, parseShelves is skipped and the Trending is still returned as a
            // success.
            val tabContent = JsonPathUtils.getValue("contents.twoColumnBrowseResultsRenderer.tabs.tabRenderer.content.sectionListRenderer.contents", jsonObject)
            if (!TextUtils.isEmpty(tabContent)) {
                parseShelves(trending, tabContent)
            }
            return SuccessResponse(trending)
        } catch (e: Exception) {
            // A null localizedMessage falls back to the exception's class name.
            return errorResponse(-120000, e.localizedMessage ?: e.javaClass.simpleName, response)
        }
    }

    /**
     * Unlike the items parser, errors here carry null data rather than an empty value.
     */
    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<ITrending> {
        return ErrorResponse(code, msg, null, response)
    }
}
