/*
 * A single way of turning a request param into a response, tried in key order by a cached request.
 */
package com.ixvonex.extractor.dex.cache

import com.ixvonex.extractor.base.ytb.model.IBaseResponse

/**
 * One way of answering a request; AbstractCachedRequest tries its handlers in the order its
 * CacheStrategy gives.
 */
interface RequestHandler<P, R> {
    fun fetch(param: P): IBaseResponse<R>
}
