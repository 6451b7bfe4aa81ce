/*
 * Turns the shelves of a channel tab's section list into shelf objects. parseShelves walks every
 * item section and hands each shelfRenderer to parseShelf. parseShelf finds the item array, parses
 * each entry through ItemParser and copies the shelf's title and view-all endpoint. The object
 * holds no mutable state, so calls can be repeated freely.
 */
package com.ixvonex.extractor.dex.ytb.parse.channel

import com.ixvonex.extractor.base.ytb.model.IBaseItem
import com.ixvonex.extractor.base.ytb.model.channel.IChannelShelfInfo
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.ChannelShelfInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shelves of a channel tab (home and channels tabs): each `shelfRenderer` of a section list's
 * `itemSectionRenderer.contents` with its videos, playlists or channels.
 */
object ChannelShelfParser {

    /** Paths of a shelf's item list, in the layouts the site uses. */
    private val ITEM_PATHS = listOf(
        "content.horizontalListRenderer.items",
        "content.gridRenderer.items",
        "content.expandedShelfContentsRenderer.items"
    )

    /** The shelves of a section list's contents array; shelves without a known item are dropped. */
    fun parseShelves(sectionContents: JSONArray?): List<IChannelShelfInfo> {
        // A null array yields an empty list, never null, so callers can assign the result
        // directly.
        val shelves = ArrayList<IChannelShelfInfo>()
        if (sectionContents == null) return shelves
        for (i in 0 until sectionContents.length()) {
            // Sections that are not item sections or that lack contents are skipped, as are
            // entries without a shelfRenderer.
            val items = sectionContents.optJSONObject(i)
                ?.optJSONObject("itemSectionRenderer")
                ?.optJSONArray("contents") ?: continue
            for (j in 0 until items.length()) {
                val shelf = items.optJSONObject(j)?.optJSONObject("shelfRenderer") ?: continue
                parseShelf(shelf)?.let { shelves.add(it) }
            }
        }
        return shelves
    }

    /**
     * One shelf: title, subtitle, its "view all" endpoint and items. [ChannelShelfInfo.infoType] is
     * the content type of the first item ("video", "playlist", "mix", "channel"). Null when no item
     * parses.
     */
    private fun parseShelf(shelf: JSONObject): IChannelShelfInfo? {
        // Tries the paths in order and keeps the first non-empty text. For example, a shelf with
        // only a gridRenderer fails the horizontalListRenderer path and is read from the second;
        // if all three are missing, there is no shelf.
        val itemsText = ITEM_PATHS.map { JsonPathUtils.getValue(it, shelf) }.firstOrNull { it.isNotEmpty() }
            ?: return null
        // getValue returns the array as JSON text, so it is parsed again here.
        val array = JSONArray(itemsText)
        val items = ArrayList<IBaseItem>()
        for (i in 0 until array.length()) {
            val entry = array.optJSONObject(i) ?: continue
            // Each entry is tried as a general item first and as a channel second; an entry that
            // neither parser accepts is skipped.
            val item = ItemParser.parseItem(entry) ?: ItemParser.parseChannelItem(entry) as? IBaseItem
            if (item != null) items.add(item)
        }
        if (items.isEmpty()) return null
        val info = ChannelShelfInfo()
        info.title = ItemParser.parseRunsText(JsonPathUtils.getValue("title", shelf))
        info.subTitle = JsonPathUtils.getValue("subtitle.simpleText", shelf)
        // The shelf's type comes from its first item only, so a shelf mixing kinds takes the first
        // item's kind.
        info.infoType = items[0].contentType
        info.actionType = info.infoType
        info.clickTrackingParams = JsonPathUtils.getValue("endpoint.clickTrackingParams", shelf)
        info.url = JsonPathUtils.getValue("endpoint.commandMetadata.webCommandMetadata.url", shelf)
        info.apiUrl = JsonPathUtils.getValue("endpoint.commandMetadata.webCommandMetadata.apiUrl", shelf)
        info.browseId = JsonPathUtils.getValue("endpoint.browseEndpoint.browseId", shelf)
        info.itemList = items
        return info
    }
}
