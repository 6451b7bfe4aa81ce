/*
 * Null-tolerant text-to-value converters; the three boolean names share parseBoolean. toInt and
 * toLongOrDefault also fall back on overflow, e.g. "99999999999" read as an Int gives def.
 */
package com.ixvonex.extractor.dex.common.util

/**
 * Lenient conversions of path-read results (text) to primitives. Every conversion trims its input and falls
 * back to the given default instead of throwing.
 */
object BooleanUtils {

    /** `"true"`/`"false"` (trimmed, any case) to a Boolean; anything else gives [def]. */
    @JvmStatic
    fun parseBoolean(s: String?, def: Boolean): Boolean {
        // Only true and false are recognised, so "1", "yes" and "" all give def.
        return when (s?.trim()?.lowercase()) {
            "true" -> true
            "false" -> false
            else -> def
        }
    }

    @JvmStatic
    fun toBoolean(s: String?, def: Boolean): Boolean = parseBoolean(s, def)

    @JvmStatic
    fun toBooleanOrDefault(s: String?, def: Boolean): Boolean = parseBoolean(s, def)

    /** Trimmed decimal text to an Int; [def] when empty or not a number. */
    @JvmStatic
    fun toInt(s: String?, def: Int): Int = s?.trim()?.toIntOrNull() ?: def

    /** Trimmed decimal text to a Long; [def] when empty or not a number. */
    @JvmStatic
    fun toLongOrDefault(s: String?, def: Long): Long = s?.trim()?.toLongOrNull() ?: def

    /**
     * Keeps only the ASCII digits, e.g. `"1,234 views"` -> `"1234"`. Gives `""` when there are none, so a
     * direct `toLong()` on the result throws.
     */
    @JvmStatic
    fun extractDigits(s: String?): String {
        // Signs and separators are dropped alike: "-5" gives "5", and non-ASCII digits are not
        // kept.
        if (s.isNullOrEmpty()) return ""
        val sb = StringBuilder(s.length)
        for (c in s) {
            if (c in '0'..'9') sb.append(c)
        }
        return sb.toString()
    }
}
