/*
 * Loads the videos of one trending tab as a flat list. The request names the trending browse id
 * plus the chosen tab's endpoint. parseResponse finds that tab's section list, either by a direct
 * path or by scanning the tab array for the tab marked selected, and passes its JSON text to
 * addItems. addItems walks each section's expanded shelf and parses every video along with its
 * menu. Exceptions raised inside the try become error responses holding an empty list, and paging
 * always answers "no more".
 */
package com.ixvonex.extractor.dex.ytb.parse.trending

import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseItem
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.IRequestTrendingParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.common.util.BooleanUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import org.json.JSONArray
import org.json.JSONObject

class TrendingItemsParser : BaseParser<IRequestTrendingParam, List<IBaseItem>>() {
    override val requestBuilder = ApiRequestBuilder<IRequestTrendingParam> {
        url = HotFixYtbUrlDef.URL_BASE
        field("browseId", "FEtrending")
        // trendingTab is optional; when present, its endPoint picks which trending tab the server
        // returns.
        endpoint(it.trendingTab?.endPoint)
    }


    override fun parseResponse(requestParam: IRequestTrendingParam, response: String): IBaseResponse<List<IBaseItem>> {
        val itemList = java.util.ArrayList<IBaseItem>()
        // This is built before the try block, so a body that is not a JSON object throws out of
        // this method rather than becoming an error response.
        val jsonObject = JSONObject(response)
        try {
            var tabContent = JsonPathUtils.getValue("contents.twoColumnBrowseResultsRenderer.tabs.tabRenderer.content.sectionListRenderer.contents", jsonObject)
            // When the direct path yields nothing, the loop takes the section list of the first
            // tab whose selected flag parses as true and ignores any tab after it.
            if (TextUtils.isEmpty(tabContent)) {
                val tabs = JsonPathUtils.getValue("contents.twoColumnBrowseResultsRenderer.tabs", jsonObject)
                if (!TextUtils.isEmpty(tabs)) {
                    val tabArray = JSONArray(tabs)
                    for (i in 0 until tabArray.length()) {
                        val tab = tabArray.optJSONObject(i)
                        val selected = BooleanUtils.parseBoolean(JsonPathUtils.getValue("tabRenderer.selected", tab), false)
                        if (selected) {
                            tabContent = JsonPathUtils.getValue("tabRenderer.content.sectionListRenderer.contents", tab)
                            break
                        }
                    }
                }
            }
            // If no selected tab is found, tabContent stays empty and the call returns a
            // successful empty list.
            if (!TextUtils.isEmpty(tabContent)) {
                addItems(itemList, tabContent)
            }

        } catch (e: Exception) {
            // localizedMessage may be null, in which case the exception's class name becomes the
            // message.
            return errorResponse(-130000, e.localizedMessage ?: e.javaClass.simpleName, response)
        }

        return SuccessResponse(itemList)
    }

    override fun parseMoreResponse(requestParam: IRequestTrendingParam, response: String) = errorResponse(-130100, "no more", "")

    /**
     * Only items under each section's expanded shelf are gathered. Sections without that path are
     * skipped, and entries for which parseVideoItem returns null are dropped. Items are appended
     * in section order and then shelf order.
     */
    private fun addItems(itemList: MutableList<IBaseItem>, tabItems: String) {
        val tabItemArray = JSONArray(tabItems)
        if (tabItemArray.length() > 0) {
            for (i in 0 until tabItemArray.length()) {
                val itemJson = tabItemArray.get(i)
                val shelvesItems = JsonPathUtils.getValue("itemSectionRenderer.contents.shelfRenderer.content.expandedShelfContentsRenderer.items", itemJson)
                if (!TextUtils.isEmpty(shelvesItems)) {
                    val shelvesItemArray = JSONArray(shelvesItems)
                    if (shelvesItemArray.length() > 0) {
                        for (j in 0 until shelvesItemArray.length()) {
                            // A shelf entry that is not a JSON object makes getJSONObject throw.
                            // The catch in parseResponse catches it, so the whole response fails.
                            val json = shelvesItemArray.getJSONObject(j)
                            val item = ItemParser.parseVideoItem(json)
                            item?.let {
                                ItemParser.parseMenu(item, JsonPathUtils.getValue("videoRenderer.menu.menuRenderer.items", json))
                                itemList.add(it)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Error results carry an empty list rather than null, so the data is never null on this path.
     */
    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<List<IBaseItem>> {
        return ErrorResponse(code, msg, emptyList(), response)
    }
}
