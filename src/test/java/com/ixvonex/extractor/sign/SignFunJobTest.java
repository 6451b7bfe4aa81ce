/*
 * Exercises SignManagerWrapper.getSignFun against recorded site answers under Robolectric. It
 * checks the returned script, the requests in order, the sign_parse log events and the copy kept
 * in the sign.cache preferences. Each test starts an ExampleHost over a resource folder, and the
 * teardown stops and drops the SignManager singleton so its timer does not outlive the test. The
 * last test checks SignCache alone, through those preferences.
 */
package com.ixvonex.extractor.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvonex.extractor.dex.sign.SignCache;
import com.ixvonex.extractor.dex.sign.SignManager;
import com.ixvonex.extractor.dex.sign.SignManagerWrapper;
import com.ixvonex.extractor.example.ExampleHost;
import com.ixvonex.extractor.example.ExampleHost.LogEvent;
import com.ixvonex.extractor.example.JobTestBase;
import com.ixvonex.extractor.stub.site.SiteStandIn.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** SignManagerWrapper.getSignFun(): the service parser, then the watch-page parser. */
@RunWith(RobolectricTestRunner.class)
public class SignFunJobTest {
    /**
     * Set by signFun(), and stays null in tests that never start a host.
     */
    private ExampleHost host;

    /** The manager is a process-wide singleton: each test starts a new one. */
    @After
    public void stop() throws Exception {
        // The timer is cancelled through the current instance before the static field is cleared,
        // because after that the instance can no longer be reached to cancel it. Renaming
        // cancelTimer or instance in SignManager makes this fail at run time, not at compile time.
        Method cancelTimer = SignManager.class.getDeclaredMethod("cancelTimer");
        cancelTimer.setAccessible(true);
        cancelTimer.invoke(SignManager.getInstance());
        Field instance = SignManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Null for the cache test, which starts no host.
        if (host != null) {
            host.close();
        }
    }

    /** Creates the wrapper, then asks for the sign function later, as the host does. */
    private String signFun(String dir) throws Exception {
        host = ExampleHost.start(JobTestBase.resource("sign/" + dir));
        host.log.setQuiet(true);
        // The wrapper gets the host's log, getter and HTTP client, so its requests land in
        // host.site and its events in host.log, where the tests read them.
        return host.signFunLater(new SignManagerWrapper(host.log, host.getter, host.httpRequest), 30_000);
    }

    /**
     * Keeps only sign_parse events, written as tag:type:code with the code empty when absent, e.g.
     * YtbSignParser:success: .
     */
    private List<String> chainLog() {
        List<String> out = new ArrayList<>();
        for (LogEvent e : host.log.events()) {
            if (e.tag.equals("sign_parse")) {
                out.add(e.params.get("tag") + ":" + e.params.get("type") + ":" + e.params.getOrDefault("code", ""));
            }
        }
        return out;
    }

    @Test
    public void signFunctionComesFromThePlayerScript() throws Exception {
        String fun = signFun("good");
        assertTrue(fun, fun.startsWith("var Zq={rv:function(a){a.reverse()},"));
        // The script must end with a one-line wrapper that calls Ab, and group 1 captures that
        // wrapper's name so it can be called below.
        Matcher decode = Pattern.compile("function (\\w+)\\(s\\)\\{return Ab\\(s\\);};\n$").matcher(fun);
        assertTrue(fun, decode.find());
        // The text runs: reverse, then drop the first two characters.
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            // Interpreted mode keeps Rhino from generating Java classes for the script.
            cx.setInterpretedMode(true);
            // Worked through: abcdef reversed is fedcba, and dropping the first two characters
            // leaves dcba.
            Object out = cx.evaluateString(cx.initStandardObjects(), fun + decode.group(1) + "('abcdef')", "sign", 1, null);
            assertEquals("dcba", org.mozilla.javascript.Context.toString(out));
        } finally {
            // exit pairs with enter inside finally, so a failed evaluation does not leave a Rhino
            // context bound to this thread.
            org.mozilla.javascript.Context.exit();
        }
        // The chain's order: the service (no decoder in this host), then the watch page.
        List<String> paths = new ArrayList<>();
        for (Request r : host.site.requests()) {
            paths.add(r.method + " " + r.pathOnly());
        }
        // pathOnly drops the query, so only methods and paths are compared: the service POST
        // first, then the watch page, then the player script.
        assertEquals(Arrays.asList("POST /vapi/jsserver/jsserver/get_youtube_info", "GET /www.youtube.com/watch",
                "GET /www.youtube.com/s/player/p1/base.js"), paths);
        assertEquals(Arrays.asList("ServiceSignParser:start:", "ServiceSignParser:parse error:21000",
                "YtbSignParser:start:", "YtbSignParser:success:"), chainLog());
        // The script that was found is stored unchanged under k_sign.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sign.cache", Context.MODE_PRIVATE);
        assertEquals(fun, prefs.getString("k_sign", ""));
    }

    @Test
    public void scriptWithoutSignFunctionReportsAndGivesNothing() throws Exception {
        assertNull(signFun("bad"));
        List<String> log = chainLog();
        // Only the last event is checked, because the service parser's events come first and are
        // not asserted here.
        assertEquals("YtbSignParser:parse error:20003", log.get(log.size() - 1));
    }

    @Test
    public void parserThatThrowsEndsTheChain() throws Exception {
        // The sign function's split is followed by a call the script reader cannot take apart.
        assertNull(signFun("throws"));
        List<String> log = chainLog();
        // A throwing parser logs a parse error with no code, which chainLog shows as an empty last
        // field.
        assertEquals("YtbSignParser:parse error:", log.get(log.size() - 1));
    }

    @Test
    public void cacheKeepsGivingAnExpiredSign() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sign.cache", Context.MODE_PRIVATE);
        // Robolectric gives each test fresh preferences, so nothing has been saved yet and getSign
        // gives null.
        assertNull(new SignCache().getSign());
        // Saved seven hours ago, past the six-hour cache duration: still returned (needsRefresh is always false).
        prefs.edit().putString("k_sign", "old").putLong("k_time", System.currentTimeMillis() - 7 * 3600_000L).commit();
        SignCache cache = new SignCache();
        assertEquals("old", cache.getSign());
        // saveSign persists the value: a new SignCache instance reads "new".
        cache.saveSign("new");
        assertEquals("new", new SignCache().getSign());
        // clear leaves an empty string under k_sign instead of removing the entry, yet getSign
        // still gives null.
        cache.clear();
        assertNull(cache.getSign());
        assertEquals("", prefs.getString("k_sign", null));
    }
}
