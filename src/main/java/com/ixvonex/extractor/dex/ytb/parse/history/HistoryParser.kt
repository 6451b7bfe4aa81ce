/*
 * Turns the watch-history browse response into an IHistory that holds two page-level action
 * options and a list of watched videos. The requestBuilder asks for the "FEhistory" browse page.
 * parseResponse first picks the feed action buttons out of the secondary contents, then hands the
 * main tab's sections to parseItems. parseItems builds each video through ItemParser, fills in its
 * menu and wraps it in a HistoryVideoItem that carries a ServiceHistoryOption. Paging requests are
 * answered with an error response.
 */
package com.ixvonex.extractor.dex.ytb.parse.history

import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.IHistory
import com.ixvonex.extractor.base.ytb.model.IHistoryOption
import com.ixvonex.extractor.base.ytb.model.IHistoryVideoItem
import com.ixvonex.extractor.base.ytb.model.param.IRequestHistoryListParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.common.util.LogUtil
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.bean.HistoryOption
import com.ixvonex.extractor.dex.ytb.parse.bean.HistoryVideoItem
import com.ixvonex.extractor.dex.ytb.parse.bean.VideoItem
import org.json.JSONArray
import org.json.JSONObject

class HistoryParser : BaseParser<IRequestHistoryListParam, IHistory>() {
    /**
     * Every history request goes to URL_BASE with the browseId field set to "FEhistory";
     * requestParam adds nothing else here.
     */
    override val requestBuilder = ApiRequestBuilder<IRequestHistoryListParam> {
        url = HotFixYtbUrlDef.URL_BASE
        field("browseId", "FEhistory")
    }

    override fun parseResponse(
        requestParam: IRequestHistoryListParam,
        response: String
    ): IBaseResponse<IHistory> {
        val root = JSONObject(response)
        // Both options start as null and stay null when no button with a matching icon type is
        // found, so callers of IHistory must allow null options.
        var clearOption: HistoryOption? = null
        var outlinedOption: HistoryOption? = null
        val feedActions =
            JsonPathUtils.getStringByPath("contents.twoColumnBrowseResultsRenderer.secondaryContents.browseFeedActionsRenderer.contents",
                root)
        // An empty string from getStringByPath is treated as an absent path, because org.json
        // throws on parsing empty text as a JSONArray.
        if (!TextUtils.isEmpty(feedActions)) {
            val actionArray = JSONArray(feedActions)
            if (actionArray.length() > 0) {
                for (i in 0 until actionArray.length()) {
                    val action = actionArray.getJSONObject(i)
                    // Entries without a buttonRenderer, such as other renderer kinds in the same
                    // array, are skipped.
                    if (action.has("buttonRenderer")) {
                        // Icon types other than the three matched below are ignored; if two
                        // buttons map to the same option, the later one in the array overwrites
                        // the earlier.
                        val iconType = JsonPathUtils.getStringByPath("buttonRenderer.icon.iconType", action)
                        val trackingParams =
                            JsonPathUtils.getStringByPath("buttonRenderer.navigationEndpoint.confirmDialogEndpoint.content.confirmDialogRenderer.confirmEndpoint.clickTrackingParams",
                                action)
                        val feedbackToken =
                            JsonPathUtils.getStringByPath("buttonRenderer.navigationEndpoint.confirmDialogEndpoint.content.confirmDialogRenderer.confirmEndpoint.feedbackEndpoint.feedbackToken",
                                action)
                        // The feed action buttons are told apart by their icon type
                        when (iconType) {
                            "DELETE" -> clearOption =
                                HistoryOption(iconType, trackingParams, feedbackToken)
                            "PAUSE_OUTLINED",
                            "PLAY_OUTLINED" -> outlinedOption =
                                HistoryOption(iconType, trackingParams, feedbackToken)
                        }
                    }
                }
            }
        }
        // Items are parsed from the primary tab regardless of whether any feed action buttons were
        // found.
        val historyItems = parseItems(root)
        return SuccessResponse<IHistory>(HistoryResponse(clearOption, outlinedOption, historyItems))
    }

    override fun parseMoreResponse(requestParam: IRequestHistoryListParam, response: String): IBaseResponse<IHistory> {
        // A "more" request is reported as an error with this code and message, not as a success
        // with an empty list.
        return errorResponse(-180100, "no more", "")
    }

    /**
     * Walks sectionListRenderer.contents, and inside each section its
     * itemSectionRenderer.contents, so items from all sections end up in one flat list in page
     * order. A missing or empty path at either level gives no items, and the result may be an
     * empty list.
     */
    private fun parseItems(root: JSONObject): List<IHistoryVideoItem> {
        val historyItems: MutableList<IHistoryVideoItem> = ArrayList()
        val sectionsJson =
            JsonPathUtils.getStringByPath("contents.twoColumnBrowseResultsRenderer.tabs.tabRenderer.content.sectionListRenderer.contents",
                root)
        if (!TextUtils.isEmpty(sectionsJson)) {
            val sectionArray = JSONArray(sectionsJson)
            if (sectionArray.length() > 0) {
                for (i in 0 until sectionArray.length()) {
                    val listContentString = JsonPathUtils.getStringByPath("itemSectionRenderer.contents",
                        sectionArray.getJSONObject(i))
                    if (!TextUtils.isEmpty(listContentString)) {
                        val listArray = JSONArray(listContentString)
                        if (listArray.length() > 0) {
                            for (j in 0 until listArray.length()) {
                                val jsonObject = listArray.getJSONObject(j)
                                // Entries that ItemParser cannot turn into a VideoItem return null
                                // and are skipped, so the list may hold fewer items than the JSON
                                // array.
                                val videoItem: VideoItem = ItemParser.parseVideoItem(jsonObject) ?: continue
                                // Items without reported progress still get a small default value
                                if (videoItem.percentWatched <= 0) {
                                    // For example, a reported value of 0 or -3 becomes 10, while
                                    // 45 is kept as it is.
                                    videoItem.percentWatched = 10
                                }
                                ItemParser.parseMenu(videoItem,
                                    JsonPathUtils.getStringByPath("videoRenderer.menu.menuRenderer.items", jsonObject))
                                parseMenuOption(videoItem,
                                    JsonPathUtils.getStringByPath("videoRenderer.menu.menuRenderer", jsonObject))
                                val topButtonsStringValue =
                                    JsonPathUtils.getStringByPath("videoRenderer.menu.menuRenderer.topLevelButtons.buttonRenderer",
                                        jsonObject)
                                // Falling back to "{}" lets JSONObject parse without throwing when
                                // the video has no top-level button; the two lookups below then
                                // read paths that do not exist in an empty object.
                                val topButtonsJsonValue = JSONObject(topButtonsStringValue.ifEmpty { "{}" })
                                val trackingParams =
                                    JsonPathUtils.getStringByPath("serviceEndpoint.clickTrackingParams", topButtonsJsonValue)
                                val feedbackToken =
                                    JsonPathUtils.getStringByPath("serviceEndpoint.feedbackEndpoint.feedbackToken",
                                        topButtonsJsonValue)
                                // This option's type stays an empty string; only the token and
                                // tracking params of the top-level button are carried.
                                val historyOption: IHistoryOption =
                                    ServiceHistoryOption(trackingParams, feedbackToken)
                                val historyVideoItem = HistoryVideoItem(videoItem)
                                // The option is set after construction because HistoryVideoItem
                                // takes only the VideoItem.
                                historyVideoItem.historyOption = historyOption
                                historyItems.add(historyVideoItem)
                            }
                        }
                    }
                }
            }
        }
        return historyItems
    }

    /**
     * Reads the same top-level button paths, but relative to the menuRenderer object, and returns
     * a new HistoryVideoItem with a FallbackHistoryOption. Empty input, or any parse failure
     * (which is logged), yields an item with no option set.
     */
    private fun parseMenuOption(videoItem: VideoItem, menuStringValue: String?): IHistoryVideoItem {
        if (TextUtils.isEmpty(menuStringValue)) return HistoryVideoItem(videoItem)

        return try {
            // The non-null assertion relies on the isEmpty check above, which also returns early
            // for null.
            val menuJsonValue = JSONObject(menuStringValue!!)
            val feedbackToken = JsonPathUtils.getStringByPath(
                "topLevelButtons.buttonRenderer.serviceEndpoint.feedbackEndpoint.feedbackToken", menuJsonValue)
            val trackingParams = JsonPathUtils.getStringByPath(
                "topLevelButtons.buttonRenderer.serviceEndpoint.clickTrackingParams", menuJsonValue)
            HistoryVideoItem(videoItem).also { item ->
                item.historyOption = FallbackHistoryOption(trackingParams, feedbackToken)
            }
        } catch (e: Throwable) {
            LogUtil.error("parseMenu", LogUtil.getStackTraceString(e))
            HistoryVideoItem(videoItem)
        }
    }

    /**
     * Error results carry no IHistory payload (null) and pass along the raw response text.
     */
    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<IHistory> {
        return ErrorResponse(code, msg, null, response)
    }

    /**
     * A plain holder whose values are fixed in the constructor; the options are null when no
     * matching feed action button was found.
     */
    class HistoryResponse(
        override var clearOption: IHistoryOption?,
        override var outlinedOption: IHistoryOption?,
        override var itemList: List<IHistoryVideoItem>
    ) : IHistory

    /**
     * Unlike the feed action options, which carry their icon type, this option's type is always
     * the empty string.
     */
    private class ServiceHistoryOption(trackingParams: String, feedbackToken: String) : IHistoryOption {
        override var type = ""
        override var trackingParams: String = trackingParams
        override var feedbackToken: String = feedbackToken
    }

    /**
     * Has the same shape as ServiceHistoryOption but is a separate class; its type is also fixed
     * to the empty string.
     */
    private class FallbackHistoryOption(trackingParams: String, feedbackToken: String) : IHistoryOption {
        override var type: String = ""
        override var trackingParams: String = trackingParams
        override var feedbackToken: String = feedbackToken
    }
}
