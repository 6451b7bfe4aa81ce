/*
 * Keeps the state of one search between calls and hands each request to SearchFetcher, passing the
 * last page so the fetcher can continue from it. search is synchronized, so each call reads the
 * state, fetches and updates the state as one step.
 */
package com.ixvonex.extractor.dex.ytb.parse.search

import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixLog
import com.ixvonex.extractor.base.ytb.model.IBaseItem
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.IRequestSearchParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.FailedResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse

/**
 * One search and its pages. YtbRequestParser creates a handler for each new search and keeps it
 * for the "more" calls that follow. The handler holds the keyword and filter of the search, the
 * continuation of the last page read and how many pages were read; a call that is not "more"
 * starts the search over.
 */
class SearchHandler(private val fetcher: SearchFetcher, private val log: IHotFixLog) {
    private var keyword: String = ""
    private var filter: String = ""
    /** Pages read so far. */
    private var pageCount: Int = 0
    /** The last page read; its continuation asks for the next one. */
    private var lastPage: SearchFetcher.Page? = null

    /** Whether the last page read named a next page. */
    private val hasMore: Boolean get() = !lastPage?.continuation.isNullOrEmpty()

    /**
     * The first page of [param]'s keyword, or with `isRequestMore` the next page of this search.
     * Errors carry an empty list; a "more" after the last page is error -300100 without a request.
     */
    @Synchronized
    fun search(param: IRequestSearchParam): IBaseResponse<List<IBaseItem>> {
        // A new search clears every field before fetching, so an old continuation is never sent
        // with a new keyword. keyword and filter are used here only for the log lines; the fetch
        // reads param itself.
        if (!param.isRequestMore) {
            keyword = param.keyword
            filter = param.filter
            pageCount = 0
            lastPage = null
        } else if (!hasMore) {
            log.log("search_no_more", "keyword" to keyword, "pages" to pageCount.toString())
            return ErrorResponse(-300100, "no more", emptyList(), "")
        }
        // lastPage is null for a new search, which makes the fetcher build a first-page request.
        val response = fetcher.fetch(param, lastPage)
        val page = response.data
        // Logged for every outcome, using the page number this call tried; for example, pageCount
        // 2 logs page 3.
        log.log(
            "search", "keyword" to keyword, "filter" to filter, "page" to (pageCount + 1).toString(),
            "code" to response.code.toString()
        )
        return when {
            // Checked first, so a host failure is passed on as a FailedResponse with its own code
            // and message.
            response is FailedResponse -> FailedResponse(response.code, response.msg)
            response is ErrorResponse -> ErrorResponse(response.code, response.msg ?: "", emptyList(), response.getRawContent())
            page == null -> ErrorResponse(response.code, response.msg ?: "no page", emptyList(), "")
            else -> {
                // State changes only on success. A failed more request leaves lastPage and
                // pageCount as they were, so the same page can be asked for again.
                pageCount++
                lastPage = page
                SuccessResponse(page.items)
            }
        }
    }
}
