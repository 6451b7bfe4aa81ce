/*
 * Because T is declared `in`, a builder for a wider param type also accepts narrower ones.
 */
package com.ixvonex.extractor.dex.ytb.parse

import com.ixvonex.extractor.base.http.HotFixResponse

/**
 * Sends one job's request and hands back the host's answer.
 */
interface RequestBuilder<in T> {
    fun request(param: T): HotFixResponse
}
