/*
 * Rewrites YouTube URLs by splitting them into a base, an ordered parameter list and a fragment,
 * editing those parts, and joining them back. formatUrl leads to one watch URL per video id,
 * withCommentTab and withChannelTab add a tab, buildUrl adds the JSON-form parameters, and getKey
 * reduces a URL to a per-video key. split and join are shared by all of them, so a change to
 * either affects every output.
 */
package com.ixvonex.extractor.dex.common.util

import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import java.net.URLEncoder
import java.security.MessageDigest

/**
 * URL normalisation for video, comment and channel requests, and the per-video key under which
 * continuation/xsrf entries are kept in YoutubeParamsMap.
 *
 * Every rewrite here is idempotent, because callers write the result back into the request param and the same
 * param may pass through again.
 */
object ContinuationKeyUtils {
    private const val YOUTUBE_ORIGIN = HotFixYtbUrlDef.URL_YTB_HOME_PAGE

    /** Query parameter that carries the comment tab added by [withCommentTab]. */
    private const val COMMENT_TAB_PARAM = "comment_tab"

    /** Query parameters that only select a response format or track the link; dropped by [formatUrl]. */
    private val DROPPED_PARAMS = setOf("pbj", "has_verified", "feature", "app", "persist_app", "si", "pp")

    /** Channel tab path names YouTube serves under a channel URL. */
    private val CHANNEL_TABS = setOf(
        "featured", "videos", "shorts", "streams", "playlists", "community",
        "channels", "about", "store", "podcasts", "releases"
    )

    private class SplitUrl(var base: String, val params: MutableList<Pair<String, String>>, val fragment: String)

    private fun split(url: String): SplitUrl {
        var rest = url.trim()
        var fragment = ""
        // The fragment is cut before the query, so a '?' after '#' stays in the fragment.
        val hash = rest.indexOf('#')
        if (hash >= 0) {
            fragment = rest.substring(hash + 1)
            rest = rest.substring(0, hash)
        }
        val q = rest.indexOf('?')
        val base = if (q >= 0) rest.substring(0, q) else rest
        val params = mutableListOf<Pair<String, String>>()
        if (q >= 0) {
            for (part in rest.substring(q + 1).split('&')) {
                if (part.isEmpty()) continue
                val eq = part.indexOf('=')
                // A part without '=' keeps an empty value, e.g. "a&b=2" gives (a, "") and (b, 2);
                // empty parts from "&&" are dropped.
                params += if (eq < 0) part to "" else part.substring(0, eq) to part.substring(eq + 1)
            }
        }
        return SplitUrl(base, params, fragment)
    }

    private fun join(s: SplitUrl): String {
        val sb = StringBuilder(s.base)
        s.params.forEachIndexed { i, (k, v) ->
            sb.append(if (i == 0) '?' else '&').append(k)
            // An empty value writes the key alone, so "a=" comes back as "a".
            if (v.isNotEmpty()) sb.append('=').append(v)
        }
        if (s.fragment.isNotEmpty()) sb.append('#').append(s.fragment)
        return sb.toString()
    }

    /** `http://`, `m.`/bare host and scheme-less YouTube URLs to `https://www.youtube.com`. */
    private fun normaliseHost(base: String): String {
        var b = base.trim()
        // Order matters: "//host" must gain "https:" before the single-slash check, which would
        // otherwise treat it as a path.
        if (b.startsWith("//")) b = "https:$b"
        if (b.startsWith("/")) return YOUTUBE_ORIGIN + b
        b = b.replaceFirst(Regex("^http://", RegexOption.IGNORE_CASE), "https://")
        if (!b.contains("://") &&
            (b.startsWith("youtube.com") || b.startsWith("www.youtube.com") || b.startsWith("m.youtube.com"))
        ) {
            b = "https://$b"
        }
        return b.replaceFirst(Regex("^https://(m\\.)?youtube\\.com", RegexOption.IGNORE_CASE), YOUTUBE_ORIGIN)
    }

    /**
     * Normalises a video URL: any form carrying a video id (`watch?v=`, `youtu.be/`, `/shorts/`, `/embed/`, mobile
     * host) becomes `https://www.youtube.com/watch?v=ID`, keeping other parameters (`list`, `t`, `index`,
     * [COMMENT_TAB_PARAM], …) in order. Format/tracking extras such as `pbj=1&has_verified=1` are dropped.
     * A URL without a video id only gets the host normalised and those extras dropped.
     */
    @JvmStatic
    fun formatUrl(url: String?): String {
        if (url.isNullOrBlank()) return ""
        val s = split(url)
        val videoId = VideoIdUtils.getVideoId(url)
        // Dropped params are removed before the id check so that both branches lose them; e.g. a
        // non-video "...?search_query=x&pp=abc" keeps only search_query.
        s.params.removeAll { it.first in DROPPED_PARAMS }
        if (videoId.isNotEmpty()) {
            s.base = "$YOUTUBE_ORIGIN/watch"
            // Any v already present is removed and the id is put first, so running this twice
            // gives the same URL.
            s.params.removeAll { it.first == "v" }
            s.params.add(0, "v" to videoId)
        } else {
            s.base = normaliseHost(s.base)
        }
        return join(s)
    }

    /**
     * The comment-list URL for [url]: the video URL with the comment tab recorded as the
     * [COMMENT_TAB_PARAM] query parameter (replacing an earlier one; an empty [tabTag] removes it).
     * [getKey] ignores the parameter, so the key matches the one VideoDetailParser stored for the video.
     */
    @JvmStatic
    fun withCommentTab(url: String?, tabTag: String?): String {
        if (url.isNullOrBlank()) return ""
        val s = split(url)
        // Removing first makes a repeat call replace the tab rather than add a second one.
        s.params.removeAll { it.first == COMMENT_TAB_PARAM }
        if (!tabTag.isNullOrEmpty()) {
            // URLEncoder uses form encoding, so a space in tabTag is written as '+'.
            s.params.add(COMMENT_TAB_PARAM to URLEncoder.encode(tabTag, "UTF-8"))
        }
        return join(s)
    }

    /**
     * The channel URL for the tab [tabTag]: host normalised, an existing tab segment replaced, then
     * `/<tab>` appended. [tabTag] is used when it names a channel tab (`videos`, `playlists`, …; `home`
     * means `featured`); any other tag selects the home tab, `featured`.
     */
    @JvmStatic
    fun withChannelTab(channelUrl: String?, tabTag: String?): String {
        if (channelUrl.isNullOrBlank()) return ""
        val s = split(channelUrl)
        var base = normaliseHost(s.base).trimEnd('/')
        val last = base.substringAfterLast('/')
        if (last.lowercase() in CHANNEL_TABS && base.count { it == '/' } > 3) {
            base = base.substringBeforeLast('/')
        }
        val tag = tabTag?.trim()?.lowercase().orEmpty()
        // Tags are trimmed and lower-cased first; anything outside CHANNEL_TABS, null or empty
        // included, picks featured.
        val tab = when {
            tag in CHANNEL_TABS -> tag
            else -> "featured"
        }
        // The query and fragment of the channel URL are kept after the new tab.
        s.base = "$base/$tab"
        return join(s)
    }

    /**
     * The key for per-video entries (XSRF_TOKEN_PREFIX, COMMENTS_*_PREFIX + key): the video id, so the watch
     * URL, its formatted form and its comment-tab form all give the same key. A URL without a video id gives the
     * MD5 hex of its formatted form without the comment tab.
     */
    @JvmStatic
    fun getKey(url: String?): String {
        if (url.isNullOrBlank()) return ""
        val videoId = VideoIdUtils.getVideoId(url)
        if (videoId.isNotEmpty()) return videoId
        // The comment tab is removed after formatting, so a URL and its comment-tab form hash
        // alike.
        val plain = withCommentTab(formatUrl(url), null)
        val digest = MessageDigest.getInstance("MD5").digest(plain.toByteArray(Charsets.UTF_8))
        // "%02x" on each byte gives two lower-case hex digits, so the 16-byte MD5 becomes 32
        // characters.
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * The URL the analyzer WebView works on: the formatted watch URL plus `&pbj=1&has_verified=1` (the JSON form
     * of the watch page). Deterministic, since analyzer callbacks are matched to it by string equality; the
     * suffix is stripped again from the result URL. [tabTag] does not change the URL.
     */
    @JvmStatic
    fun buildUrl(url: String?, @Suppress("UNUSED_PARAMETER") tabTag: String?): String {
        // formatUrl has already dropped any pbj or has_verified, so the two are never doubled and
        // the same input always gives the same string.
        val formatted = formatUrl(url)
        if (formatted.isEmpty()) return ""
        val s = split(formatted)
        s.params += "pbj" to "1"
        s.params += "has_verified" to "1"
        return join(s)
    }
}
