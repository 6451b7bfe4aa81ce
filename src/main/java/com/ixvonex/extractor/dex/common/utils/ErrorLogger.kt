package com.ixvonex.extractor.dex.common.utils

import android.util.Log
import com.ixvonex.extractor.dex.ytb.parse.HotFixHost
import java.util.ArrayDeque

/**
 * Breadcrumb-then-error logging. [log] and [logFormat] write to logcat and keep the line as a breadcrumb;
 * [logError] writes the throwable to logcat and sends one `hotfix_error` event through `HotFixHost.log`
 * (when the host has set it) carrying the message, stack trace and the breadcrumbs collected since the last
 * error (e.g. the compressed response chunks of ResponseCompressor). Thread-safe; never throws.
 */
object ErrorLogger {
    private const val TAG = "HotFixError"
    private const val EVENT = "hotfix_error"
    private const val MAX_BREADCRUMBS = 64
    private const val MAX_BREADCRUMB_CHARS = 64 * 1024

    private val breadcrumbs = ArrayDeque<String>()
    private var breadcrumbChars = 0

    @JvmStatic
    fun log(msg: String?) {
        val line = msg ?: "null"
        try {
            Log.i(TAG, line)
        } catch (ignored: Throwable) {
        }
        addBreadcrumb(line)
    }

    /** [String.format] of [fmt] with [args], then [log]; a bad format logs the pattern and arguments as they are. */
    @JvmStatic
    fun logFormat(fmt: String, vararg args: Any?) {
        val line = try {
            String.format(fmt, *args)
        } catch (e: Throwable) {
            fmt + " " + args.joinToString(prefix = "[", postfix = "]")
        }
        log(line)
    }

    @JvmStatic
    fun logError(t: Throwable?) {
        try {
            val message = t?.toString() ?: "null"
            val stack = try {
                Log.getStackTraceString(t)
            } catch (e: Throwable) {
                t?.stackTraceToString().orEmpty()
            }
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
            val clipped = if (line.length > MAX_BREADCRUMB_CHARS) line.substring(0, MAX_BREADCRUMB_CHARS) else line
            breadcrumbs.addLast(clipped)
            breadcrumbChars += clipped.length
            while (breadcrumbs.size > MAX_BREADCRUMBS || breadcrumbChars > MAX_BREADCRUMB_CHARS) {
                breadcrumbChars -= breadcrumbs.removeFirst().length
            }
        }
    }

    private fun drainBreadcrumbs(): String {
        synchronized(breadcrumbs) {
            val text = breadcrumbs.joinToString("\n")
            breadcrumbs.clear()
            breadcrumbChars = 0
            return text
        }
    }
}
