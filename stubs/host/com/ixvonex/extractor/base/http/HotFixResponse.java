// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.
package com.ixvonex.extractor.base.http;

import java.util.Map;

/** The host HTTP client's answer to a {@link HotFixRequest}. */
public class HotFixResponse {

    private boolean successful;
    private int code;
    private String response;
    private Map<String, String> header;

    public HotFixResponse() {
    }

    /** True when the request got an HTTP answer in the 2xx range. */
    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    /** HTTP status code (or a host error code when no answer came). */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /** The response body as text; null when there is none. */
    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /** Response headers, lower-case names, one value per name; may be null. */
    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }
}
