package com.ixvonex.extractor.dex.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters with their values URL-encoded (UTF-8), ready for
 * {@code HotFixRequestBody.setBodyParams}.
 */
public final class QueryEncoder {

    private QueryEncoder() {
    }

    public static Map<String, String> encode(Map<String, String> params) {
        Map<String, String> encoded = new LinkedHashMap<>();
        if (params == null) {
            return encoded;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                encoded.put(entry.getKey(), URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported.
                throw new IllegalStateException(e);
            }
        }
        return encoded;
    }
}
