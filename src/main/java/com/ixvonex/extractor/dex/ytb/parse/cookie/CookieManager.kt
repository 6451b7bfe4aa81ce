package com.ixvonex.extractor.dex.ytb.parse.cookie

/** Entry point for components that hand over a freshly parsed set-cookie string. */
object CookieManager {

    /** Writes to the same store as [CookieStore]. */
    object CookieHolder {
        /** Replaces the stored visitor cookie with [cookie] (`a=1; b=2`). */
        @JvmStatic
        fun setCookie(cookie: String) = CookieStore.setCookie(cookie)
    }
}
