/*
 * Holds one helper that turns escaped text cut from page source back into plain characters in a
 * single left-to-right scan.
 */
package com.ixvonex.extractor.dex.common.util

/** Text helpers for values cut out of page source. */
object StringUtils {

    /**
     * Undoes JS/JSON string escapes: `\uXXXX`, `\xXX`, `\/`, `\"`, `\'`, `\\`, `\n`, `\r`, `\t`, `\b`, `\f`.
     * Unknown or truncated escapes are kept as written.
     */
    @JvmStatic
    fun unescape(s: String?): String {
        if (s.isNullOrEmpty()) return ""
        // Text with no backslash has nothing to undo, so it is returned as it is.
        if (s.indexOf('\\') < 0) return s
        val sb = StringBuilder(s.length)
        var i = 0
        while (i < s.length) {
            val c = s[i]
            // A backslash as the last character has no escape letter after it and is copied as a
            // plain character.
            if (c != '\\' || i + 1 >= s.length) {
                sb.append(c)
                i++
                continue
            }
            val next = s[i + 1]
            when (next) {
                'u' -> {
                    val code = if (i + 6 <= s.length) s.substring(i + 2, i + 6).toIntOrNull(16) else null
                    if (code != null) {
                        sb.append(code.toChar())
                        i += 6
                    } else {
                        sb.append(c)
                        i++
                    }
                    continue
                }
                'x' -> {
                    val code = if (i + 4 <= s.length) s.substring(i + 2, i + 4).toIntOrNull(16) else null
                    if (code != null) {
                        sb.append(code.toChar())
                        i += 4
                    } else {
                        sb.append(c)
                        i++
                    }
                    continue
                }
                '/', '"', '\'', '\\' -> sb.append(next)
                'n' -> sb.append('\n')
                'r' -> sb.append('\r')
                't' -> sb.append('\t')
                'b' -> sb.append('\b')
                'f' -> sb.append('\u000C')
                else -> {
                    // Unknown escapes keep both characters, so "\q" stays "\q".
                    sb.append(c).append(next)
                }
            }
            // Each simple escape spans two characters.
            i += 2
        }
        return sb.toString()
    }
}
