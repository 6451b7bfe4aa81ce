/*
 * Reads a channel's Channels tab in pages. requestBuilder sends browseId and params for the first
 * page, or the stored continuation for a later page. parseResponse finds the channels tab and
 * reads its filter menu and grid; parseMoreResponse reads only the appended items. Both go through
 * parseItems, so a more request for a browseId relies on an earlier page for that browseId having
 * been parsed. Failures return an empty ChannelChannelInfo along with the raw response.
 */
package com.ixvonex.extractor.dex.ytb.parse.channel.channels

import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.IChannelItem
import com.ixvonex.extractor.base.ytb.model.channel.tab_channel.IChannelChannelInfo
import com.ixvonex.extractor.base.ytb.model.param.channel.IRequestChannelTabParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import com.ixvonex.extractor.dex.ytb.parse.channel.ChannelShelfParser
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.tab_channel.ChannelChannelInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses a channel's channels tab. The first page (browse by browseId and the tab's params) gives
 * the filter menu and a grid of channels, or shelves when the grid is empty. Later pages give only
 * grid items. The continuation is kept in YoutubeParamsMap per browseId (CHANNELS_TOKEN_KEY_PREFIX /
 * CHANNELS_TRACKING_KEY_PREFIX + browseId).
 */
class ChannelChannelParser : BaseParser<IRequestChannelTabParam, IChannelChannelInfo>() {
    /**
     * The url is the same for both kinds of request; only the body fields differ.
     */
    override val requestBuilder = ApiRequestBuilder<IRequestChannelTabParam> {
        url = HotFixYtbUrlDef.URL_BASE
        if (it.isRequestMore) {
            // A missing token becomes an empty string rather than null, while the tracking value
            // is passed as found, possibly null.
            field("continuation", YoutubeParamsMap.getInstance()[YoutubeParamsMap.CHANNELS_TOKEN_KEY_PREFIX + it.browseId] ?: "")
            clickTracking(YoutubeParamsMap.getInstance()[YoutubeParamsMap.CHANNELS_TRACKING_KEY_PREFIX + it.browseId])
        } else {
            field("browseId", it.browseId)
            field("params", it.params)
        }
    }

    /**
     * Takes the first tab whose url ends with "/channels". No tabs, or no such tab, gives -240003.
     */
    override fun parseResponse(p: IRequestChannelTabParam, response: String): IBaseResponse<IChannelChannelInfo> {
        val json = JSONObject(response)
        val tabs = json.optJSONObject("contents")?.optJSONObject("twoColumnBrowseResultsRenderer")?.optJSONArray("tabs")
        if (tabs == null || tabs.length() == 0) {
            return errorResponse(-240003, "content is empty!", response)
        }
        for (i in 0 until tabs.length()) {
            val tab = tabs.optJSONObject(i) ?: continue
            val tabUrl = JsonPathUtils.getValue("tabRenderer.endpoint.commandMetadata.webCommandMetadata.url", tab)
            // Matching by url suffix finds the channels tab whatever its position in the array;
            // for example, "/@name/channels" matches and "/@name/videos" does not.
            if (!tabUrl.endsWith("/channels")) continue

            val info = ChannelChannelInfo()
            info.filter = ItemParser.parseTabItems(
                JsonPathUtils.getValue("tabRenderer.content.sectionListRenderer.subMenu.channelSubMenuRenderer.contentTypeSubMenuItems", tab)
            )
            val gridItems = JsonPathUtils.getValue(
                "tabRenderer.content.sectionListRenderer.contents.itemSectionRenderer.contents.gridRenderer.items", tab
            )
            // Without a grid the stored continuation is cleared, so a later more request for this
            // browseId sends an empty token instead of an old one.
            if (gridItems.isNotEmpty()) {
                parseItems(JSONArray(gridItems), p, info)
            } else {
                saveContinuation(p, "", "")
            }
            // Shelves are read only when no channel came out of the grid, which includes a grid
            // holding nothing but a continuation entry.
            if (info.itemList.isEmpty()) {
                info.shelfList = ChannelShelfParser.parseShelves(
                    tab.optJSONObject("tabRenderer")?.optJSONObject("content")
                        ?.optJSONObject("sectionListRenderer")?.optJSONArray("contents")
                )
            }
            return SuccessResponse(info)
        }
        return errorResponse(-240003, "content is empty!", response)
    }

    override fun parseMoreResponse(p: IRequestChannelTabParam, response: String): IBaseResponse<IChannelChannelInfo> {
        val json = JSONObject(response)
        val items = JsonPathUtils.getValue("onResponseReceivedActions.appendContinuationItemsAction.continuationItems", json)
        // A separate code, -240103, tells a failed later page apart from a failed first page.
        if (items.isEmpty()) return errorResponse(-240103, "content is empty!", response)
        val info = ChannelChannelInfo()
        // Filter and shelves stay empty on a later page; only the items, hasMoreChannels and the
        // stored continuation change.
        parseItems(JSONArray(items), p, info)
        return SuccessResponse(info)
    }

    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<IChannelChannelInfo> {
        return ErrorResponse(code, msg, ChannelChannelInfo(), response)
    }

    /**
     * Fills [info] with the channels of [items]; an entry that is no channel is read as the
     * continuation entry (the last one wins), stored for the next page.
     */
    private fun parseItems(items: JSONArray, p: IRequestChannelTabParam, info: ChannelChannelInfo) {
        val channels = ArrayList<IChannelItem>()
        // Both start empty, so a page without a continuation entry stores empty values and reports
        // no more channels.
        var token = ""
        var tracking = ""
        for (i in 0 until items.length()) {
            val entry = items.optJSONObject(i) ?: continue
            val channel = ItemParser.parseChannelItem(entry)
            if (channel != null) {
                channels.add(channel)
            } else if (entry.has("continuationItemRenderer")) {
                token = JsonPathUtils.getValue("continuationItemRenderer.continuationEndpoint.continuationCommand.token", entry)
                tracking = JsonPathUtils.getValue("continuationItemRenderer.continuationEndpoint.clickTrackingParams", entry)
            }
        }
        // The continuation is saved even when the token is empty, so the next more request never
        // reuses the token of an earlier page.
        saveContinuation(p, token, tracking)
        info.itemList = channels
        // For example, a page of 30 channels plus one continuation entry gives 30 items and true;
        // a last page without that entry gives false.
        info.hasMoreChannels = token.isNotEmpty()
    }

    /** Both keys are written on every page, so a last page clears them. */
    private fun saveContinuation(p: IRequestChannelTabParam, token: String, tracking: String) {
        // Keys are per browseId, so two channels paged at once keep separate tokens, while two
        // requests for the same browseId overwrite each other.
        YoutubeParamsMap.getInstance()[YoutubeParamsMap.CHANNELS_TOKEN_KEY_PREFIX + p.browseId] = token
        YoutubeParamsMap.getInstance()[YoutubeParamsMap.CHANNELS_TRACKING_KEY_PREFIX + p.browseId] = tracking
    }
}
