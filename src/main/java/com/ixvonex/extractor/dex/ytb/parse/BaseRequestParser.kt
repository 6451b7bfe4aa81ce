/*
 * Base for host-facing parsers. Construction writes the host's log, getter and HTTP client into
 * the shared HotFixHost, so the most recently constructed parser's objects serve all request
 * builders. executeWithCheck runs a status check before each fetch until a check reports success
 * through onStatusSucceeded; onStatusFailed turns the check back on.
 */
package com.ixvonex.extractor.dex.ytb.parse

import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixGetter
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixHttpRequest
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixLog
import com.ixvonex.extractor.base.ytb.model.IBaseResponse

/**
 * Keeps the host's log, getter and HTTP client and hands them to HotFixHost, through which every
 * request and log event goes.
 */
abstract class BaseRequestParser(
    @JvmField protected val mLog: IHotFixLog,
    @JvmField protected val mGetter: IHotFixGetter,
    @JvmField protected val mRequest: IHotFixHttpRequest
) {
    /**
     * Volatile, so a success recorded on one thread stops the checks on others; two threads may
     * still both run a check.
     */
    @Volatile
    private var statusSucceeded = false

    init {
        HotFixHost.log = mLog
        HotFixHost.getter = mGetter
        HotFixHost.httpRequest = mRequest
    }

    /**
     * Runs the status check before the fetch until one check has succeeded, then returns what the
     * fetch returns.
     */
    fun <T> executeWithCheck(fetch: () -> IBaseResponse<T>, statusCheck: Runnable): IBaseResponse<T> {
        // The check must call onStatusSucceeded itself for later calls to skip it; the fetch runs
        // whether or not the check succeeded.
        if (!statusSucceeded) {
            statusCheck.run()
        }
        return fetch()
    }

    /** The page config could not be read; the next checked job tries again. */
    protected fun onStatusFailed() {
        statusSucceeded = false
    }

    protected fun onStatusSucceeded() {
        statusSucceeded = true
    }
}
