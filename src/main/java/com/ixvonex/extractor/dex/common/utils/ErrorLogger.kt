package com.ixvonex.extractor.dex.common.utils

import android.util.Log
import com.ixvonex.extractor.dex.common.util.LogUtil
import com.ixvonex.extractor.dex.ytb.parse.HotFixHost
import java.util.ArrayDeque

/**
 * Breadcrumb-then-error logging. [log] and [logFormat] write to logcat and keep the line as a breadcrumb;
 * [logError] writes the throwable to logcat and sends one `hotfix_error` event through `HotFixHost.log`
 * (when the host has set it) carrying the message, stack trace and the breadcrumbs collected since the last
 * error (e.g. the compressed response chunks of ResponseCompressor). Thread-safe; [log] and [logError]
 * never throw.
 */
object ErrorLogger {
    private const val TAG = "HotFixError"
    private const val EVENT = "hotfix_error"
    /** Breadcrumbs are only drained by [logError]; without it they would pile up for the life of the process. */
    private const val MAX_BREADCRUMBS = 64

    private val breadcrumbs = ArrayDeque<String>()

    @JvmStatic
    fun log(msg: String?) {
        val line = msg ?: "null"
        try {
            Log.i(TAG, line)
        } catch (ignored: Throwable) {
        }
        addBreadcrumb(line)
    }

    /** [String.format] of [fmt] with [args], then [log]. */
    @JvmStatic
    fun logFormat(fmt: String, vararg args: Any?) {
        log(String.format(fmt, *args))
    }

    @JvmStatic
    fun logError(t: Throwable?) {
        try {
            val message = t?.toString() ?: "null"
            val stack = LogUtil.getStackTrace(t)
            try {
                Log.e(TAG, message, t)
            } catch (ignored: Throwable) {
            }
            val trail = drainBreadcrumbs()
            try {
                HotFixHost.log.log(
                    EVENT,
                    "msg" to message,
                    "stack" to stack,
                    "breadcrumbs" to trail
                )
            } catch (ignored: Throwable) {
                // HotFixHost.log not initialised yet, or the host logger failed.
            }
        } catch (ignored: Throwable) {
        }
    }

    private fun addBreadcrumb(line: String) {
        synchronized(breadcrumbs) {
            breadcrumbs.addLast(line)
            while (breadcrumbs.size > MAX_BREADCRUMBS) {
                breadcrumbs.removeFirst()
            }
        }
    }

    private fun drainBreadcrumbs(): String {
        synchronized(breadcrumbs) {
            val text = breadcrumbs.joinToString("\n")
            breadcrumbs.clear()
            return text
        }
    }
}
