package com.ixvonex.extractor.dex.common.response

/**
 * A request that failed before parsing: the HTTP code and whatever the server answered.
 */
class FailedResponse<T>(code: Int, response: String?) : ApiResponse<T>(code, response, null)
