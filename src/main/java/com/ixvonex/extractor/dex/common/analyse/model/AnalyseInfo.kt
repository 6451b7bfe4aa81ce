/*
 * Holds one video's stream analysis as mutable fields with empty defaults, filled either field by
 * field or by parse. parse reads a JSON object through three private readers: text for string
 * fields, flag for booleans and streams for the two URL lists. None of the readers throws on a
 * missing or odd-typed value.
 */
package com.ixvonex.extractor.dex.common.analyse.model

import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixGetter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The stream analysis of one video: its playable streams (or why there are none) plus the basic
 * video fields. Built either by AnalyseHelper from the watch page's player response, or by [parse]
 * from the JSON the web-view script hands to setVideoInfo.
 */
class AnalyseInfo {
    /**
     * parse sets this to true once the text has read as a JSON object; status and msg then carry
     * what the script reported.
     */
    var isSuccessful: Boolean = false
    var msg: String = ""
    /** Playability status, e.g. "OK", "LIVE_STREAM_OFFLINE", "LOGIN_REQUIRED". */
    var status: String = ""

    var id: String = ""
    var url: String = ""
    var image: String = ""
    var title: String = ""
    var author: String = ""
    var publishAt: String = ""
    var duration: String = ""
    var viewCount: String = ""
    var isLive: Boolean = false

    /** Video stream URLs (strings), as stored by [parse] and AnalyseHelper. */
    var videoList: List<Any> = emptyList()
    /** Audio streams, as [videoList]. */
    var audioList: List<Any> = emptyList()

    /**
     * Manifest URLs stay empty when the JSON lacks them.
     */
    var dashManifestUrl: String = ""
    var hlsManifestUrl: String = ""
    /** Which analyser produced it, e.g. "youtube". */
    var checkType: String = ""

    companion object {

        /**
         * Reads the JSON object text given to setVideoInfo. Missing keys keep their defaults;
         * text that is not a JSON object gives null. [getter] is not needed to read it: the
         * host's scripts hand over plain JSON.
         */
        @JvmStatic
        fun parse(result: String, getter: IHotFixGetter): AnalyseInfo? {
            // Trimming first lets surrounding whitespace through; an empty string or a JSON array
            // makes the constructor throw, which returns null.
            val json = try {
                JSONObject(result.trim())
            } catch (e: JSONException) {
                return null
            }
            return AnalyseInfo().apply {
                id = json.text("id")
                url = json.text("url")
                image = json.text("image")
                title = json.text("title")
                author = json.text("author")
                publishAt = json.text("publishAt")
                duration = json.text("duration")
                viewCount = json.text("viewCount")
                isLive = json.flag("isLive")
                status = json.text("status")
                msg = json.text("msg")
                // Both lists come from streams, so they hold only non-empty strings.
                videoList = json.streams("videoList")
                audioList = json.streams("audioList")
                dashManifestUrl = json.text("dashManifestUrl")
                hlsManifestUrl = json.text("hlsManifestUrl")
                checkType = json.text("checkType")
                // Set last, after all reads; since the readers do not throw, any JSON object
                // reaches this line.
                isSuccessful = true
            }
        }

        /** A string or number value as text; "" when missing or null. */
        private fun JSONObject.text(key: String): String {
            // isNull is true both for an absent key and for JSON null, so each gives "" instead of
            // "null".
            if (isNull(key)) return ""
            // Non-strings become text: 212 gives "212", 1.5 gives "1.5", and a nested object gives
            // its JSON text.
            return opt(key).toString()
        }

        /** A boolean given as true/false, "true"/"false" or 1/0; false when missing. */
        private fun JSONObject.flag(key: String): Boolean {
            // Numbers are truncated first: 2 gives true, while 0.5 becomes 0 and so false; the
            // string "yes" gives false.
            return when (val v = opt(key)) {
                is Boolean -> v
                is Number -> v.toInt() != 0
                is String -> v.equals("true", ignoreCase = true) || v == "1"
                else -> false
            }
        }

        /**
         * The stream URLs of an array: a string entry is the URL itself, an object entry gives
         * its "url" (or its JSON text when it has none). Empty entries are dropped.
         */
        private fun JSONObject.streams(key: String): List<Any> {
            // A missing key or a non-array value gives an empty list.
            val array = optJSONArray(key) ?: return emptyList()
            val list = ArrayList<Any>(array.length())
            for (i in 0 until array.length()) {
                val entry = when (val v = array.opt(i)) {
                    is JSONObject -> v.optString("url").ifEmpty { v.toString() }
                    null, JSONObject.NULL -> ""
                    else -> v.toString()
                }
                // Drops JSON null entries and empty strings, so list indexes need not match array
                // indexes.
                if (entry.isNotEmpty()) list.add(entry)
            }
            return list
        }
    }
}
