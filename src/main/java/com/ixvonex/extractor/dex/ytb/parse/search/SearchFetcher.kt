/*
 * Builds and reads search requests on behalf of SearchHandler. fetch stores the previous page in
 * cursor and then runs the shared fetch-and-parse path. During that run, requestBuilder reads
 * cursor to choose between a query body and a continuation body. First-page and more answers are
 * found at different JSON paths but both end in readSections, which walks the sections into items
 * plus the next token. cursor is state shared between fetch and the builder, so two fetches must
 * not overlap on one instance; that is why the owning handler's lock matters.
 */
package com.ixvonex.extractor.dex.ytb.parse.search

import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixGetter
import com.ixvonex.extractor.base.ytb.model.IBaseItem
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.IRequestSearchParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.HotFixHost
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends one search request and reads one page of results. The first page posts the query (and the
 * filter as `params`) to URL_SEARCH; a following page posts the continuation token of the page
 * before it, which [SearchHandler] keeps and hands to [fetch].
 *
 * [getter] is the host's getter that YtbRequestParser hands over; the search API answer needs none
 * of its values.
 */
class SearchFetcher(@Suppress("UNUSED_PARAMETER") getter: IHotFixGetter) : BaseParser<IRequestSearchParam, SearchFetcher.Page>() {

    /** One page of results and what the next page needs ("" when there is none). */
    class Page(val items: List<IBaseItem>, val continuation: String, val clickTracking: String)

    /**
     * The cursor of the page being fetched: set by [fetch], non-null only for a "more" request
     * ([SearchHandler] passes no previous page otherwise).
     */
    private var cursor: Page? = null

    override val requestBuilder = ApiRequestBuilder<IRequestSearchParam> { p ->
        url = HotFixYtbUrlDef.URL_SEARCH
        val last = cursor
        // A previous page means a continuation request: only its token and tracking go out, and
        // the query and filter are not sent again.
        if (last != null) {
            field("continuation", last.continuation)
            // An empty tracking string is passed as null rather than as an empty value; the filter
            // below is treated the same way.
            clickTracking(last.clickTracking.ifEmpty { null })
        } else {
            field("query", p.keyword)
            field("params", p.filter.ifEmpty { null })
        }
    }

    /**
     * Fetches the first page of [param]'s keyword, or, when [param] asks for more, the page after
     * [previous]. HTTP failures come back as the host's FailedResponse. Called under the lock of
     * the one [SearchHandler] that owns this fetcher.
     */
    fun fetch(param: IRequestSearchParam, previous: Page?): IBaseResponse<Page> {
        // Assigned on every call, null included, so a first-page fetch never reuses the cursor
        // left by an earlier more request.
        cursor = previous
        return HotFixHost.fetchAndParse(param, this)
    }

    /** `contents.twoColumnSearchResultsRenderer.primaryContents.sectionListRenderer.contents` */
    override fun parseResponse(p: IRequestSearchParam, response: String): IBaseResponse<Page> {
        // The code treats an empty result from getValue as a missing results list.
        val sections = JsonPathUtils.getValue(
            "contents.twoColumnSearchResultsRenderer.primaryContents.sectionListRenderer.contents", JSONObject(response)
        )
        if (sections.isEmpty()) return errorResponse(-300000, "search contents is empty", response)
        // The list comes back as text and is parsed again into an array; the more path does the
        // same, so both kinds of page have one shape.
        return SuccessResponse(readSections(JSONArray(sections)))
    }

    /** `onResponseReceivedCommands[].appendContinuationItemsAction.continuationItems` */
    override fun parseMoreResponse(p: IRequestSearchParam, response: String): IBaseResponse<Page> {
        val sections = JsonPathUtils.getValue(
            "onResponseReceivedCommands.appendContinuationItemsAction.continuationItems", JSONObject(response)
        )
        // -300100 is also what SearchHandler returns for a more request after the last page, so
        // callers see one code for both cases.
        if (sections.isEmpty()) return errorResponse(-300100, "search continuation items are empty", response)
        return SuccessResponse(readSections(JSONArray(sections)))
    }

    /**
     * Errors carry a Page with no items and no token; SearchHandler checks for ErrorResponse
     * before it would store a page, so this one is never kept.
     */
    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<Page> =
        ErrorResponse(code, msg, Page(emptyList(), "", ""), response)

    /**
     * Section entries: `itemSectionRenderer.contents[]` hold the results; a
     * `continuationItemRenderer` holds the next page's token.
     */
    private fun readSections(sections: JSONArray): Page {
        val items = mutableListOf<IBaseItem>()
        // token and tracking stay empty when no section has a continuationItemRenderer, and
        // SearchHandler then treats this page as the last.
        var token = ""
        var tracking = ""
        // Entries that are not objects are skipped. A section may hold results, a next-page token,
        // or neither.
        for (i in 0 until sections.length()) {
            val section = sections.optJSONObject(i) ?: continue
            val contents = section.optJSONObject("itemSectionRenderer")?.optJSONArray("contents")
            if (contents != null) {
                for (j in 0 until contents.length()) {
                    contents.optJSONObject(j)?.let { readEntry(it, items) }
                }
            }
            // Results are read before this check, so a section can give both items and a token. If
            // several sections carry a token, the last one wins. Example: [itemSection,
            // continuationItem] gives the items of the first and the token of the second.
            val next = section.optJSONObject("continuationItemRenderer") ?: continue
            token = JsonPathUtils.getValue("continuationEndpoint.continuationCommand.token", next)
            tracking = JsonPathUtils.getValue("continuationEndpoint.clickTrackingParams", next)
        }
        return Page(items, token, tracking)
    }

    /** A video, channel or playlist entry; a shelf adds the videos of its vertical list. */
    private fun readEntry(entry: JSONObject, out: MutableList<IBaseItem>) {
        // A shelf is checked first, and its inner entries go through this same method, so nested
        // videos, channels and playlists are handled alike.
        val shelfItems = JsonPathUtils.getValue("shelfRenderer.content.verticalListRenderer.items", entry)
        if (shelfItems.isNotEmpty()) {
            val array = JSONArray(shelfItems)
            for (i in 0 until array.length()) {
                array.optJSONObject(i)?.let { readEntry(it, out) }
            }
            // The shelf entry itself adds no item and is not tried as a video, channel or
            // playlist.
            return
        }
        // Order matters: video, then channel, then playlist. The first parser that returns
        // non-null decides the type.
        val video = ItemParser.parseVideoItem(entry)
        if (video != null) {
            // Menu items are attached before the video is added to the output.
            ItemParser.parseMenu(video, JsonPathUtils.getValue("videoRenderer.menu.menuRenderer.items", entry))
            out.add(video)
            return
        }
        // The cast lets the elvis join a channel result and a playlist result into one type;
        // entries of any other kind are dropped without an error.
        val item = (ItemParser.parseChannelItem(entry) as? IBaseItem) ?: ItemParser.parsePlaylistItem(entry)
        if (item != null) out.add(item)
    }
}
