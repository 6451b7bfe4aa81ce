// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.
package com.ixvonex.extractor.base.http;

import java.util.Map;

/**
 * A request the plug-in asks the host's HTTP client to send
 * (see {@code IHotFixHttpRequest.request}).
 */
public class HotFixRequest {

    private String url;
    private final HotFixRequestMethod method;
    private Map<String, String> header;
    private HotFixRequestBody requestBody;
    private boolean homeYtbPage;

    public HotFixRequest(String url, HotFixRequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HotFixRequestMethod getMethod() {
        return method;
    }

    /** Request headers, one value per name; may be null. */
    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    /** The body of a POST; null when none was set. */
    public HotFixRequestBody getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(HotFixRequestBody requestBody) {
        this.requestBody = requestBody;
    }

    /** Marks a request that fetches the site's home/watch page (the host may treat it specially). */
    public void setHomeYtbPage(boolean homeYtbPage) {
        this.homeYtbPage = homeYtbPage;
    }

    /**
     * A request body: either JSON text ({@link #getBodyJson()}) or form fields
     * ({@link #getBodyParams()}), whichever the plug-in set.
     */
    public static class HotFixRequestBody {

        private String bodyJson;
        private Map<String, String> bodyParams;

        public HotFixRequestBody() {
        }

        public String getBodyJson() {
            return bodyJson;
        }

        public void setBodyJson(String bodyJson) {
            this.bodyJson = bodyJson;
        }

        /** Form fields, already URL-encoded by the plug-in; the host joins them as a=b&c=d. */
        public Map<String, String> getBodyParams() {
            return bodyParams;
        }

        public void setBodyParams(Map<String, String> bodyParams) {
            this.bodyParams = bodyParams;
        }
    }
}
