/*
 * Callbacks for one analyse run, each keyed by url: a start, a result, a final failure, and
 * non-final error codes with an optional detail.
 */
package com.ixvonex.extractor.dex.analyzer.detail

/**
 * What a VideoBrowser reports about the url it analyses. Each event carries that url, so a
 * listener can drop events of an earlier load.
 */
interface VideoInfoListener {
    fun onLoadStart(url: String)

    /** The script's video info for [url]. */
    fun onResult(url: String, result: String?)

    /** The analyse of [url] failed for good. */
    fun onFailure(url: String, error: String, errorDetail: String?)

    /** A non-final error code the script reported for [url]. */
    fun onErrorCode(url: String, code: Int, subCode: Int, detail: String?)
}
