/*
 * Requests the guide and flattens it into one ordered item list. parseResponse walks the top-level
 * sections and passes each known section's items to readEntries. readEntries descends into
 * collapsible groups and hands each plain entry to parseEntry, which decides between a channel
 * item and a tab item. Unknown section and entry types are skipped without error.
 */
package com.ixvonex.extractor.dex.ytb.parse.guide

import com.ixvonex.extractor.base.ytb.model.IBaseItem
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.IGuideInfo
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.bean.ChannelItem
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.ChannelTabItem
import com.ixvonex.extractor.dex.ytb.parse.bean.guide.GuideInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * The side guide (`youtubei/v1/guide`). Every section's `guideEntryRenderer` becomes one entry, in
 * order: a subscribed channel (browse id "UC...") as a [ChannelItem], any other link (home,
 * trending, library, history...) as a [ChannelTabItem] with its browse id, params and click
 * tracking params, its icon type (e.g. "WHAT_TO_WATCH") in `image`. Collapsed
 * entries (`guideCollapsibleEntryRenderer.expandableItems`) are read too. Not paged.
 */
class GuideParser : BaseParser<IRequestParam, IGuideInfo>() {
    override val requestBuilder = ApiRequestBuilder<IRequestParam> {
        // Only the URL is set; nothing from the param goes into the request.
        url = HotFixYtbUrlDef.URL_GUIDE
    }

    override fun parseResponse(p: IRequestParam, response: String): IBaseResponse<IGuideInfo> {
        val root = JSONObject(response)
        // A guide without a top-level items array is the only first-page error, with code -140000.
        val sections = root.optJSONArray("items")
            ?: return errorResponse(-140000, "guide has no items", response)
        val items = ArrayList<IBaseItem>()
        for (i in 0 until sections.length()) {
            val section = sections.optJSONObject(i) ?: continue
            // Sections that use neither of these two renderers are skipped.
            val renderer = section.optJSONObject("guideSectionRenderer")
                ?: section.optJSONObject("guideSubscriptionsSectionRenderer") ?: continue
            readEntries(renderer.optJSONArray("items"), items)
        }
        return SuccessResponse(GuideInfo().apply { itemList = items })
    }

    private fun readEntries(entries: JSONArray?, out: MutableList<IBaseItem>) {
        if (entries == null) return
        for (i in 0 until entries.length()) {
            val entry = entries.optJSONObject(i) ?: continue
            val collapsible = entry.optJSONObject("guideCollapsibleEntryRenderer")
            if (collapsible != null) {
                // The collapsible wrapper adds nothing itself. Its expandable items are read in
                // place, so they keep their position in the output order.
                readEntries(collapsible.optJSONArray("expandableItems"), out)
                continue
            }
            val entryRenderer = entry.optJSONObject("guideEntryRenderer") ?: continue
            parseEntry(entryRenderer)?.let { out.add(it) }
        }
    }

    private fun parseEntry(entryRenderer: JSONObject): IBaseItem? {
        val title = ItemParser.parseRunsText(JsonPathUtils.getValue("formattedTitle", entryRenderer))
        val browseId = JsonPathUtils.getValue("navigationEndpoint.browseEndpoint.browseId", entryRenderer)
        // A channel entry without a page url still gets one from its browse endpoint.
        val url = ItemParser.parseNavigationUrl(entryRenderer.optJSONObject("navigationEndpoint"))
        // An entry with neither a title nor a browse id has nothing to show and is dropped. An
        // entry with only one of them is kept.
        if (title.isEmpty() && browseId.isEmpty()) return null
        val image = ItemParser.parseThumbnail(JsonPathUtils.getValue("thumbnail.thumbnails", entryRenderer))
        // Any browse id starting with UC is taken as a channel and marked subscribed, whichever
        // section it came from. Example: browse id UCx gives a ChannelItem with id UCx.
        if (browseId.startsWith("UC")) {
            return ChannelItem().apply {
                id = browseId
                this.title = title
                this.url = url
                // Channel images go through absoluteUrl. Tab items get no thumbnail; their image
                // slot holds the icon type instead.
                this.image = ItemParser.absoluteUrl(image)
                contentType = "channel"
                subscribed = true
            }
        }
        return ChannelTabItem().apply {
            id = browseId
            this.title = title
            this.url = url
            this.image = JsonPathUtils.getValue("icon.iconType", entryRenderer)
            contentType = "guide"
            // For tab items, the browse id is set both as id and as browseId.
            this.browseId = browseId
            params = JsonPathUtils.getValue("navigationEndpoint.browseEndpoint.params", entryRenderer)
            clickTrackingParams = JsonPathUtils.getValue("navigationEndpoint.clickTrackingParams", entryRenderer)
        }
    }

    /**
     * The guide is a single page, so any "more" request answers -140100 with no response text.
     */
    override fun parseMoreResponse(p: IRequestParam, response: String) = errorResponse(-140100, "no more", "")

    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<IGuideInfo> =
        ErrorResponse(code, msg, GuideInfo(), response)
}
