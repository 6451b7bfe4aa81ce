/*
 * Describes one way of fetching the sign function: setId names the video, and fetchSignFunction
 * runs with the host's HTTP client, user agent and log, reporting through a SignCallback.
 */
package com.ixvonex.extractor.dex.sign;

import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixHttpRequest;
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixLog;

/**
 * One way of getting the sign function. The result goes to the parser's SignCallback.
 */
public interface SignParser {
    /** The video the parser asks about. */
    void setId(String id);

    String getId();

    void fetchSignFunction(IHotFixHttpRequest http, String userAgent, IHotFixLog log);

    String getName();
}
