package com.ixvonex.extractor.dex.common.response

/**
 * A parsed answer: code 200 with the data.
 */
class SuccessResponse<T>(data: T?, msg: String? = "") : ApiResponse<T>(200, msg, data)
