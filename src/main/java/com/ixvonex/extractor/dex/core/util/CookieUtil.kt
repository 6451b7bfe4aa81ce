package com.ixvonex.extractor.dex.core.util

import com.ixvonex.extractor.base.ytb.model.param.IRequestParam
import com.ixvonex.extractor.dex.ytb.parse.cookie.CookieStore

/** Picks the cookie a request sends. */
object CookieUtil {

    /**
     * The cookie for [p]: `p.cookie` when set (the host's, possibly signed-in, cookie); otherwise the stored
     * visitor cookie. For a "more" request the snapshot stored for `p.tabTag` when its first page loaded is
     * preferred, so continuation pages go out with the session that issued their token. `""` when none.
     * This is the cookie value itself; log only whether it is empty.
     */
    @JvmStatic
    fun getCookie(p: IRequestParam): String {
        val own = p.cookie
        if (own.isNotEmpty()) return own
        if (p.isRequestMore) {
            val tabCookie = CookieStore.getTabCookies()[p.tabTag]
            if (!tabCookie.isNullOrEmpty()) return tabCookie
        }
        return CookieStore.getCookie().orEmpty()
    }
}
