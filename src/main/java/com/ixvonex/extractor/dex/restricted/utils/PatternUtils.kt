package com.ixvonex.extractor.dex.restricted.utils

import java.net.URLDecoder
import java.util.regex.Pattern

/** Regex and query-string helpers for the restricted-video page scraping. */
object PatternUtils {

    /** Splits `a=1&b=2` into a map; keys and values are URL-decoded (UTF-8). Later duplicates replace earlier ones. */
    @JvmStatic
    fun parseQuery(q: String?): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        if (q.isNullOrEmpty()) return result
        for (part in q.split('&')) {
            if (part.isEmpty()) continue
            val eq = part.indexOf('=')
            val key = if (eq < 0) part else part.substring(0, eq)
            val value = if (eq < 0) "" else part.substring(eq + 1)
            result[decode(key)] = decode(value)
        }
        return result
    }

    /** Group 1 of the first match of [regex] (which must have a group 1) in [input]. Throws [IllegalArgumentException] when nothing matches. */
    @JvmStatic
    fun matchFirstGroup(regex: String, input: String?): String? =
        firstGroup(regex, input) ?: throw IllegalArgumentException("no match for $regex")

    /** Like [matchFirstGroup] but gives `""` when nothing matches. */
    @JvmStatic
    fun findFirstGroup(regex: String, input: String?): String? = firstGroup(regex, input) ?: ""

    private fun firstGroup(regex: String, input: String?): String? {
        val matcher = Pattern.compile(regex).matcher(input ?: "")
        return if (matcher.find()) matcher.group(1) else null
    }

    private fun decode(s: String): String = try {
        URLDecoder.decode(s, "UTF-8")
    } catch (e: Exception) {
        s
    }
}
