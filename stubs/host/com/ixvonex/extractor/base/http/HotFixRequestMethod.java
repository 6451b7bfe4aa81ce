// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.
package com.ixvonex.extractor.base.http;

/** HTTP method of a {@link HotFixRequest}. */
public enum HotFixRequestMethod {
    GET,
    POST,
    PUT,
    DELETE,
    HEAD,
    PATCH
}
