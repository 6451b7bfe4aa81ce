/*
 * Requests a channel browse page by browseId and params, then picks out the about tab to build the
 * channel's about info. parseResponse walks the tabs in order and stops at the first one whose URL
 * ends with "/about". From it, it reads the description, joined date, view count and the
 * primaryLinks list, which parsePlatformInfo turns into title, icon and decoded link entries.
 * Missing or empty tabs give -240002, and a missing about tab or empty about metadata gives
 * -240004.
 */
package com.ixvonex.extractor.dex.ytb.parse.channelabout

import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.channel.tab_about.IChannelAboutInfo
import com.ixvonex.extractor.base.ytb.model.channel.tab_about.IChannelPlatformInfo
import com.ixvonex.extractor.base.ytb.model.param.channel.IRequestChannelTabParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.tab_abuout.ChannelAboutInfo
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.tab_abuout.ChannelPlatformInfo
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

class ChannelAboutParser : BaseParser<IRequestChannelTabParam, IChannelAboutInfo>() {
    /**
     * Both fields come straight from the request param, and the base URL is used with no extra
     * path.
     */
    override val requestBuilder = ApiRequestBuilder<IRequestChannelTabParam> {
        url = HotFixYtbUrlDef.URL_BASE
        field("browseId", it.browseId)
        field("params", it.params)
    }

    override fun parseResponse(
        requestParam: IRequestChannelTabParam,
        response: String
    ): IBaseResponse<IChannelAboutInfo> {

        val jsonObject = JSONObject(response)
        val tabsStr =
            JsonPathUtils.read("contents.twoColumnBrowseResultsRenderer.tabs", jsonObject)
        if (TextUtils.isEmpty(tabsStr)) {
            return errorResponse(-240002, "content is empty!", jsonObject.toString())
        }

        //提取tab的列表
        val tabArray = JSONArray(tabsStr)
        // An empty tab array is handled the same way as a missing tabs path.
        if (tabArray.length() == 0) {
            return errorResponse(-240002, "content is empty!", jsonObject.toString())
        }

        // Each return sits inside the loop, so the first about tab decides the result and later
        // tabs are never read.
        for (i in 0 until tabArray.length()) {
            val tabItem = tabArray.getJSONObject(i)
            val tabUrl =
                JsonPathUtils.read("tabRenderer.endpoint.commandMetadata.webCommandMetadata.url", tabItem)
            // Tabs such as ".../videos" are skipped, and only a URL ending in "/about" is handled.
            if (!tabUrl.endsWith("/about")) {
                continue
            }
            val channelAboutFullMetadataRendererStr =
                JsonPathUtils.read("tabRenderer.content.sectionListRenderer.contents.itemSectionRenderer.contents.channelAboutFullMetadataRenderer", tabItem)
            // An about tab without metadata ends the search at once with -240004, even if a later
            // tab would match.
            if (TextUtils.isEmpty(channelAboutFullMetadataRendererStr)) {
                return errorResponse(-240004, "content is empty", jsonObject.toString())
            }

            val channelAboutFullMetadataJsonObject =
                JSONObject(channelAboutFullMetadataRendererStr)

            val desc = JsonPathUtils.read("description.simpleText", channelAboutFullMetadataJsonObject)

            // The raw runs array is passed as a string, and turning it into a date is left to
            // ItemParser.parseJoinedDate.
            val joinedDateStr = JsonPathUtils.read("joinedDateText.runs", channelAboutFullMetadataJsonObject)
            val joinedDate = ItemParser.parseJoinedDate(joinedDateStr)

            val viewCount =
                JsonPathUtils.read("viewCountText.simpleText", channelAboutFullMetadataJsonObject)

            val channelPlatformInfoList = mutableListOf<IChannelPlatformInfo>()
            val platformArray =
                channelAboutFullMetadataJsonObject.optJSONArray("primaryLinks")

            platformArray?.let {
                for (index in 0 until it.length()) {
                    val platformInfoJsonObject = it.getJSONObject(index)

                    // Entries that parsePlatformInfo rejects are dropped, and the rest keep their
                    // order.
                    val channelPlatformInfo =
                        parsePlatformInfo(platformInfoJsonObject) ?: continue

                    channelPlatformInfoList.add(channelPlatformInfo)
                }
            }

            return SuccessResponse(ChannelAboutInfo().apply {
                this.desc = desc
                this.joinedDate = joinedDate
                this.viewCount = viewCount
                this.platformList = channelPlatformInfoList
            })
        }
        // Reached only when no tab URL ends with "/about".
        return errorResponse(-240004, "content is empty", jsonObject.toString())
    }

    override fun parseMoreResponse(
        requestParam: IRequestChannelTabParam,
        response: String
    ): IBaseResponse<IChannelAboutInfo> {
        // The about tab has no continuation page.
        return errorResponse(-240004, "no more", "")
    }

    private fun parsePlatformInfo(platformInfoJsonObject: JSONObject): IChannelPlatformInfo? {

        val title =
            JsonPathUtils.read("title.simpleText", platformInfoJsonObject)
        val imgUrl =
            JsonPathUtils.read("icon.thumbnails.url", platformInfoJsonObject)
        var link =
            JsonPathUtils.read("navigationEndpoint.commandMetadata.webCommandMetadata.url", platformInfoJsonObject)

        // A wrapped redirect link keeps only the target that follows "&q=". Example:
        // "/redirect?e=1&q=https%3A%2F%2Fa.com" splits into ["/redirect?e=1", "s%3A%2F%2Fa.com"],
        // and prefixing "http" restores "https%3A%2F%2Fa.com".
        if (link.contains("&q=http")) {
            link = "http${link.split("&q=http")[1]}"
        }
        // The check runs after the rewrite, so a redirect whose target part is empty still passes
        // as "http".
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(link)) {
            return null
        }
        return ChannelPlatformInfo().apply {
            this.title = title
            this.image = imgUrl
            this.link = URLDecoder.decode(link, "UTF-8")
        }
    }

    override fun errorResponse(
        code: Int,
        msg: String,
        response: String
    ): IBaseResponse<IChannelAboutInfo> {
        // Errors carry an empty ChannelAboutInfo, so callers get a non-null object.
        return ErrorResponse(code, msg, ChannelAboutInfo(), response)
    }

}
