package com.ixvonex.extractor.dex.core.util;

import com.ixvonex.extractor.dex.common.util.JsonPathUtils;

/**
 * Cutting a piece out of a page by the text around it.
 */
public final class TextExtractor {

    private TextExtractor() {
    }

    /**
     * The text after the first {@code open} up to the next {@code close}; "" when either is missing.
     * Same as {@link JsonPathUtils#substringBetween}.
     */
    public static String substringBetween(String text, String open, String close) {
        return JsonPathUtils.substringBetween(text, open, close);
    }

    /**
     * The text between the last {@code open} before the first {@code close} and that
     * {@code close}; "" when either is missing. For a tag whose start marker occurs many times
     * before it, e.g. the script tag that loads a named file.
     */
    public static String substringBetweenLast(String text, String open, String close) {
        if (text == null || open == null || close == null) {
            return "";
        }
        int end = text.indexOf(close);
        if (end < 0) {
            return "";
        }
        int start = text.lastIndexOf(open, end - open.length());
        if (start < 0) {
            return "";
        }
        return text.substring(start + open.length(), end);
    }
}
