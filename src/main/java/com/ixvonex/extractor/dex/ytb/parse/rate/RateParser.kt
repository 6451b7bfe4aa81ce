/*
 * Base of every rating job: subclasses supply only requestBuilder and a code for "more", and this
 * class turns each answer into a Boolean.
 */
package com.ixvonex.extractor.dex.ytb.parse.rate

import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import org.json.JSONObject

/**
 * Reads a like/dislike/removelike answer. The answer has no status field: a JSON object without
 * an `error` gives true, one with an `error` success(false); an answer that is not a JSON object
 * becomes BaseParser's parse error. There is no "more": [moreCode] with false.
 */
abstract class RateParser<P : IRequestParam>(private val moreCode: Int) : BaseParser<P, Boolean>() {

    override fun parseResponse(p: P, response: String): IBaseResponse<Boolean> {
        // Example: an answer of {} gives SuccessResponse(true), and {"error":{...}} gives
        // SuccessResponse(false); both keep the success code, so callers must read data, not only
        // the code.
        return SuccessResponse(!JSONObject(response).has("error"))
    }

    override fun parseMoreResponse(p: P, response: String): IBaseResponse<Boolean> =
        errorResponse(moreCode, "no more", "")

    /**
     * Errors carry false as data, the same value as an answer with an error member.
     */
    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<Boolean> =
        ErrorResponse(code, msg, false, response)
}
