/*
 * Response subclass that also carries the unparsed body text, read back through getRawContent.
 */
package com.ixvonex.extractor.dex.common.response

/**
 * An answer that arrived but could not be parsed. It keeps the raw content so that HotFixHost can
 * report it.
 */
class ErrorResponse<T>(code: Int, msg: String, data: T?, private val rawContent: String) :
    ApiResponse<T>(code, msg, data) {
    fun getRawContent(): String = rawContent
}
