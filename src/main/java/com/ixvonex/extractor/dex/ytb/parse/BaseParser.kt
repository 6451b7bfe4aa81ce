/*
 * Turns a raw HTTP answer into a typed response for one job. parse uses the param's isRequestMore
 * flag to choose between the first-page parser and the next-page parser. A null or empty body
 * returns a FailedResponse with the HTTP code. Any exception thrown while parsing is caught and
 * turned into the subclass's errorResponse, so callers always get a response object.
 */
package com.ixvonex.extractor.dex.ytb.parse

import com.ixvonex.extractor.base.http.HotFixResponse
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam
import com.ixvonex.extractor.dex.common.response.FailedResponse

/**
 * A job's parser. Its builder sends the request; the answer goes to parseResponse for a first
 * page and to parseMoreResponse when the param asks for more. An exception while parsing becomes
 * errorResponse with the raw answer.
 */
abstract class BaseParser<P : IRequestParam, R> : ResponseProvider<P, R> {

    abstract val requestBuilder: RequestBuilder<P>

    override fun request(p: P): HotFixResponse = requestBuilder.request(p)

    @Suppress("UNCHECKED_CAST")
    override fun parse(p: P, response: HotFixResponse): IBaseResponse<R> {
        val body = response.response
        // An empty answer is never parsed.
        if (body.isNullOrEmpty()) return FailedResponse(response.code, body)
        // The unchecked casts bridge the parsers' IBaseResponse<out R?> to the IBaseResponse<R>
        // that parse promises.
        return try {
            (if (p.isRequestMore) parseMoreResponse(p, body) else parseResponse(p, body)) as IBaseResponse<R>
        } catch (e: Exception) {
            // The message starts with the runtime class's simple name, followed by the exception's
            // text.
            errorResponse(-10010000, "${javaClass.simpleName} exception: $e", body) as IBaseResponse<R>
        }
    }

    /** Parses a first page. */
    abstract fun parseResponse(p: P, response: String): IBaseResponse<out R?>

    /** Parses the page after the last one (the param's isRequestMore is set). */
    abstract fun parseMoreResponse(p: P, response: String): IBaseResponse<out R?>

    /** Builds this job's error, with the raw answer it could not parse. */
    abstract fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<out R?>
}
