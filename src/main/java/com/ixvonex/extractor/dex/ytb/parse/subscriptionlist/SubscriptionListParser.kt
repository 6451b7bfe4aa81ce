/*
 * Turns the JSON of a subscriptions feed into video items plus one channel entry per distinct
 * channel among those videos, and keeps the next-page token for each tab. parseResponse handles
 * the first page: it logs login state, then reads the section list contents. parseMoreResponse
 * reads the appended continuation items. Both go through parseSections, each with its own empty
 * code. parseSections walks the sections, sends item sections to parseShelfItems (which appends to
 * lists it is given), and stores continuation params when a continuationItemRenderer appears. The
 * result is an error unless at least one video or channel was found.
 */
package com.ixvonex.extractor.dex.ytb.parse.subscriptionlist

import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseItem
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.ISubscriptionList
import com.ixvonex.extractor.base.ytb.model.IVideoItem
import com.ixvonex.extractor.base.ytb.model.param.IRequestSubscriptionParam
import com.ixvonex.extractor.dex.common.response.ApiResponse
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.core.util.CookieUtil
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.HotFixHost
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import org.json.JSONArray
import org.json.JSONObject

class SubscriptionListParser : BaseParser<IRequestSubscriptionParam, ISubscriptionList>() {
    /**
     * The default arguments target the subscription videos feed.
     */
    override val requestBuilder = SubscriptionRequestBuilder()

    override fun parseMoreResponse(param: IRequestSubscriptionParam, response: String): IBaseResponse<ISubscriptionList> {
        ItemParser.clearContinuation(param.tabTag)
        val jsonObject = JSONObject(response)
        val contents = JsonPathUtils.readPath("onResponseReceivedActions.appendContinuationItemsAction.continuationItems", jsonObject)
        // -190100 marks an empty follow-up page; the first page uses -190000.
        return parseSections(jsonObject, contents, -190100, param.tabTag)
    }

    override fun parseResponse(param: IRequestSubscriptionParam, response: String): IBaseResponse<ISubscriptionList> {
        ItemParser.clearContinuation(param.tabTag)
        val jsonObject = JSONObject(response)
        // loginInfo feeds only the log call below.
        val loginInfo = ItemParser.parseLoginInfo(jsonObject)
        // Logs login state. logged_in is "-1" when the response gives no value, and login is "1"
        // or "0" from HotFixHost.isLoggedIn. cookie tells only whether one was sent.
        HotFixHost.log.log("login_status", "tag" to "subscription",
                "logged_in" to if (TextUtils.isEmpty(loginInfo["logged_in"])) "-1"
                else loginInfo["logged_in"]!!,
                "login" to if (HotFixHost.isLoggedIn()) "1" else "0",
                "cookie" to if (TextUtils.isEmpty(CookieUtil.getCookie(param))) "0" else "1")
        // Unlike the channels parser, the first page stores no nextContinuationData here; paging
        // values come only from a continuationItemRenderer in contents.
        val contents = JsonPathUtils.readPath("contents.twoColumnBrowseResultsRenderer.tabs.tabRenderer.content.sectionListRenderer.contents", jsonObject)
        return parseSections(jsonObject, contents, -190000, param.tabTag)
    }

    override fun errorResponse(code: Int, msg: String, response: String): ApiResponse<ISubscriptionList> {
        // Error results carry an empty subscription list
        return ErrorResponse(code, msg, object : ISubscriptionList {
            override var channelList: List<IBaseItem> = ArrayList()
            override var videoList: List<IVideoItem> = ArrayList()
        }, response)
    }

    /**
     * The three lists are created once per call and shared by every shelf. Duplicate channels are
     * therefore removed across the shelves of one response, but not across pages.
     */
    private fun parseSections(jsonObject: JSONObject, contents: String, emptyCode: Int, tabTag: String): IBaseResponse<ISubscriptionList> {
        return if (TextUtils.isEmpty(contents)) {
            errorResponse(emptyCode, "contents is empty", jsonObject.toString())
        } else {
            val contentArray = JSONArray(contents)
            if (contentArray.length() <= 0) {
                errorResponse(emptyCode, "contentArray is empty", jsonObject.toString())
            } else {
                var shelfObject: JSONObject
                val channelList = arrayListOf<IBaseItem>()
                val videoList = arrayListOf<IVideoItem>()
                val videoChannelIdList = arrayListOf<String>()
                var i = 0
                val length = contentArray.length()
                while (i < length) {
                    shelfObject = contentArray.optJSONObject(i)
                    if (shelfObject.has("itemSectionRenderer")) {
                        // parseShelfItems fills videoList, channelList and videoChannelIdList in
                        // place. A shelf with no grid items adds nothing, and the walk goes on.
                        parseShelfItems(emptyCode, shelfObject, videoList, channelList, videoChannelIdList)
                    } else if (shelfObject.has("continuationItemRenderer")) {
                        storeContinuationParams(shelfObject, tabTag)
                    }
                    i++
                }
                // A page holding only continuation entries ends here as an error, even if a token
                // was stored.
                if (channelList.isEmpty() && videoList.isEmpty()) {
                    errorResponse(emptyCode, "SubscriptionList is null", jsonObject.toString())
                } else {
                    SuccessResponse(object : ISubscriptionList {
                        override var channelList: List<IBaseItem> = channelList
                        override var videoList: List<IVideoItem> = videoList
                    })
                }
            }
        }
    }

    /**
     * Reads the grid items of one item section and adds each parsed video. The video's channel id
     * is checked against channelIdList with a linear contains before a channel entry is built from
     * the video's channel fields.
     */
    private fun parseShelfItems(emptyCode: Int,
                                shelfObject: JSONObject, videoList: MutableList<IVideoItem>,
                                channelList: MutableList<IBaseItem>, channelIdList: MutableList<String>): IBaseResponse<ISubscriptionList> {
        val items = JsonPathUtils.readPath("itemSectionRenderer.contents.shelfRenderer.content.gridRenderer.items", shelfObject)
        return if (TextUtils.isEmpty(items)) {
            errorResponse(emptyCode, "items is empty", shelfObject.toString())
        } else {
            val itemArray = JSONArray(items)
            if (itemArray.length() <= 0) {
                errorResponse(emptyCode, "itemArray is empty", shelfObject.toString())
            } else {
                var itemObject: JSONObject
                var channelItem: IBaseItem
                var i = 0
                val length = itemArray.length()
                while (i < length) {
                    itemObject = itemArray.getJSONObject(i)
                    val videoItem = ItemParser.parseVideoItem(itemObject)
                    // Items that ItemParser does not parse as videos are skipped and add no
                    // channel.
                    if (videoItem != null) {
                        // Menu items are read from videoRenderer.menu of the same item object.
                        ItemParser.parseMenu(videoItem, JsonPathUtils.readPath("videoRenderer.menu.menuRenderer.items", itemObject))
                        videoList.add(videoItem)
                        // One channel entry per distinct channel
                        if (!channelIdList.contains(videoItem.channelId)) {
                            // For example, videos from channels A, A, B give three videos and two
                            // channel entries, in first-seen order.
                            channelIdList.add(videoItem.channelId)
                            channelItem = object : IBaseItem {
                                override var id: String = videoItem.channelId
                                override var url: String = if (videoItem.channelUrl.startsWith("http")) videoItem.channelUrl
                                else "https://www.youtube.com" + videoItem.channelUrl
                                override var image: String = if (videoItem.channelImage.startsWith("http")) videoItem.channelImage
                                else "https:" + videoItem.channelImage
                                override var title: String = videoItem.channelName
                                override var desc: String = ""
                                override var contentType: String = "channel"
                            }
                            channelList.add(channelItem)
                        }
                    }
                    i++
                }
                // Wraps the shared lists themselves, so it holds every item added so far in this
                // parse, not just this shelf's items.
                SuccessResponse(object : ISubscriptionList {
                    override var channelList: List<IBaseItem> = channelList
                    override var videoList: List<IVideoItem> = videoList
                })
            }
        }
    }

    private fun storeContinuationParams(continuationObject: JSONObject, tabTag: String) {
        // Reads the token and tracking params from the whole section object, so both paths include
        // continuationItemRenderer. Both are written under the tab-keyed entries of the shared map
        // even when empty.
        val nextContinuation = JsonPathUtils.readPath("continuationItemRenderer.continuationEndpoint.continuationCommand.token", continuationObject)
        val clickTracking = JsonPathUtils.readPath("continuationItemRenderer.continuationEndpoint.clickTrackingParams", continuationObject)
        YoutubeParamsMap.getInstance()[YoutubeParamsMap.CONTINUATION_KEY + tabTag] = nextContinuation
        YoutubeParamsMap.getInstance()[YoutubeParamsMap.TRACKING_KEY + tabTag] = clickTracking
    }

}
