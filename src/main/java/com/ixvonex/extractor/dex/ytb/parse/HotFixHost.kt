/*
 * Holds the host-supplied HTTP, log and getter hooks as shared process-wide state, and wraps a
 * request-then-parse flow around a ResponseProvider. The three lateinit fields must be assigned
 * before any code reads them, or Kotlin throws UninitializedPropertyAccessException. fetchAndParse
 * turns an unsuccessful request into a FailedResponse and otherwise hands back the parse result
 * itself.
 */
package com.ixvonex.extractor.dex.ytb.parse

import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixGetter
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixHttpRequest
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixLog
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.dex.common.config.LoginCookieConfig
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.FailedResponse
import com.ixvonex.extractor.dex.ytb.parse.compress.ResponseCompressor

object HotFixHost {
    lateinit var httpRequest: IHotFixHttpRequest
    lateinit var log: IHotFixLog
    lateinit var getter: IHotFixGetter

    /**
     * Passes whatever the configured cookie provider returns, or null when no provider is set, to
     * loginCookieAssert.
     */
    fun isLoggedIn(): Boolean {
        return LoginCookieConfig.loginCookieAssert(LoginCookieConfig.loginCookieProvider?.invoke())
    }

    // Runs the request, then parses it; parse errors carrying content are reported.
    fun <P, R> fetchAndParse(
        p: P,
        provider: ResponseProvider<P, R>
    ): IBaseResponse<R> {
        val response = provider.request(p)
        return if (!response.isSuccessful) {
            FailedResponse(response.code, response.response)
        } else {
            val parseResponse = provider.parse(p, response)
            // Empty raw content skips logging, but the parse result is returned either way.
            if (parseResponse is ErrorResponse<R> && !TextUtils.isEmpty(parseResponse.getRawContent())) {
                ResponseCompressor().logCompressed(parseResponse.getRawContent(), "parse error: ${parseResponse.code}, ${parseResponse.msg}")
            }
            parseResponse
        }
    }

}
