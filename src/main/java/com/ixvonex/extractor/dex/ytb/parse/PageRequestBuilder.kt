/*
 * Turns each param into a GET request by applying the url function given at construction, and
 * supplies it to BaseRequestBuilder by overriding buildRequest; nothing else of the request
 * depends on the param.
 */
package com.ixvonex.extractor.dex.ytb.parse

import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.base.http.HotFixRequestMethod
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam

/**
 * A GET of a page or ping URL that the param or an earlier answer gives, with the standard headers.
 */
class PageRequestBuilder<T : IRequestParam>(private val url: (T) -> String) : BaseRequestBuilder<T>() {
    override fun buildRequest(p: T): HotFixRequest = HotFixRequest(url(p), HotFixRequestMethod.GET)
}
