/*
 * Routes a request to the handler matching the key a CacheStrategy reports, times each attempt and
 * hands outcomes to subclass hooks. A response that shouldRetry flags is recorded as a failure,
 * and execute runs again, asking the strategy for its key anew. A success is recorded and reported
 * to the strategy.
 */
package com.ixvonex.extractor.dex.cache

import com.ixvonex.extractor.base.ytb.model.IBaseResponse

import java.util.LinkedHashMap

abstract class AbstractCachedRequest<P, R> constructor(private val strategy: CacheStrategy) {
    private var lastTime = System.currentTimeMillis()
    /**
     * Replaced, not mutated, on each addEntry; a later entry with the same key overrides the
     * earlier handler, and insertion order is kept.
     */
    private var handlers: Map<String, RequestHandler<P, R>> = LinkedHashMap()

    open fun addEntry(entry: Pair<String, RequestHandler<P, R>>) {
        handlers = handlers + entry
    }

    open fun execute(params: P): IBaseResponse<R> {
        val key: String? = strategy.currentKey()
        // A null or empty key, or no registered handlers, ends at fallbackResponse without calling
        // any handler.
        if (key.isNullOrEmpty() || handlers.isEmpty()) {
            return fallbackResponse()
        }
        handlers[key]?.run {
            lastTime = System.currentTimeMillis()
            markRequest(params, key)
            val response: IBaseResponse<R> = this.fetch(params)
            return if (shouldRetry(response)) {
                recordFailure(params, response, key, elapsedTime(), keysText(),
                        response.code.toString(), response.msg)
                // No retry when rate-limited
                if (response.code != 429) execute(params) else response
            } else {
                recordSuccess(params, response, key, elapsedTime(), keysText())
                strategy.onSuccess()
                response
            }
        }
        return execute(params)
    }

    abstract fun markRequest(params: P, key: String)
    abstract fun shouldRetry(response: IBaseResponse<R>): Boolean
    abstract fun recordFailure(params: P,
                                response: IBaseResponse<R>,
                                key: String,
                                elapsedTime: String,
                                keysText: String,
                                resultCode: String,
                                resultMessage: String?)

    abstract fun recordSuccess(params: P, response: IBaseResponse<R>, key: String, elapsedTime: String, keysText: String)
    abstract fun fallbackResponse(): IBaseResponse<R>


    /**
     * Milliseconds since the current attempt started: lastTime 1000 and now 1350 give "350".
     */
    private fun elapsedTime() = (System.currentTimeMillis() - lastTime).toString()

    /**
     * Joins the strategy's keys with ", ", so keys a and b give "a, b" and no keys give an empty
     * string.
     */
    private fun keysText() = StringBuilder().apply {
        strategy.keys().forEach {
            if (isNotEmpty()) {
                append(", ")
            }

            append(it)
        }
    }.toString()
}
