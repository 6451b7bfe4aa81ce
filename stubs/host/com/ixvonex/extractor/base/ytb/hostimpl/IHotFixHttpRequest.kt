// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.
package com.ixvonex.extractor.base.ytb.hostimpl

import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.base.http.HotFixResponse

/** The host's HTTP client. */
interface IHotFixHttpRequest {
    /** Sends [request] and returns the answer; never null (a failure comes back with isSuccessful = false). */
    fun request(request: HotFixRequest): HotFixResponse
}
