package com.ixvonex.extractor.dex.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters ready for {@code HotFixRequestBody.setBodyParams}: in order, a null value made
 * "". Values stay plain, since the host form-encodes body params (encoding here would send them
 * encoded twice).
 */
public final class QueryEncoder {

    private QueryEncoder() {
    }

    public static Map<String, String> encode(Map<String, String> params) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (params == null) {
            return fields;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            fields.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return fields;
    }
}
