package com.ixvonex.extractor.dex.common.util

import android.util.Log

/** Error logging to logcat. [e], [error] and [logError] are one operation; so are the three stack-trace names. */
object LogUtil {

    @JvmStatic
    fun e(tag: String, msg: String?) {
        try {
            Log.e(tag, msg ?: "")
        } catch (ignored: Throwable) {
            // Logging must never break parsing (e.g. when android.util.Log is not available).
        }
    }

    @JvmStatic
    fun error(tag: String, msg: String?) = e(tag, msg)

    @JvmStatic
    fun logError(tag: String, msg: String?) = e(tag, msg)

    /** The throwable's full stack trace (with causes) as text. */
    @JvmStatic
    fun getStackTrace(t: Throwable?): String {
        if (t == null) return ""
        return try {
            Log.getStackTraceString(t)
        } catch (ignored: Throwable) {
            t.stackTraceToString()
        }
    }

    @JvmStatic
    fun getStackTraceString(t: Throwable?): String = getStackTrace(t)

    @JvmStatic
    fun stackTraceOf(t: Throwable?): String = getStackTrace(t)
}
