/*
 * Two groups of helpers share this object. The path readers all route to getValue, which applies
 * step to each path segment in turn, turns the final node into text with leafText, and catches any
 * exception as "". The HTML helpers all route through findObjectText, which scans for a marker and
 * hands the position after it to balancedObjectAt. The public wrappers differ only in how they
 * parse or check the text found.
 */
package com.ixvonex.extractor.dex.common.util

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONArray
import org.json.JSONObject

/**
 * Dotted-path reads over org.json trees, plus helpers that cut JSON or plain text out of HTML pages.
 *
 * All path-read names ([getValue], [getString], [read], [getByPath], [getStringByPath], [getValueByPath],
 * [readPath], [readPathInArray], [getValueFromJsonString]) are the same operation:
 * `(path, root) -> String`, never null and never throwing.
 *
 * Walk rules, one `.`-separated segment at a time:
 * - a `JSONObject` steps into the named member;
 * - a `JSONArray` steps into the FIRST element (an object, or JSON text) that has the named member with a
 *   non-null value; an all-digit segment on an array picks that index instead;
 * - a `String` that holds JSON text (`{…}` or `[…]`) is parsed and walked on; any other string ends the walk.
 *
 * The leaf is returned as text: strings as they are, objects and arrays as compact JSON, booleans and numbers
 * via `toString()`. A missing member, JSON null or malformed input gives `""`.
 */
object JsonPathUtils {

    @JvmStatic
    fun getValue(path: String, root: Any?): String {
        return try {
            var current: Any? = root
            for (segment in path.split('.')) {
                // Empty segments are skipped, so "a..b" reads like "a.b", and an empty path
                // returns the root itself as text (a String root unparsed).
                if (segment.isEmpty()) continue
                // Any step that finds nothing ends the read with "" at once.
                current = step(current, segment) ?: return ""
            }
            leafText(current)
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun getString(path: String, root: Any?): String = getValue(path, root)

    @JvmStatic
    fun read(path: String, root: Any?): String = getValue(path, root)

    @JvmStatic
    fun getByPath(path: String, root: Any?): String = getValue(path, root)

    @JvmStatic
    fun getStringByPath(path: String, root: Any?): String = getValue(path, root)

    @JvmStatic
    fun getValueByPath(path: String, root: Any?): String = getValue(path, root)

    @JvmStatic
    fun readPath(path: String, root: Any?): String = getValue(path, root)

    /** Same as [getValue]; the root is usually a `JSONArray` whose first element having the key is used. */
    @JvmStatic
    fun readPathInArray(path: String, root: Any?): String = getValue(path, root)

    /** Same as [getValue]; the root is JSON text. */
    @JvmStatic
    fun getValueFromJsonString(path: String, root: Any?): String = getValue(path, root)

    private fun step(node: Any?, segment: String): Any? {
        // A String node is parsed before stepping; text that is not JSON stops the walk.
        val current = if (node is String) parseJsonText(node) ?: return null else node
        return when (current) {
            is JSONObject -> current.opt(segment).takeUnless { it == null || it == JSONObject.NULL }
            is JSONArray -> {
                // All-digit segments index the array; toIntOrNull gives null for a number too big
                // for Int, ending the walk.
                if (segment.all { it.isDigit() }) {
                    val index = segment.toIntOrNull() ?: return null
                    return current.opt(index).takeUnless { it == null || it == JSONObject.NULL }
                }
                // E.g. with {"items":[{"a":1},{"b":2}]}, "items.b" gives 2 from the second
                // element, and "items.0.a" gives 1.
                for (i in 0 until current.length()) {
                    val element = current.opt(i)
                    // Elements that are neither objects nor JSON-object text, nested arrays
                    // included, are passed over.
                    val obj = when (element) {
                        is JSONObject -> element
                        is String -> parseJsonText(element) as? JSONObject
                        else -> null
                    } ?: continue
                    val value = obj.opt(segment)
                    if (value != null && value != JSONObject.NULL) return value
                }
                null
            }
            else -> null
        }
    }

    /** Parses text that starts with `{` or `[` (after trimming); anything else or malformed text gives null. */
    private fun parseJsonText(text: String): Any? {
        // Leading whitespace is allowed; text like "{bad" throws inside and gives null.
        val trimmed = text.trim()
        return try {
            when {
                trimmed.startsWith("{") -> JSONObject(trimmed)
                trimmed.startsWith("[") -> JSONArray(trimmed)
                else -> null
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun leafText(value: Any?): String = when (value) {
        // JSON null and a missing value both read as ""; numbers keep org.json's toString form.
        null, JSONObject.NULL -> ""
        is String -> value
        else -> value.toString()
    }

    /**
     * The text after the first [open] up to the next [close]; `""` when either is missing.
     * E.g. `substringBetween("\"STS\":18590,", "\"STS\":", ",")` is `18590`.
     */
    @JvmStatic
    fun substringBetween(text: String?, open: String, close: String): String {
        if (text.isNullOrEmpty()) return ""
        // Only the first open is used, and close is searched after it; an empty close gives ""
        // because it matches at once.
        val start = text.indexOf(open)
        if (start < 0) return ""
        val from = start + open.length
        val end = text.indexOf(close, from)
        if (end < 0) return ""
        return text.substring(from, end)
    }

    /** Same as [substringBetween]. */
    @JvmStatic
    fun extractString(text: String?, open: String, close: String): String = substringBetween(text, open, close)

    /**
     * Finds [marker] in [html] (e.g. `var ytInitialData = `) and returns the balanced `{…}` that follows it as
     * text, or null when the marker is absent or no complete object follows. Braces inside JSON strings and
     * escaped quotes are skipped. Later occurrences of the marker are tried when an earlier one has no object.
     */
    private fun findObjectText(html: String?, marker: String): String? {
        if (html.isNullOrEmpty() || marker.isEmpty()) return null
        var searchFrom = 0
        while (true) {
            val at = html.indexOf(marker, searchFrom)
            if (at < 0) return null
            // The object must start right after the marker, whitespace aside.
            val text = balancedObjectAt(html, at + marker.length)
            if (text != null) return text
            // Continues past this marker, e.g. when the first one is followed by text other than
            // '{'.
            searchFrom = at + marker.length
        }
    }

    private fun balancedObjectAt(text: String, from: Int): String? {
        var i = from
        while (i < text.length && text[i].isWhitespace()) i++
        if (i >= text.length || text[i] != '{') return null
        val start = i
        var depth = 0
        var inString = false
        // quote records which of " or ' opened the string, so the other one inside it is plain
        // text; single quotes count as well, as in script text.
        var quote = '"'
        var escaped = false
        while (i < text.length) {
            val c = text[i]
            if (inString) {
                when {
                    escaped -> escaped = false
                    // A backslash escapes exactly one following character, so an escaped quote
                    // does not end the string.
                    c == '\\' -> escaped = true
                    c == quote -> inString = false
                }
            } else {
                when (c) {
                    '"', '\'' -> {
                        inString = true
                        quote = c
                    }
                    '{' -> depth++
                    '}' -> {
                        // E.g. after the marker, {"a":"}"} yields the whole object, since the
                        // brace inside the string is ignored.
                        depth--
                        if (depth == 0) return text.substring(start, i + 1)
                    }
                }
            }
            i++
        }
        // Reaching the end before depth returns to zero, as in truncated HTML, gives null.
        return null
    }

    /** The object after [marker] parsed as org.json; null when absent or unparsable. */
    @JvmStatic
    fun extractJsonObject(html: String?, marker: String): JSONObject? {
        val text = findObjectText(html, marker) ?: return null
        return try {
            JSONObject(text)
        } catch (e: Exception) {
            null
        }
    }

    /** The object after [marker] as JSON text (checked to parse); null when absent or unparsable. */
    @JvmStatic
    fun getJsonStringFromHtml(html: String?, marker: String): String? {
        val text = findObjectText(html, marker) ?: return null
        return try {
            // Parsed only as a check; the original text is returned, not a re-serialised form.
            JSONObject(text)
            text
        } catch (e: Exception) {
            null
        }
    }

    /** The object after [marker] parsed as a Gson [JsonObject]; null when absent or unparsable. */
    @JvmStatic
    fun parseJsonObject(text: String?, marker: String): JsonObject? {
        val objectText = findObjectText(text, marker) ?: return null
        return try {
            val element = JsonParser.parseString(objectText)
            // Gson parses here, unlike the org.json helpers above, so what counts as parsable
            // follows Gson's rules.
            if (element.isJsonObject) element.asJsonObject else null
        } catch (e: Exception) {
            null
        }
    }

    /** True when [s] holds something other than whitespace. */
    @JvmStatic
    fun isValid(s: String?): Boolean = s != null && s.trim().isNotEmpty()
}
