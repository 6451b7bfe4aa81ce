/*
 * Turns the JSON of a subscribed-channels browse page into a list of channel items, and records
 * the next-page token and tracking params for each tab. parseResponse handles the first page: it
 * stores the section list's nextContinuationData, then passes the section contents to parseItems.
 * parseMoreResponse passes the appended continuation items straight to parseItems. parseItems
 * collects channels from expanded shelves; when it meets a continuationItemRenderer entry, it
 * overwrites the stored values through storeContinuationParams. Stored values live in the shared
 * YoutubeParamsMap under CONTINUATION_KEY or TRACKING_KEY plus the tab tag, so each tab keeps its
 * own paging state.
 */
package com.ixvonex.extractor.dex.ytb.parse.subscriptionchannel

import com.ixvonex.extractor.dex.ytb.parse.subscriptionlist.SubscriptionRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.IChannelItem
import com.ixvonex.extractor.base.ytb.model.param.IRequestSubscriptionParam
import com.ixvonex.extractor.dex.common.response.ApiResponse
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import org.json.JSONArray
import org.json.JSONObject

class SubscriptionChannelParser : BaseParser<IRequestSubscriptionParam, List<IChannelItem>>() {
    /**
     * Reuses the subscriptions request shape with the channels browseId and feed path.
     */
    override val requestBuilder = SubscriptionRequestBuilder("FEchannels", "/feed/channels")

    override fun parseMoreResponse(param: IRequestSubscriptionParam, response: String): IBaseResponse<List<IChannelItem>> {
        // Runs for the tab before anything is parsed; within a follow-up call, paging values are
        // then written only by parseItems.
        ItemParser.clearContinuation(param.tabTag)
        val jsonObject = JSONObject(response)
        val items = JsonPathUtils.readPath("onResponseReceivedActions.appendContinuationItemsAction.continuationItems", jsonObject)
        // -201000 marks an empty follow-up page, kept apart from -200000 for the first page.
        return parseItems(jsonObject, -201000, items, param.tabTag)
    }

    override fun parseResponse(param: IRequestSubscriptionParam, response: String): IBaseResponse<List<IChannelItem>> {
        ItemParser.clearContinuation(param.tabTag)
        val jsonObject = JSONObject(response)
        val sectionListRenderer = JsonPathUtils.readPath("contents.twoColumnBrowseResultsRenderer.tabs.tabRenderer.content.sectionListRenderer", jsonObject)
        // A missing renderer returns an error before any continuation is stored for this response.
        return if (TextUtils.isEmpty(sectionListRenderer)) {
            errorResponse(-200000, "sectionListRenderer is empty", jsonObject.toString())
        } else {
            val sectionList = JSONObject(sectionListRenderer)
            // This runs before parseItems, so a continuationItemRenderer inside contents can
            // overwrite these values. Both values are written even when readPath finds nothing.
            storeNextContinuation(sectionList, param.tabTag)
            val items = JsonPathUtils.readPath("contents", sectionList)
            parseItems(jsonObject, -200000, items, param.tabTag)
        }
    }

    override fun errorResponse(code: Int, msg: String, response: String): ApiResponse<List<IChannelItem>> {
        // Error results carry an empty channel list rather than null.
        return ErrorResponse(code, msg, ArrayList(), response)
    }

    private fun storeNextContinuation(sectionList: JSONObject, tabTag: String) {
        val nextContinuation = JsonPathUtils.readPath("continuations.nextContinuationData.continuation", sectionList)
        val nextClick = JsonPathUtils.readPath("continuations.nextContinuationData.clickTrackingParams", sectionList)
        YoutubeParamsMap.getInstance()[YoutubeParamsMap.CONTINUATION_KEY + tabTag] = nextContinuation
        YoutubeParamsMap.getInstance()[YoutubeParamsMap.TRACKING_KEY + tabTag] = nextClick
    }

    /**
     * emptyCode is the caller's page code and is used for both a missing and an empty items array.
     * A non-empty array with no parsable channels still gives a SuccessResponse with an empty
     * list.
     */
    private fun parseItems(jsonObject: JSONObject, emptyCode: Int, items: String, tabTag: String): IBaseResponse<List<IChannelItem>> {
        return if (TextUtils.isEmpty(items)) {
            errorResponse(emptyCode, "contents is empty", jsonObject.toString())
        } else {
            val contentArray = JSONArray(items)
            if (contentArray.length() <= 0) {
                errorResponse(emptyCode, "contentArray is empty", jsonObject.toString())
            } else {
                val result: MutableList<IChannelItem> = ArrayList()
                var i = 0
                val length = contentArray.length()
                while (i < length) {
                    // getJSONObject throws JSONException for an element that is not an object,
                    // which ends the whole parse.
                    val sectionObject = contentArray.getJSONObject(i)
                    if (sectionObject.has("itemSectionRenderer")) {
                        // Only channels inside an expanded shelf are read; sections of any other
                        // shape add nothing.
                        val shelfContents = JsonPathUtils.readPath("itemSectionRenderer.contents.shelfRenderer.content.expandedShelfContentsRenderer.items", sectionObject)
                        if (!TextUtils.isEmpty(shelfContents)) {
                            val shelfContentsArray = JSONArray(shelfContents)
                            if (shelfContentsArray.length() > 0) {
                                var j = 0
                                val shelfItemCount = shelfContentsArray.length()
                                while (j < shelfItemCount) {
                                    val shelfItem = shelfContentsArray.getJSONObject(j)
                                    val channelItem = ItemParser.parseChannelItem(shelfItem)
                                    // Entries that ItemParser cannot turn into a channel are
                                    // skipped. For example, 5 shelf items with 1 returning null
                                    // give 4 results.
                                    if (channelItem != null) {
                                        result.add(channelItem)
                                    }
                                    j++
                                }
                            }
                        }
                    } else if (sectionObject.has("continuationItemRenderer")) {
                        val endPoint = JsonPathUtils.readPath("continuationItemRenderer.continuationEndpoint", sectionObject)
                        if (!TextUtils.isEmpty(endPoint)) {
                            storeContinuationParams(JSONObject(endPoint), tabTag)
                        }
                    }
                    i++
                }
                SuccessResponse(result)
            }
        }
    }

    private fun storeContinuationParams(endPoint: JSONObject, tabTag: String) {
        // Writes the same keys as storeNextContinuation, but takes the values from a
        // continuationEndpoint; whichever runs last for the tab wins.
        val nextContinuation = JsonPathUtils.readPath("continuationCommand.token", endPoint)
        val nextClick = JsonPathUtils.readPath("clickTrackingParams", endPoint)
        YoutubeParamsMap.getInstance()[YoutubeParamsMap.CONTINUATION_KEY + tabTag] = nextContinuation
        YoutubeParamsMap.getInstance()[YoutubeParamsMap.TRACKING_KEY + tabTag] = nextClick
    }

}
