/*
 * Checks a cookie header string for any of a fixed set of login cookie names with a value, and
 * holds a replaceable provider for the cookie to check.
 */
package com.ixvonex.extractor.dex.common.config

import com.ixvonex.extractor.dex.ytb.parse.cookie.CookieStore

/** Decides whether the current cookie belongs to a signed-in account (HotFixHost.isLoggedIn). */
object LoginCookieConfig {
    /** Cookie names that only a signed-in session carries. */
    private val LOGIN_COOKIE_NAMES = setOf(
        "SAPISID", "__Secure-3PAPISID", "__Secure-1PAPISID", "APISID", "LOGIN_INFO", "SID", "__Secure-3PSID"
    )

    /** Supplies the cookie to check; by default the stored cookie of [CookieStore]. The host may replace it. */
    @JvmStatic
    var loginCookieProvider: (() -> String?)? = { CookieStore.getCookie() }

    /** True when [cookie] (`a=1; b=2`) holds a non-empty login cookie such as SAPISID or LOGIN_INFO. */
    @JvmStatic
    fun loginCookieAssert(cookie: String?): Boolean {
        if (cookie.isNullOrBlank()) return false
        for (part in cookie.split(';')) {
            val eq = part.indexOf('=')
            // A part with no '=' or one starting with '=' has no name and is skipped.
            if (eq <= 0) continue
            val name = part.substring(0, eq).trim()
            val value = part.substring(eq + 1).trim()
            // Names compare case-sensitively; e.g. "SID=; LOGIN_INFO=x" is true through
            // LOGIN_INFO, because the empty SID does not count.
            if (name in LOGIN_COOKIE_NAMES && value.isNotEmpty()) return true
        }
        return false
    }
}
