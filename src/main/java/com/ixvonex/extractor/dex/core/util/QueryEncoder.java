package com.ixvonex.extractor.dex.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters ready for {@code HotFixRequestBody.setBodyParams}: values URL-encoded (UTF-8),
 * in order, a null value made "". The host joins them as they are.
 */
public final class QueryEncoder {

    private QueryEncoder() {
    }

    public static Map<String, String> encode(Map<String, String> params) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                fields.put(entry.getKey(), URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                fields.put(entry.getKey(), value);
            }
        }
        return fields;
    }
}
