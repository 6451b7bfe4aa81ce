/*
 * Each property is read from the wrapped object once, at construction, so later changes to that
 * object do not show through this wrapper.
 */
package com.ixvonex.extractor.dex.ytb.parse.param

import com.ixvonex.extractor.base.ytb.model.param.IRequestParam

// Copies the wrapped parameters, with the tab fixed to the home page.
class RequestParamWrapper(private val requestParam: IRequestParam) : IRequestParam {
    /**
     * This is set to false rather than copied, so the wrapper always asks for the first page.
     */
    override var isRequestMore: Boolean = false

    override var isMobilePage: Boolean = requestParam.isMobilePage

    override var isRestrictedMode: Boolean = requestParam.isRestrictedMode

    override var language: String = requestParam.language

    override var country: String = requestParam.country

    override var tabTag: String = "homePage"

    override var cookie: String = requestParam.cookie

    override var extra: Any? = requestParam.extra
}
