/*
 * Builds request header maps for a param, keeping insertion order. buildHeaders writes the
 * standard set, and createHeaders runs it on a fresh map. createSpecialHeaders adds origin,
 * referer and the headers whose values the page config left in YoutubeParamsMap, so those headers
 * appear only after that map has been filled.
 */
package com.ixvonex.extractor.dex.common.util

import com.ixvonex.extractor.base.ytb.model.param.IRequestDetailParam
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam
import com.ixvonex.extractor.dex.core.util.CookieUtil
import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap

/**
 * Request headers. Names are lower-case.
 * - Standard headers ([createHeaders], [buildHeaders]): `user-agent` (mobile or desktop by `isMobilePage`),
 *   `accept-language` from `language`, and `cookie` = the param's cookie or the stored visitor cookie
 *   ([CookieUtil.getCookie]); no `cookie` entry when there is none.
 * - Special headers ([createSpecialHeaders]): the standard ones plus `origin`/`referer` and the
 *   x-youtube-* / x-goog-* values the page config stored in [YoutubeParamsMap]; entries without a stored value
 *   are left out.
 */
object HeaderUtils {
    private const val DESKTOP_USER_AGENT =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) " +
            "Chrome/124.0.0.0 Safari/537.36"
    private const val MOBILE_USER_AGENT =
        "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) " +
            "Chrome/124.0.0.0 Mobile Safari/537.36"
    private const val ORIGIN = HotFixYtbUrlDef.URL_YTB_HOME_PAGE

    /** YoutubeParamsMap key -> header name. */
    private val SPECIAL_HEADERS = listOf(
        YoutubeParamsMap.CLIENT_NAME to "x-youtube-client-name",
        YoutubeParamsMap.CLIENT_VERSION to "x-youtube-client-version",
        YoutubeParamsMap.PAGE_CL to "x-youtube-page-cl",
        YoutubeParamsMap.BUILD_LABEL to "x-youtube-page-label",
        YoutubeParamsMap.ID_TOKEN to "x-youtube-identity-token",
        YoutubeParamsMap.AUTH_USER to "x-goog-authuser",
        YoutubeParamsMap.PAGE_ID to "x-goog-pageid",
        YoutubeParamsMap.VISITOR_DATA to "x-goog-visitor-id",
        YoutubeParamsMap.CHECKSUM to "x-youtube-variants-checksum",
    )

    /** A new map with the standard headers for [p]. */
    @JvmStatic
    fun createHeaders(p: IRequestParam): Map<String, String> = buildHeaders(p, LinkedHashMap())

    /** Puts the standard headers for [p] into [into] (replacing same-named entries) and returns [into]. */
    @JvmStatic
    fun buildHeaders(p: IRequestParam, into: MutableMap<String, String>): MutableMap<String, String> {
        // isMobilePage alone picks the user agent; both strings are fixed.
        into["user-agent"] = if (p.isMobilePage) MOBILE_USER_AGENT else DESKTOP_USER_AGENT
        val acceptLanguage = acceptLanguage(p.language)
        if (acceptLanguage.isNotEmpty()) into["accept-language"] = acceptLanguage
        val cookie = CookieUtil.getCookie(p)
        // An empty cookie leaves any existing cookie entry in into untouched, since only non-empty
        // values are written.
        if (cookie.isNotEmpty()) into["cookie"] = cookie
        return into
    }

    /** Standard headers, `origin`, `referer` (the video URL) and the stored x-youtube-* / x-goog-* headers. */
    @JvmStatic
    fun createSpecialHeaders(p: IRequestDetailParam): Map<String, String> {
        // LinkedHashMap keeps the standard headers first, then origin and referer, then the stored
        // ones in SPECIAL_HEADERS order.
        val headers = buildHeaders(p, LinkedHashMap())
        headers["origin"] = ORIGIN
        // referer is the request url as given; an empty url leaves it out.
        if (p.url.isNotEmpty()) headers["referer"] = p.url
        val params = YoutubeParamsMap.getInstance()
        for ((key, header) in SPECIAL_HEADERS) {
            val value = params[key]
            // A null or empty stored value skips that header, so a map read before the page config
            // was stored has none of them.
            if (!value.isNullOrEmpty()) headers[header] = value
        }
        return headers
    }

    /** `en` -> `en`; `en_US`/`en-US` -> `en-US,en;q=0.9`; blank -> `""`. */
    private fun acceptLanguage(language: String?): String {
        // Underscores become hyphens before splitting: "en_US" gives primary "en" and the result
        // "en-US,en;q=0.9".
        val lang = language?.trim()?.replace('_', '-').orEmpty()
        if (lang.isEmpty()) return ""
        val primary = lang.substringBefore('-')
        // When there is no hyphen, or the tag starts with one, the tag is returned alone, e.g.
        // "-US" stays "-US".
        return if (primary != lang && primary.isNotEmpty()) "$lang,$primary;q=0.9" else lang
    }
}
