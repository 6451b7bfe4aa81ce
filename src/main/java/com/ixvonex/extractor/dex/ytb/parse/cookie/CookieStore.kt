/*
 * Holds one visitor cookie string in memory, loaded lazily from PrefStore on the first read, plus
 * a map of per-tab cookie strings.
 */
package com.ixvonex.extractor.dex.ytb.parse.cookie

import com.ixvonex.extractor.dex.common.util.PrefStore
import java.util.concurrent.ConcurrentHashMap

/**
 * The visitor cookie collected from set-cookie headers, as one merged `a=1; b=2` string, plus per-tab snapshots
 * (`tabTag` -> cookie string taken when that tab's first page loaded). The merged cookie is also saved through
 * [PrefStore] so it survives a restart; tab snapshots live in memory only.
 */
object CookieStore {
    private const val PREF_KEY = "ytb_visitor_cookie"

    @Volatile
    private var storedCookie: String? = null

    @Volatile
    private var loaded = false

    private val tabCookies: MutableMap<String, String> = ConcurrentHashMap()

    @JvmStatic
    fun getCookie(): String? {
        // This is a double-checked lock. The volatile flag lets later reads skip the lock, and the
        // stored preference is read at most once.
        if (!loaded) {
            synchronized(this) {
                if (!loaded) {
                    // If setCookie ran first, storedCookie is already set, so the older preference
                    // value is never read over it.
                    if (storedCookie == null) storedCookie = PrefStore.getString(PREF_KEY)
                    loaded = true
                }
            }
        }
        return storedCookie
    }

    /** Replaces the merged cookie (callers merge old and new pairs themselves). */
    @JvmStatic
    fun setCookie(cookie: String) {
        synchronized(this) {
            storedCookie = cookie
            loaded = true
        }
        // The value is persisted outside the lock; readers already see the new in-memory value.
        PrefStore.putString(PREF_KEY, cookie)
    }

    /** Live, thread-safe map of per-tab cookie snapshots; callers write `[tabTag] = cookie` into it. */
    @JvmStatic
    fun getTabCookies(): MutableMap<String, String> = tabCookies
}
