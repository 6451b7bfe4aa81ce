/*
 * Pairs a job's request with the parse of its answer; parse receives the same param again, so one
 * param drives both steps.
 */
package com.ixvonex.extractor.dex.ytb.parse

import com.ixvonex.extractor.base.http.HotFixResponse
import com.ixvonex.extractor.base.ytb.model.IBaseResponse

/**
 * What HotFixHost.fetchAndParse needs of a job: the request it sends and the parse of its answer.
 */
interface ResponseProvider<P, R> {
    fun request(p: P): HotFixResponse

    fun parse(p: P, response: HotFixResponse): IBaseResponse<R>
}
