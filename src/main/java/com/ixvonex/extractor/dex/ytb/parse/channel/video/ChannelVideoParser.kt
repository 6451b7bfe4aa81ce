/*
 * Turns browse responses for a channel's videos tab into IChannelVideoInfo, for both the first
 * page and continuation pages. It stores its continuation token and tracking value under the
 * VIDEO_ key prefixes, so paging through a channel's videos leaves the playlist paging state for
 * the same browseId untouched. parseResponse and parseMoreResponse both hand their item array to
 * parseVideos, which fills the info object and records next-page data; a request-more call needs
 * that data from an earlier parse for the same channel.
 */
package com.ixvonex.extractor.dex.ytb.parse.channel.video

import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.channel.tab_video.IChannelVideoInfo
import com.ixvonex.extractor.base.ytb.model.param.channel.IRequestChannelTabParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import com.ixvonex.extractor.dex.ytb.parse.bean.VideoItem
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.ChannelSortInfo
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.tab_video.ChannelVideoInfo
import org.json.JSONArray
import org.json.JSONObject

class ChannelVideoParser : BaseParser<IRequestChannelTabParam, IChannelVideoInfo>() {
    override val requestBuilder = ApiRequestBuilder<IRequestChannelTabParam> {
        url = HotFixYtbUrlDef.URL_BASE
        if (it.isRequestMore) {
            // Reads the token parseVideos last stored for this browseId; it is the empty string
            // when every entry of that page parsed as a video.
            field("continuation", YoutubeParamsMap.getInstance()[YoutubeParamsMap.VIDEO_TOKEN_KEY_PREFIX + it.browseId])
            clickTracking(YoutubeParamsMap.getInstance()[YoutubeParamsMap.VIDEO_TRACKING_KEY_PREFIX + it.browseId])
        } else {
            field("browseId", it.browseId)
            field("params", it.params)
        }
    }


    override fun parseResponse(requestParam: IRequestChannelTabParam, response: String): IBaseResponse<IChannelVideoInfo> {
        val responseObject = JSONObject(response)
        val tabs = JsonPathUtils.getString("contents.twoColumnBrowseResultsRenderer.tabs", responseObject)
        if (TextUtils.isEmpty(tabs)) {
            return errorResponse(-240001, "content is empty!", responseObject.toString())
        }
        val tabsArray = JSONArray(tabs)
        if (tabsArray.length() == 0) {
            return errorResponse(-240001, "content is empty!", responseObject.toString())
        }
        var i = 0
        val size = tabsArray.length()
        while (i < size) {
            val tab = tabsArray.getJSONObject(i)
            val tabUrl = JsonPathUtils.getString("tabRenderer.endpoint.commandMetadata.webCommandMetadata.url", tab)
            // Only the first tab whose URL ends with "/videos" is used; the method returns from
            // inside this block on both success and failure.
            if (tabUrl.endsWith("/videos")) {
                val filterItems = JsonPathUtils.getString("tabRenderer.content.sectionListRenderer.subMenu.channelSubMenuRenderer.contentTypeSubMenuItems", tab)
                // 解析Filter即可
                val filterList = ItemParser.parseTabItems(filterItems)
                // 解析Sort
                val sortString = JsonPathUtils.getString("tabRenderer.content.sectionListRenderer.subMenu.channelSubMenuRenderer.sortSetting.sortFilterSubMenuRenderer", tab)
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
                // There is no shelf fallback: a videos tab whose grid is missing or empty ends as
                // an error with code 200, not a success with an empty list.
                if (TextUtils.isEmpty(gridItems)) {
                    return errorResponse(200, "content is empty!", responseObject.toString())
                }
                val contentsArray = JSONArray(gridItems)
                if (contentsArray.length() == 0) {
                    return errorResponse(200, "content is empty!", responseObject.toString())
                }
                val channelVideoInfo = ChannelVideoInfo()
                // parseVideos sets itemList and hasMoreVideos on channelVideoInfo and saves the
                // continuation data; sort and filter are then added to the same object.
                parseVideos(contentsArray, channelVideoInfo, requestParam)
                channelVideoInfo.sort = sort
                channelVideoInfo.filter = filterList
                return SuccessResponse(channelVideoInfo)
            }
            i++
        }
        return errorResponse(-240001, "content is empty!", responseObject.toString())
    }

    /**
     * Continuation pages get only items and hasMoreVideos, with sort and filter left at the
     * defaults of a new ChannelVideoInfo. An empty array is rejected before parseVideos runs, so
     * the stored token for this channel keeps its previous value in that case.
     */
    override fun parseMoreResponse(requestParam: IRequestChannelTabParam, response: String): IBaseResponse<IChannelVideoInfo> {
        val responseObject = JSONObject(response)
        val continuationItems = JsonPathUtils.getString("onResponseReceivedActions.appendContinuationItemsAction.continuationItems", responseObject)
        if (TextUtils.isEmpty(continuationItems)) return errorResponse(-240101, "content is empty!", responseObject.toString())
        val continuationItemsArray = JSONArray(continuationItems)
        if (continuationItemsArray.length() == 0) {
            return errorResponse(-240101, "content is empty!", responseObject.toString())
        }
        val channelVideoInfo = ChannelVideoInfo()
        return SuccessResponse(parseVideos(continuationItemsArray, channelVideoInfo, requestParam))
    }

    /**
     * Mutates and returns the info it is given. Entries that ItemParser.parseVideoItem rejects are
     * treated as continuation entries, and the last one decides the saved token and tracking
     * value. Example: 30 videos and no continuation entry leave token empty, so an empty token is
     * stored for this browseId and hasMoreVideos becomes false.
     */
    private fun parseVideos(videos: JSONArray, channelVideoInfo: IChannelVideoInfo, param: IRequestChannelTabParam): IChannelVideoInfo {
        val videoItems = ArrayList<VideoItem>()
        var token = ""
        var trackingParam = ""
        var i = 0
        val len = videos.length()
        while (i < len) {
            val video = videos.getJSONObject(i)
            val videoItem = ItemParser.parseVideoItem(video)
            if (videoItem != null) {
                videoItems.add(videoItem)
            } else {
                token = JsonPathUtils.getString("continuationItemRenderer.continuationEndpoint.continuationCommand.token", video)
                trackingParam = JsonPathUtils.getString("continuationItemRenderer.continuationEndpoint.clickTrackingParams", video)
            }
            i++
        }
        // Remember the continuation data per channel for loading the next page
        YoutubeParamsMap.getInstance().put(YoutubeParamsMap.VIDEO_TOKEN_KEY_PREFIX + param.browseId, token)
        YoutubeParamsMap.getInstance().put(YoutubeParamsMap.VIDEO_TRACKING_KEY_PREFIX + param.browseId, trackingParam)
        channelVideoInfo.hasMoreVideos = !TextUtils.isEmpty(token)
        channelVideoInfo.itemList = videoItems
        return channelVideoInfo
    }

    /**
     * Wraps a fresh, empty ChannelVideoInfo so error results still carry a non-null info object
     * along with the raw response.
     */
    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<IChannelVideoInfo> {
        return ErrorResponse(code, msg, ChannelVideoInfo(), response)
    }
}
