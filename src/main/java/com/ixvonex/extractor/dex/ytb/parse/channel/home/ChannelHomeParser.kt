/*
 * Turns a channel's home tab into a ChannelHomeInfo from two kinds of answer. The first page is
 * HTML. parseResponse pulls ytInitialData out of it, finds the filled featured tab, and reads the
 * header, the featured video and the shelves from that tab's section list. A "more" page is browse
 * JSON whose continuation items hold only further shelves. Both paths end in saveContinuation,
 * which writes the next token into the shared YoutubeParamsMap under moreKey, the same key the
 * request builder gets, so each "more" call picks up from the page read before it.
 */
package com.ixvonex.extractor.dex.ytb.parse.channel.home

import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.channel.tab_home.IChannelHomeInfo
import com.ixvonex.extractor.base.ytb.model.param.channel.IRequestChannelHomeParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.BooleanUtils
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import com.ixvonex.extractor.dex.ytb.parse.channel.ChannelRequestBuilder
import com.ixvonex.extractor.dex.ytb.parse.channel.ChannelShelfParser
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.tab_home.ChannelHomeInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses a channel's home tab. The first page is the channel page at param.channelUrl (already
 * rewritten to its home tab): HTML with ytInitialData. It gives the header,
 * the featured video and the shelves. A "more" page (browse continuation) gives further shelves.
 * The continuation is kept under TOKEN_KEY_PREFIX / CLICK_PARAMS_KEY_PREFIX + [moreKey].
 */
class ChannelHomeParser : BaseParser<IRequestChannelHomeParam, IChannelHomeInfo>() {
    /**
     * Both lambdas read only channelUrl, which keeps the first-page URL and the continuation key
     * tied to the same channel.
     */
    override val requestBuilder = ChannelRequestBuilder<IRequestChannelHomeParam>({ it.channelUrl }, { moreKey(it) })

    override fun parseResponse(p: IRequestChannelHomeParam, response: String): IBaseResponse<IChannelHomeInfo> {
        // Every first-page failure uses -240005 and the "more" path uses -240105, so a caller can
        // tell which stage failed.
        val text = JsonPathUtils.getJsonStringFromHtml(response, "var ytInitialData = ")
            ?: return errorResponse(-240005, "no ytInitialData", response)
        val data = JSONObject(text)
        val tabs = data.optJSONObject("contents")?.optJSONObject("twoColumnBrowseResultsRenderer")?.optJSONArray("tabs")
        if (tabs == null || tabs.length() == 0) {
            return errorResponse(-240005, "tabs is empty", text)
        }
        // The site fills only the tab the URL asked for, so an empty home tab counts as missing.
        var homeTab: JSONObject? = null
        for (i in 0 until tabs.length()) {
            val tab = tabs.optJSONObject(i) ?: continue
            val tabUrl = JsonPathUtils.getValue("tabRenderer.endpoint.commandMetadata.webCommandMetadata.url", tab)
            // A tab with no endpoint URL gets an empty string and fails endsWith. The first filled
            // featured tab wins and stops the loop.
            if (tabUrl.endsWith("/featured") && tab.optJSONObject("tabRenderer")?.has("content") == true) {
                homeTab = tab
                break
            }
        }
        if (homeTab == null) {
            return errorResponse(-240005, "home tab is missing", text)
        }

        val info = ChannelHomeInfo()
        readHeader(data, info)
        // If any step of this chain is missing, contents is null. saveContinuation then stores
        // empty tokens and returns false.
        val contents = homeTab.optJSONObject("tabRenderer")?.optJSONObject("content")
            ?.optJSONObject("sectionListRenderer")?.optJSONArray("contents")
        // The featured video sits in its own item section, as a channelVideoPlayerRenderer.
        val player = JsonPathUtils.getValue("itemSectionRenderer.contents.channelVideoPlayerRenderer", contents)
        if (player.isNotEmpty()) {
            // The player object is wrapped under a videoRenderer key so that parseVideoItem reads
            // it the same way as a listed video.
            info.featuredVideo = ItemParser.parseVideoItem(JSONObject().put("videoRenderer", JSONObject(player)))
        }
        info.shelfList = ChannelShelfParser.parseShelves(contents)
        // This runs on every first page, so a reload overwrites any token left from an earlier
        // visit instead of carrying it over.
        info.hasMoreShelves = saveContinuation(contents, p)
        return SuccessResponse(info)
    }

    override fun parseMoreResponse(p: IRequestChannelHomeParam, response: String): IBaseResponse<IChannelHomeInfo> {
        val json = JSONObject(response)
        val items = JsonPathUtils.getValue("onResponseReceivedActions.appendContinuationItemsAction.continuationItems", json)
        // If there are no continuation items, the "more" page has nothing to add. This is the only
        // error the "more" path returns itself.
        if (items.isEmpty()) return errorResponse(-240105, "items is empty", response)
        val array = JSONArray(items)
        val info = ChannelHomeInfo()
        // A "more" page carries no header, so only the shelves and the has-more flag are set. The
        // other fields stay as a fresh ChannelHomeInfo leaves them.
        info.shelfList = ChannelShelfParser.parseShelves(array)
        info.hasMoreShelves = saveContinuation(array, p)
        return SuccessResponse(info)
    }

    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<IChannelHomeInfo> {
        // Errors still carry an empty ChannelHomeInfo, so callers always get a data object along
        // with the code and message.
        return ErrorResponse(code, msg, ChannelHomeInfo(), response)
    }

    /** Header fields from `header.c4TabbedHeaderRenderer`, description and url from the metadata. */
    private fun readHeader(data: JSONObject, info: ChannelHomeInfo) {
        // A missing header renderer becomes an empty object, so every header field below reads as
        // empty instead of failing.
        val header = data.optJSONObject("header")?.optJSONObject("c4TabbedHeaderRenderer") ?: JSONObject()
        info.id = header.optString("channelId")
        info.title = header.optString("title")
        info.image = ItemParser.parseThumbnail(JsonPathUtils.getValue("avatar.thumbnails", header))
        info.banner = ItemParser.parseThumbnail(JsonPathUtils.getValue("banner.thumbnails", header))
        info.subscriberCount = JsonPathUtils.getValue("subscriberCountText.simpleText", header)
        info.desc = JsonPathUtils.getValue("metadata.channelMetadataRenderer.description", data)
        // When the metadata has no channel URL, one is built from the channel id. When the id is
        // empty too, the URL is an empty string.
        info.url = JsonPathUtils.getValue("metadata.channelMetadataRenderer.channelUrl", data)
            .ifEmpty { if (info.id.isEmpty()) "" else "https://www.youtube.com/channel/${info.id}" }

        // Without a subscribe button renderer the method stops here and leaves every subscribe and
        // unsubscribe field untouched.
        val button = header.optJSONObject("subscribeButton")?.optJSONObject("subscribeButtonRenderer") ?: return
        // false is passed as the fallback value, so the flag defaults to not subscribed.
        info.isSubscribed = BooleanUtils.parseBoolean(button.optString("subscribed"), false)
        val onSubscribe = JsonPathUtils.getValue("onSubscribeEndpoints", button)
        info.subscribeUrl = JsonPathUtils.getValue("commandMetadata.webCommandMetadata.apiUrl", onSubscribe)
        info.subscribeParam = ItemParser.formatEndpoint(JsonPathUtils.getValue("subscribeEndpoint", onSubscribe))
        info.subscribeClickParams = JsonPathUtils.getValue("clickTrackingParams", onSubscribe)
        // The unsubscribe call sits behind a confirm dialog, so its endpoint is the service
        // endpoint of the dialog's confirm button.
        val unsubscribe = JsonPathUtils.getValue(
            "onUnsubscribeEndpoints.signalServiceEndpoint.actions.openPopupAction.popup.confirmDialogRenderer.confirmButton.buttonRenderer.serviceEndpoint",
            button
        )
        info.unsubscribeUrl = JsonPathUtils.getValue("commandMetadata.webCommandMetadata.apiUrl", unsubscribe)
        info.unsubscribeParam = ItemParser.formatEndpoint(JsonPathUtils.getValue("unsubscribeEndpoint", unsubscribe))
        info.unsubscribeClickParams = JsonPathUtils.getValue("clickTrackingParams", unsubscribe)
    }

    /**
     * Stores the section list's continuation entry for the next "more" request; both keys are
     * written, "" when the page has none. True when there is a next page.
     */
    private fun saveContinuation(contents: JSONArray?, p: IRequestChannelHomeParam): Boolean {
        var token = ""
        var tracking = ""
        if (contents != null) {
            for (i in 0 until contents.length()) {
                val entry = contents.optJSONObject(i) ?: continue
                if (!entry.has("continuationItemRenderer")) continue
                // The loop does not stop at the first match. When several entries hold a
                // continuation renderer, the last one read sets both values.
                token = JsonPathUtils.getValue("continuationItemRenderer.continuationEndpoint.continuationCommand.token", entry)
                tracking = JsonPathUtils.getValue("continuationItemRenderer.continuationEndpoint.clickTrackingParams", entry)
            }
        }
        val params = YoutubeParamsMap.getInstance()
        params[YoutubeParamsMap.TOKEN_KEY_PREFIX + moreKey(p)] = token
        params[YoutubeParamsMap.CLICK_PARAMS_KEY_PREFIX + moreKey(p)] = tracking
        // Example: a page whose entries include a continuationItemRenderer with a token returns
        // true. A page without one stores two empty strings and returns false.
        return token.isNotEmpty()
    }

    companion object {
        /** The home tab's continuation is kept per channel: the tab-rewritten channel URL. */
        private fun moreKey(p: IRequestChannelHomeParam): String = "home_" + p.channelUrl
    }
}
