package com.ixvonex.extractor.example;

import com.ixvonex.extractor.base.http.HotFixRequest;
import com.ixvonex.extractor.base.http.HotFixRequestMethod;
import com.ixvonex.extractor.base.http.HotFixResponse;
import com.ixvonex.extractor.base.ytb.analysis.ISignManager;
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixGetter;
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixHttpRequest;
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixLog;
import com.ixvonex.extractor.stub.site.SiteStandIn;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;

/**
 * The example host: the three objects a host app hands to the plug-in, wired to the
 * video site stand-in. {@link HostExample} runs jobs with them; tests build one per test.
 *
 * <pre>
 * try (ExampleHost host = ExampleHost.start(dataDir)) {
 *     YtbRequestParser parser = new YtbRequestParser(host.log, host.getter, host.httpRequest);
 *     ...
 *     host.site.requests();   // what the site stand-in received
 * }
 * </pre>
 */
public class ExampleHost implements AutoCloseable {

    /** The host's HTTP client: every absolute URL goes to {@link #site}. */
    public final HttpClient httpRequest;
    /** The host's log: prints and keeps each event. */
    public final PrintLog log;
    /** The host's getter: main host = the stand-in, scripts from {@code DATA/js}, no AES decoding. */
    public final FileGetter getter;
    /** The video site stand-in serving the data folder. */
    public final SiteStandIn site;

    public ExampleHost(SiteStandIn site) {
        this.site = site;
        this.httpRequest = new HttpClient(site);
        this.log = new PrintLog();
        this.getter = new FileGetter(site.dataDir(), site.baseUrl());
    }

    /** Starts the site stand-in on {@code dataDir} and builds the host's objects around it. */
    public static ExampleHost start(File dataDir) throws IOException {
        return new ExampleHost(SiteStandIn.start(dataDir));
    }

    @Override
    public void close() {
        site.close();
    }

    /**
     * Asks for the sign function later, as the host does: polls {@code getSignFun()} until it gives
     * one, or until the sign chain's last log event ended a parser and nothing followed for a
     * second, or until the timeout.
     */
    public String signFunLater(ISignManager signManager, long timeoutMillis) throws InterruptedException {
        // endedAt is the event count seen when a non-start sign_parse event was last at the tail,
        // and endedSince is when that count was first seen. Any new event, whatever its tag,
        // changes the count and restarts the one-second quiet window. Example: at t=0 there are 7
        // events and the last sign_parse has type "end". Later polls still see 7 events, so at
        // t≥1000 ms the method returns.
        long deadline = System.currentTimeMillis() + timeoutMillis;
        int endedAt = -1;
        long endedSince = 0;
        while (System.currentTimeMillis() < deadline) {
            String sign = signManager.getSignFun();
            if (sign != null && !sign.isEmpty()) {
                return sign;
            }
            List<LogEvent> events = log.events();
            LogEvent last = null;
            for (LogEvent e : events) {
                if ("sign_parse".equals(e.tag)) {
                    last = e;
                }
            }
            // A sign_parse event with no type counts as ended, because only the exact value
            // "start" keeps the loop waiting.
            if (last != null && !"start".equals(last.params.get("type"))) {
                if (endedAt != events.size()) {
                    endedAt = events.size();
                    endedSince = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - endedSince >= 1000) {
                    // This can still be null or empty: the chain ended and went quiet without
                    // producing a function.
                    return signManager.getSignFun();
                }
            }
            // Polls every 100 ms, so the real wait can run past timeoutMillis by up to one poll
            // plus one getSignFun call.
            Thread.sleep(100);
        }
        // On timeout the manager is asked once more, and null or empty comes back unchanged.
        return signManager.getSignFun();
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * {@link IHotFixHttpRequest} over {@link HttpURLConnection}. {@code https://HOST/PATH?Q} is sent to
     * {@code http://127.0.0.1:PORT/HOST/PATH?Q}; headers, and a JSON or form body, are sent as given.
     * The answer's headers have lower-case names; repeated values are joined with {@code "; "} for
     * set-cookie and {@code ", "} otherwise. A request that gets no answer comes back with code -1,
     * not successful, and the error text as body.
     */
    public static class HttpClient implements IHotFixHttpRequest {
        /**
         * This limit applies separately to connecting and to each read, so one slow request can
         * take up to twice this long.
         */
        private static final int TIMEOUT_MILLIS = 30_000;

        private final SiteStandIn site;

        public HttpClient(SiteStandIn site) {
            this.site = site;
        }

        @Override
        public HotFixResponse request(HotFixRequest request) {
            HotFixResponse response = new HotFixResponse();
            HttpURLConnection connection = null;
            try {
                // Any exception thrown while mapping or opening the URL is caught below and
                // becomes a code -1 response.
                String url = site.localUrl(request.getUrl());
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setInstanceFollowRedirects(true);
                connection.setUseCaches(false);

                // A request with no method is sent as GET.
                HotFixRequestMethod method = request.getMethod() == null ? HotFixRequestMethod.GET : request.getMethod();
                connection.setRequestMethod(method.name());
                Map<String, String> headers = request.getHeader();
                boolean hasContentType = false;
                if (headers != null) {
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        // Header entries with a null name or value are skipped rather than sent.
                        if (h.getKey() == null || h.getValue() == null) {
                            continue;
                        }
                        connection.setRequestProperty(h.getKey(), h.getValue());
                        // The match ignores case, so a caller's own "content-type" stops the
                        // default from being added below.
                        hasContentType |= h.getKey().equalsIgnoreCase("Content-Type");
                    }
                }

                byte[] body = null;
                String contentType = null;
                HotFixRequest.HotFixRequestBody requestBody = request.getRequestBody();
                // A JSON body wins over form params: if both are set, the params are ignored.
                if (requestBody != null && requestBody.getBodyJson() != null) {
                    body = requestBody.getBodyJson().getBytes(StandardCharsets.UTF_8);
                    contentType = "application/json; charset=utf-8";
                } else if (requestBody != null && requestBody.getBodyParams() != null) {
                    body = formEncode(requestBody.getBodyParams()).getBytes(StandardCharsets.UTF_8);
                    contentType = "application/x-www-form-urlencoded; charset=utf-8";
                } else if (method == HotFixRequestMethod.POST) {
                    body = new byte[0];
                }
                if (body != null) {
                    if (contentType != null && !hasContentType) {
                        connection.setRequestProperty("Content-Type", contentType);
                    }
                    connection.setDoOutput(true);
                    // Fixed-length mode sends Content-Length equal to body.length and streams the
                    // bytes without buffering them in the connection.
                    connection.setFixedLengthStreamingMode(body.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }

                int code = connection.getResponseCode();
                // For 4xx and 5xx codes the body comes from the error stream, which may be null;
                // that case is stored as an empty string.
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                response.setCode(code);
                response.setSuccessful(code >= 200 && code < 300);
                // The body is always decoded as UTF-8, whatever charset the reply declares.
                response.setResponse(in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
                response.setHeader(responseHeaders(connection));
            } catch (IOException | RuntimeException e) {
                response.setCode(-1);
                response.setSuccessful(false);
                response.setResponse(String.valueOf(e));
                response.setHeader(Collections.emptyMap());
                System.out.println("[host http] " + request.getUrl() + " failed: " + e);
            } finally {
                // Runs on success and failure alike, so no connection is left open.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return response;
        }

        /** Form body: joined as {@code a=b&c=d} (the plug-in encodes the values). */
        private static String formEncode(Map<String, String> params) {
            // Keys and values are appended as they are, without URL encoding, in the map's
            // iteration order. A null key drops the entry, and a null value becomes empty.
            // Example: {a=1, b=null} gives "a=1&b=".
            StringBuilder out = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() == null) {
                    continue;
                }
                if (out.length() > 0) {
                    out.append('&');
                }
                out.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
            }
            return out.toString();
        }

        /** Headers in the order received (getHeaderFields reverses repeated values). */
        private static Map<String, String> responseHeaders(HttpURLConnection connection) {
            Map<String, List<String>> grouped = new LinkedHashMap<>();
            // Walks header indices until both the name and the value are null. A null name alone
            // marks the status line, which is skipped rather than ending the loop.
            for (int i = 0; ; i++) {
                String value = connection.getHeaderField(i);
                String name = connection.getHeaderFieldKey(i);
                if (value == null && name == null) {
                    break;
                }
                if (name == null || value == null) {
                    continue; // status line
                }
                // Lower-casing merges names that differ only in case into one entry.
                grouped.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(value);
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : grouped.entrySet()) {
                // Example: Set-Cookie "a=1" and "b=2" become "a=1; b=2", while Vary "X" and "Y"
                // become "X, Y".
                String separator = e.getKey().equals("set-cookie") ? "; " : ", ";
                headers.put(e.getKey(), String.join(separator, e.getValue()));
            }
            return headers;
        }
    }

    // ---------------------------------------------------------------------------------------------

    /** One event the plug-in logged. */
    public static final class LogEvent {
        public final String tag;
        /** The level given, or -1 for the key/value form without one. */
        public final int level;
        public final Map<String, String> params;

        LogEvent(String tag, int level, Map<String, String> params) {
            this.tag = tag;
            this.level = level;
            // The map is wrapped read-only. PrintLog always passes a fresh map, so a logged event
            // cannot change after it is stored.
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return tag + (level < 0 ? "" : " [" + level + "]") + " " + params;
        }
    }

    /** {@link IHotFixLog} that prints each event and keeps it in {@link #events()}. */
    public static class PrintLog implements IHotFixLog {
        /**
         * The list is synchronized because the plug-in may log from worker threads while events()
         * copies it. quiet is volatile so a change made on one thread is seen by the others.
         */
        private final List<LogEvent> events = Collections.synchronizedList(new ArrayList<>());
        private volatile boolean quiet;

        @SafeVarargs
        @Override
        public final void log(String tag, Pair<String, String>... params) {
            // A null varargs array or null pairs are skipped. A repeated key keeps its last value
            // in its first position.
            Map<String, String> map = new LinkedHashMap<>();
            if (params != null) {
                for (Pair<String, String> p : params) {
                    if (p != null) {
                        map.put(p.getFirst(), p.getSecond());
                    }
                }
            }
            add(new LogEvent(tag, -1, map));
        }

        @Override
        public void log(String tag, int level, Map<String, String> params) {
            // The params are copied, so later changes by the caller do not alter the stored event.
            add(new LogEvent(tag, level, params == null ? new LinkedHashMap<>() : new LinkedHashMap<>(params)));
        }

        private void add(LogEvent event) {
            events.add(event);
            if (!quiet) {
                System.out.println("[host log] " + event);
            }
        }

        /** Every event so far, oldest first (a copy). */
        public List<LogEvent> events() {
            // Copying iterates the list, so it holds the list's lock to keep a concurrent log call
            // from changing the list mid-copy.
            synchronized (events) {
                return new ArrayList<>(events);
            }
        }

        /** Stops printing (events are still kept). */
        public void setQuiet(boolean quiet) {
            this.quiet = quiet;
        }
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * {@link IHotFixGetter}: {@code getMainHost()} is the stand-in's base URL; {@code getJsContent(name)}
     * reads {@code DATA/js/<name>.js} (the name made a file name, see {@link #jsFileName}) or gives null;
     * {@code aesDecode} decodes nothing and gives null.
     */
    public static class FileGetter implements IHotFixGetter {
        private final File jsDir;
        private final String mainHost;

        public FileGetter(File dataDir, String mainHost) {
            // The js folder need not exist: each lookup then simply finds no script.
            this.jsDir = new File(dataDir, "js");
            this.mainHost = mainHost;
        }

        @Override
        public String aesDecode(String source, String secKey, String ivKey) {
            // Always null, whatever the input.
            return null;
        }

        @Override
        public String getMainHost() {
            return mainHost;
        }

        @Override
        public String getJsContent(String key) {
            // A null key returns null without touching the disk.
            if (key == null) {
                return null;
            }
            File file = new File(jsDir, jsFileName(key));
            // A directory with the script's name also counts as missing.
            if (!file.isFile()) {
                System.out.println("[host getter] no script " + file);
                return null;
            }
            try {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                System.out.println("[host getter] cannot read " + file + ": " + e);
                return null;
            }
        }

        /**
         * {@code <name>.js} with every character other than letters, digits, {@code . _ -} made
         * {@code _}, e.g. {@code https://www.youtube.com/watch?v=abc} -> {@code https___www.youtube.com_watch_v_abc.js}.
         */
        public static String jsFileName(String key) {
            // Different keys can map to the same file, e.g. "a/b" and "a?b" both become "a_b.js".
            String safe = key.replaceAll("[^A-Za-z0-9._-]", "_");
            // A "_" is prefixed so the name never starts with a dot. An empty key gives "_.js",
            // and ".x" gives "_.x.js".
            if (safe.isEmpty() || safe.startsWith(".")) {
                safe = "_" + safe;
            }
            return safe + ".js";
        }
    }
}
