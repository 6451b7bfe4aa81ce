/*
 * Gives each Robolectric test a fresh example host that serves the subclass's resource folder,
 * plus a YtbRequestParser wired to that host's log, getter and httpRequest. startHost clears the
 * shared YoutubeParamsMap singleton before starting the host, so keys and continuation tokens
 * stored by one test never reach the next. stopHost closes the host after each test. The helpers
 * read back what the parser last sent to host.site and parse its body as JSON.
 */
package com.ixvonex.extractor.example;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap;
import com.ixvonex.extractor.dex.ytb.parse.YtbRequestParser;
import com.ixvonex.extractor.stub.site.SiteStandIn;
import com.ixvonex.extractor.stub.webview.ShadowScriptWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Runs jobs the way the host does: the example host's objects against the site stand-in, serving
 * the test resource folder that {@link #dataDir()} names. The shared parameter map starts empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScriptWebView.class)
public abstract class JobTestBase {
    protected ExampleHost host;
    protected YtbRequestParser parser;

    /** The resource folder, under src/test/resources, that the stand-in serves. */
    protected abstract String dataDir();

    @Before
    public void startHost() throws Exception {
        // The map is a process-wide singleton, so without this an earlier test's stored token
        // would change which request the next test sends.
        YoutubeParamsMap.getInstance().clear();
        host = ExampleHost.start(resource(dataDir()));
        host.log.setQuiet(true);
        // The parser is built after the host starts because it takes the host's own log, getter
        // and httpRequest.
        parser = new YtbRequestParser(host.log, host.getter, host.httpRequest);
    }

    @After
    public void stopHost() {
        host.close();
    }

    /** A param of the given interface, read from a JSON object. */
    protected static <T> T param(Class<T> type, String json) {
        return JsonParams.proxy(type, JsonParser.parseString(json).getAsJsonObject());
    }

    /** The last request the stand-in received. */
    protected SiteStandIn.Request last() {
        return host.site.lastRequest();
    }

    protected JsonObject lastBody() {
        return JsonParser.parseString(last().body).getAsJsonObject();
    }

    /** The click tracking params the last request's context carried. */
    protected String lastTracking() {
        // A body without the context.clickTracking path fails with a NullPointerException rather
        // than returning null, because Gson's getAsJsonObject gives null for a missing member.
        return lastBody().getAsJsonObject("context").getAsJsonObject("clickTracking")
                .get("clickTrackingParams").getAsString();
    }

    public static File resource(String dir) throws URISyntaxException {
        // Class.getResource gives null when the folder is not on the test classpath, so a wrong
        // dataDir fails here.
        return new File(JobTestBase.class.getResource("/" + dir).toURI());
    }
}
