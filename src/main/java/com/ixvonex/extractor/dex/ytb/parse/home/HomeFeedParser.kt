/*
 * Parses the first page and continuation pages of the home feed into item lists, wrapped in
 * SuccessResponse or ErrorResponse. parseResponse accepts raw JSON or an HTML page with embedded
 * initial data, and stores values in the shared YoutubeParamsMap that HomeRequestHandler reads for
 * later requests. Both paths walk the content array, turning rich items into IBaseItem objects
 * through parseRichItem and passing continuation entries to ItemParser.saveContinuation under the
 * request's tabTag. parseMoreResponse compares the stored continuation token before and after
 * parsing to detect the end of the feed.
 */
package com.ixvonex.extractor.dex.ytb.parse.home

import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseItem
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.IRequestHomeParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import com.ixvonex.extractor.dex.ytb.parse.compress.ResponseCompressor
import org.json.JSONArray
import org.json.JSONObject

class HomeFeedParser : BaseParser<IRequestHomeParam, List<IBaseItem>>() {
    override val requestBuilder = HomeRequestHandler()


    override fun parseResponse(
        query: IRequestHomeParam,
        response: String
    ): IBaseResponse<List<IBaseItem>?> {

        return try {
            var jsonArray: JSONArray?
            val rootObject =
                if (!response.startsWith("{")) {
                    var initialObj =
                        JsonPathUtils.extractJsonObject(response, """window["ytInitialData"] = """)
                    if (initialObj == null) {
                        initialObj =
                            JsonPathUtils.extractJsonObject(response, """var ytInitialData = """)
                    }
                    if (initialObj == null) {
                        return errorResponse(
                            -100000,
                            "feature response is empty, accountResponse is empty",
                            response
                        )
                    }
                    JSONObject(initialObj.toString())
                } else {
                    JSONObject(response)
                }
            val endpoint = JsonPathUtils.getValue("topbar.desktopTopbarRenderer.logo.topbarLogoRenderer.endpoint", rootObject)
            val trackingParams = JsonPathUtils.getValue("topbar.desktopTopbarRenderer.logo.topbarLogoRenderer.trackingParams", rootObject)
            // Stored even when empty; HomeRequestHandler.prepareParams skips its extra cookie when
            // either of these two values is empty.
            YoutubeParamsMap.getInstance()[YoutubeParamsMap.HOME_ENDPOINT] = endpoint
            YoutubeParamsMap.getInstance()[YoutubeParamsMap.HOME_TRACKING_PARAMS] = trackingParams
            var contentStr = JsonPathUtils.getValue(
                "contents.twoColumnBrowseResultsRenderer.tabs.tabRenderer.content.richGridRenderer.contents",
                rootObject
            )
            // TextUtils.isEmpty is true for null and for "", so a missing path and an empty value
            // both end here with code -100000.
            if (TextUtils.isEmpty(contentStr)) {
                return errorResponse(
                    -100000,
                    "contents is empty",
                    rootObject.toString()
                )
            }
            jsonArray = JSONArray(contentStr)
            if (jsonArray.length() <= 0) {
                return errorResponse(
                    -100000,
                    "contentArray is empty",
                    rootObject.toString()
                )
            }

            // Optional block: csn and visitorData are copied only when present, so earlier values
            // survive a response that lacks them.
            val extensionStr = JsonPathUtils.getValue("responseContext.webResponseContextExtensionData", rootObject)
            if (!TextUtils.isEmpty(extensionStr)) {
                val extensionObj = JSONObject(extensionStr)
                val csn = JsonPathUtils.getValue("ytConfigData.csn", extensionObj)
                if (!TextUtils.isEmpty(csn)) {
                    YoutubeParamsMap.getInstance()[YoutubeParamsMap.CSN] = csn
                }
                val visitorData = JsonPathUtils.getValue("ytConfigData.visitorData", extensionObj)
                if (!TextUtils.isEmpty(visitorData)) {
                    YoutubeParamsMap.getInstance()[YoutubeParamsMap.VISITOR_DATA] = visitorData
                }
            }

            val data = mutableListOf<IBaseItem>()
            // Entries with neither key are ignored; getJSONObject throws on a non-object element,
            // which falls to the catch.
            for (index in 0 until jsonArray.length()) {
                var entry = jsonArray.getJSONObject(index)
                if (entry.has("richItemRenderer")) {
                    parseRichItem(entry, data)
                } else if (entry.has("continuationItemRenderer")) {
                    ItemParser.saveContinuation(entry, query.tabTag)
                }
            }

            // Report the response when no continuation params were found
            val token = YoutubeParamsMap.getInstance()[YoutubeParamsMap.HOME_CONTINUATION_TOKEN + query.tabTag]
            val param = YoutubeParamsMap.getInstance()[YoutubeParamsMap.HOME_CONTINUATION_PARAMS + query.tabTag]
            // Either value being empty triggers the report; the compressed JSON is logged
            // asynchronously and the successful result is still returned.
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(param)) {
                ResponseCompressor().logCompressed(rootObject.toString(),"feature no continuation params")
            }
            SuccessResponse(data)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any parse failure becomes code -10010000 with the tab tag and exception class name,
            // carrying the raw response rather than the parsed root.
            errorResponse(
                -10010000,
                "feature parse exception, tag = " + query.tabTag +
                        ", " + e.javaClass.simpleName,
                response
            )
        }
    }

    override fun parseMoreResponse(
        query: IRequestHomeParam,
        response: String
    ): IBaseResponse<List<IBaseItem>?> {
        return try {
            // Continuation responses are always parsed as plain JSON; a non-JSON body throws and
            // goes to the catch.
            val rootObject = JSONObject(response)
            val jsonArrayStr =
                JsonPathUtils.getValue("onResponseReceivedActions.appendContinuationItemsAction.continuationItems", rootObject)
            if (TextUtils.isEmpty(jsonArrayStr)) {
                return errorResponse(
                    -100100,
                    "contents is empty",
                    rootObject.toString()
                )
            }
            val jsonArray = JSONArray(jsonArrayStr)
            if (jsonArray.length() <= 0) {
                return errorResponse(
                    -100100,
                    "continuationItemArray is empty",
                    rootObject.toString()
                )
            }


            // Read before the loop so a token written by saveContinuation for this page can be
            // detected by comparison afterwards.
            val oldToken = YoutubeParamsMap.getInstance()[YoutubeParamsMap.HOME_CONTINUATION_TOKEN + query.tabTag]

            val data = mutableListOf<IBaseItem>()
            for (index in 0 until jsonArray.length()) {
                var entry = jsonArray.getJSONObject(index)
                if (entry.has("richItemRenderer")) {
                    parseRichItem(entry, data)
                } else if (entry.has("continuationItemRenderer")) {
                    ItemParser.saveContinuation(entry, query.tabTag)
                }
            }

            val newToken = YoutubeParamsMap.getInstance()[YoutubeParamsMap.HOME_CONTINUATION_TOKEN + query.tabTag]

            //if do not has new continuation
            if (oldToken == newToken) {
                // Equal values, including both null, mean no new token was stored; blanking token
                // and params leaves them empty, the state parseResponse reports as missing
                // continuation.
                YoutubeParamsMap.getInstance()[YoutubeParamsMap.HOME_CONTINUATION_TOKEN + query.tabTag] = ""
                YoutubeParamsMap.getInstance()[YoutubeParamsMap.HOME_CONTINUATION_PARAMS + query.tabTag] = ""
            }

            SuccessResponse(data)
        } catch (e: Exception) {
            e.printStackTrace()
            errorResponse(
                -10010000,
                "tag = " + query.tabTag +
                        ", " + e.javaClass.simpleName,
                response
            )
        }
    }

    private fun parseRichItem(entry: JSONObject, outData: MutableList<IBaseItem>) {
        // Missing content skips the entry, and a null result from ItemParser.parseItem adds
        // nothing. Menu items are read through the videoRenderer path, so for other content types
        // menuStr may be empty and is still passed to parseMenu.
        var contentStr = JsonPathUtils.getValue("richItemRenderer.content", entry)
        if (TextUtils.isEmpty(contentStr)) return
        val contentObj = JSONObject(contentStr)
        val videoItem = ItemParser.parseItem(contentObj)
        if (videoItem != null) {
            val menuStr = JsonPathUtils.getValue("richItemRenderer.content.videoRenderer.menu.menuRenderer.items", entry)
            ItemParser.parseMenu(videoItem,menuStr)
            outData.add(videoItem)
        }
    }

    override fun errorResponse(errCode: Int, msg: String, response: String): IBaseResponse<List<IBaseItem>?> {
        // Failures always carry an empty list plus the text that failed to parse.
        return ErrorResponse<List<IBaseItem>?>(errCode, msg, emptyList(), response)
    }
}
