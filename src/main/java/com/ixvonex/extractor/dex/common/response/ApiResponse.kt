package com.ixvonex.extractor.dex.common.response

import com.ixvonex.extractor.base.ytb.model.IBaseResponse

/**
 * The plain response handed to the host: a code, a message and the parsed data.
 */
open class ApiResponse<T>(
    override var code: Int,
    override var msg: String?,
    override var data: T?
) : IBaseResponse<T>
