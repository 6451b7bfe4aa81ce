package com.ixvonex.extractor.dex.common.util

import android.content.Context
import android.content.SharedPreferences
import com.ixvonex.extractor.dex.core.util.AppContext

/**
 * Small persistent string store (keys such as `channel_info_ua_key`, `sign_ua_key`) on the SharedPreferences of
 * [AppContext.getContext]. Without a context, reads give null and writes are dropped.
 */
object PrefStore {
    private const val PREF_NAME = "ixvonex_extractor_dex"

    private fun prefs(): SharedPreferences? {
        return try {
            val context: Context? = AppContext.getContext()
            context?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun getString(key: String): String? = prefs()?.getString(key, null)

    @JvmStatic
    fun putString(key: String, value: String?) {
        prefs()?.edit()?.putString(key, value)?.apply()
    }
}
