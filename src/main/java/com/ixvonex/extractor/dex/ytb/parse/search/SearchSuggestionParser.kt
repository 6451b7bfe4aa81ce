/*
 * Builds a GET URL from the param's keyword, language and country, then pulls suggestion strings
 * out of the answer text. Any wrapper is handled by cutting from the first '[' to the last ']' and
 * parsing that span as one array. There are no pages, so a more request returns an error without
 * reading anything.
 */
package com.ixvonex.extractor.dex.ytb.parse.search

import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.IRequestSearchParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.PageRequestBuilder
import org.json.JSONArray
import java.net.URLEncoder

/**
 * Search suggestions for a keyword: a GET of URL_ASSOCIATE_SEARCH. The answer is the suggest array
 * `["keyword", [["suggestion", 0, [...]], ...], {...}]`, plain or wrapped as JSONP
 * (`window.google.ac.h([...])`); the result is the first field of each suggestion. Not paged.
 */
class SearchSuggestionParser : BaseParser<IRequestSearchParam, List<String>>() {
    override val requestBuilder = PageRequestBuilder<IRequestSearchParam> { suggestUrl(it) }

    override fun parseResponse(p: IRequestSearchParam, response: String): IBaseResponse<List<String>> {
        // Example: window.google.ac.h(["cat",[["cat toys",0,[]]],{}]) is cut to the array inside
        // the parentheses.
        val start = response.indexOf('[')
        val end = response.lastIndexOf(']')
        // end < start also covers an answer whose only ']' comes before its first '['.
        if (start < 0 || end < start) return errorResponse(-410000, "no suggestion array", response)
        // Index 0 is the echoed keyword and index 1 holds the entries. If the second element is
        // missing or is not an array, the result is the same code with another message. Text that
        // is not a valid array makes the JSONArray constructor throw.
        val entries = JSONArray(response.substring(start, end + 1)).optJSONArray(1)
            ?: return errorResponse(-410000, "no suggestion list", response)
        val suggestions = mutableListOf<String>()
        for (i in 0 until entries.length()) {
            // An entry is ["text", type, {...}].
            val text = entries.optJSONArray(i)?.optString(0) ?: continue
            if (text.isNotEmpty()) suggestions.add(text)
        }
        return SuccessResponse(suggestions)
    }

    /**
     * Suggestions come in a single answer, so "more" always returns -410100.
     */
    override fun parseMoreResponse(p: IRequestSearchParam, response: String): IBaseResponse<List<String>> =
        errorResponse(-410100, "no more", "")

    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<List<String>> =
        ErrorResponse(code, msg, emptyList(), response)

    companion object {
        /** `URL_ASSOCIATE_SEARCH` + q, client, ds, hl, gl (the site's own suggest parameters). */
        private fun suggestUrl(p: IRequestSearchParam): String {
            // Each value is URL-encoded as UTF-8, so a space becomes + and an & inside the keyword
            // cannot split the query.
            fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
            // The parameters are appended to URL_ASSOCIATE_SEARCH directly, with no ? or & added
            // in between. Example: keyword "a b", language "en" and no country append
            // client=youtube&ds=yt&q=a+b&hl=en.
            return HotFixYtbUrlDef.URL_ASSOCIATE_SEARCH + "client=youtube&ds=yt&q=" + enc(p.keyword) +
                (if (p.language.isNotEmpty()) "&hl=" + enc(p.language) else "") +
                (if (p.country.isNotEmpty()) "&gl=" + enc(p.country) else "")
        }
    }
}
