package com.ixvonex.extractor.dex.common.util

import java.net.URLDecoder

/** Pulls video and playlist ids out of YouTube URLs. All functions give `""` when no id is found. */
object VideoIdUtils {
    private val VIDEO_ID = Regex("^[A-Za-z0-9_-]{11}$")
    private val PATH_ID = Regex("(?:youtu\\.be/|/embed/|/shorts/|/live/|/v/)([A-Za-z0-9_-]{11})")

    /**
     * The video id of a watch URL: the `v=` query value, else the id after `youtu.be/`, `/embed/`, `/shorts/`,
     * `/live/` or `/v/`. A bare 11-character id is returned as it is.
     */
    @JvmStatic
    fun getVideoId(url: String?): String {
        if (url.isNullOrBlank()) return ""
        val text = url.trim()
        if (VIDEO_ID.matches(text)) return text
        val v = queryValue(text, "v")
        if (v.isNotEmpty()) return v
        return PATH_ID.find(text)?.groupValues?.get(1) ?: ""
    }

    @JvmStatic
    fun extractVideoId(url: String?): String = getVideoId(url)

    /**
     * The playlist id: the `list=` query value. A bare id (no `/`, `?`, `=` or `&`) is returned as it is, with a
     * `VL` browse prefix removed.
     */
    @JvmStatic
    fun getId(playlistUrl: String?): String {
        if (playlistUrl.isNullOrBlank()) return ""
        val text = playlistUrl.trim()
        val list = queryValue(text, "list")
        if (list.isNotEmpty()) return list
        if (text.none { it == '/' || it == '?' || it == '=' || it == '&' }) {
            return if (text.startsWith("VL") && text.length > 2) text.substring(2) else text
        }
        return ""
    }

    /** The decoded value of query parameter [name] in [url] (query and fragment both searched); `""` if absent. */
    internal fun queryValue(url: String, name: String): String {
        val q = url.indexOf('?').let { if (it < 0) url.indexOf('#') else it }
        if (q < 0) return ""
        for (part in url.substring(q + 1).split('&', '#', '?')) {
            val eq = part.indexOf('=')
            if (eq <= 0) continue
            if (part.substring(0, eq) == name) {
                val raw = part.substring(eq + 1)
                return try {
                    URLDecoder.decode(raw, "UTF-8")
                } catch (e: Exception) {
                    raw
                }
            }
        }
        return ""
    }
}
