// Stand-in for the video site: a small local HTTP server that answers the plug-in's requests with
// files from a data folder. It does not imitate the site's logic; it only serves what a
// run or a test put in the folder and records what it was asked.
package com.ixvonex.extractor.stub.site;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The video site stand-in. Started on 127.0.0.1 on a free port with a data folder.
 *
 * <p>The host's HTTP client sends {@code https://HOST/PATH?QUERY} to
 * {@code http://127.0.0.1:PORT/HOST/PATH?QUERY} (see {@link #localUrl(String)}). The stand-in answers
 * with the file {@code DATA/HOST/PATH/KEY.*}, where KEY is the first non-empty value of:
 * <ol>
 *   <li>the request body's {@code browseId}, {@code continuation}, {@code videoId}, {@code playlistId},
 *       {@code query} (JSON body: top-level keys first, then nested objects);</li>
 *   <li>the query's {@code v}, {@code list}, {@code ctoken}, {@code q}, {@code search_query};</li>
 *   <li>else {@code index}.</li>
 * </ol>
 * KEY is made a file name: characters other than letters, digits, {@code . _ = -} become {@code _},
 * and it is cut to {@value #MAX_KEY_LENGTH} characters. When several files start with {@code KEY.},
 * the first by name is taken. A file {@code KEY.<ext>.headers} beside it adds its {@code Name: value}
 * lines as response headers (blank lines are skipped; a {@code Content-Type} line replaces the one
 * guessed from the extension). No file: 404.
 *
 * <p>Every request (method, URL, body) is printed and kept in {@link #requests()}.
 */
public class SiteStandIn implements AutoCloseable {

    /** Body keys, in the order they choose the answer file. */
    private static final List<String> BODY_KEYS =
            Collections.unmodifiableList(Arrays.asList("browseId", "continuation", "videoId", "playlistId", "query"));
    /** Query keys, in the order they choose the answer file when the body gives none. */
    private static final List<String> QUERY_KEYS =
            Collections.unmodifiableList(Arrays.asList("v", "list", "ctoken", "q", "search_query"));
    /** The key used when neither body nor query gives one. */
    private static final String DEFAULT_KEY = "index";
    static final int MAX_KEY_LENGTH = 150;

    /** One request the stand-in received. */
    public static final class Request {
        /** HTTP method, e.g. "GET". */
        public final String method;
        /** The URL as received: "/HOST/PATH?QUERY". */
        public final String url;
        /** The request body as text ("" when none). */
        public final String body;
        /** Request headers, lower-case names, repeated values joined with ", ". */
        public final Map<String, String> headers;
        /** Status the stand-in answered with. */
        public final int status;
        /** The file that answered, relative to the data folder, or null (404). */
        public final String file;

        Request(String method, String url, String body, Map<String, String> headers, int status, String file) {
            this.method = method;
            this.url = url;
            this.body = body;
            this.headers = Collections.unmodifiableMap(headers);
            this.status = status;
            this.file = file;
        }

        /** The URL without its query, "/HOST/PATH". */
        public String pathOnly() {
            int q = url.indexOf('?');
            return q < 0 ? url : url.substring(0, q);
        }

        /** The decoded value of query parameter {@code name}, or null. */
        public String queryParam(String name) {
            int q = url.indexOf('?');
            return q < 0 ? null : parseForm(url.substring(q + 1)).get(name);
        }

        @Override
        public String toString() {
            return method + " " + url + (body.isEmpty() ? "" : " body=" + body) + " -> " + status
                    + (file == null ? "" : " (" + file + ")");
        }
    }

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private SiteStandIn(File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "site-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a stand-in on 127.0.0.1, on a free port, answering from {@code dataDir}. */
    public static SiteStandIn start(File dataDir) throws IOException {
        if (!dataDir.isDirectory()) {
            throw new IOException("data folder not found: " + dataDir);
        }
        SiteStandIn site = new SiteStandIn(dataDir);
        site.server.start();
        System.out.println("[site] serving " + site.dataDir + " at " + site.baseUrl());
        return site;
    }

    /** The folder the answers come from. */
    public File dataDir() {
        return dataDir;
    }

    /** The port the stand-in listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** {@code http://127.0.0.1:PORT/} */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /**
     * Where the host's HTTP client sends {@code url}: {@code https://HOST/PATH?Q} (or http, or
     * protocol-relative {@code //HOST/PATH}) becomes {@code http://127.0.0.1:PORT/HOST/PATH?Q}.
     * A URL that already points at the stand-in is kept; any other (relative) URL is put under
     * {@link #baseUrl()}.
     */
    public String localUrl(String url) {
        String base = baseUrl();
        if (url.startsWith(base)) {
            return url;
        }
        String rest;
        String lower = url.toLowerCase(Locale.ROOT);
        if (lower.startsWith("https://")) {
            rest = url.substring("https://".length());
        } else if (lower.startsWith("http://")) {
            rest = url.substring("http://".length());
        } else if (url.startsWith("//")) {
            rest = url.substring(2);
        } else {
            rest = url.startsWith("/") ? url.substring(1) : url;
        }
        return base + rest;
    }

    /** Every request received so far, oldest first (a copy). */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests whose path ("/HOST/PATH") ends with {@code pathSuffix}. */
    public List<Request> requestsTo(String pathSuffix) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests()) {
            if (r.pathOnly().endsWith(pathSuffix)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The latest request, or null. */
    public Request lastRequest() {
        synchronized (requests) {
            return requests.isEmpty() ? null : requests.get(requests.size() - 1);
        }
    }

    /** Forgets the recorded requests. */
    public void clearRequests() {
        requests.clear();
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            String rawUrl = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> requestHeaders = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                requestHeaders.put(e.getKey().toLowerCase(Locale.ROOT), String.join(", ", e.getValue()));
            }

            String key = chooseKey(body, uri.getRawQuery());
            File answer = findAnswer(uri.getPath(), key);
            int status;
            byte[] out;
            if (answer == null) {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                out = ("no answer file for " + uri.getPath() + " key " + key).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            } else {
                status = HttpURLConnection.HTTP_OK;
                out = Files.readAllBytes(answer.toPath());
                Headers headers = exchange.getResponseHeaders();
                headers.set("Content-Type", contentType(answer.getName()));
                addHeaderFile(headers, new File(answer.getPath() + ".headers"));
            }
            String relative = answer == null ? null : dataDir.toPath().relativize(answer.toPath()).toString();
            Request request = new Request(method, rawUrl, body, requestHeaders, status, relative);
            requests.add(request);
            System.out.println("[site] " + request);
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
        } catch (RuntimeException | IOException e) {
            System.out.println("[site] error answering " + exchange.getRequestURI() + ": " + e);
            try {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1);
            } catch (IOException ignored) {
                // headers already sent
            }
        } finally {
            exchange.close();
        }
    }

    /** KEY for a request with this body and raw query, not yet made a file name. */
    private static String chooseKey(String body, String rawQuery) {
        String fromBody = bodyKey(body);
        if (fromBody != null) {
            return fromBody;
        }
        if (rawQuery != null && !rawQuery.isEmpty()) {
            Map<String, String> query = parseForm(rawQuery);
            for (String k : QUERY_KEYS) {
                String v = query.get(k);
                if (v != null && !v.isEmpty()) {
                    return v;
                }
            }
        }
        return DEFAULT_KEY;
    }

    private static String bodyKey(String body) {
        String text = body == null ? "" : body.trim();
        if (!text.startsWith("{")) {
            return null;
        }
        JsonElement root;
        try {
            root = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
        return root.isJsonObject() ? jsonKey(root.getAsJsonObject()) : null;
    }

    /** Top-level keys first; then, breadth-first, the same keys in nested objects. */
    private static String jsonKey(JsonObject root) {
        Deque<JsonObject> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            JsonObject obj = queue.poll();
            for (String k : BODY_KEYS) {
                JsonElement v = obj.get(k);
                if (v != null && v.isJsonPrimitive() && !v.getAsString().isEmpty()) {
                    return v.getAsString();
                }
            }
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                if (e.getValue().isJsonObject()) {
                    queue.add(e.getValue().getAsJsonObject());
                }
            }
        }
        return null;
    }

    /** Decodes {@code a=b&c=d} (first value of each name wins). */
    static Map<String, String> parseForm(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String part : text.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String name = decode(eq < 0 ? part : part.substring(0, eq));
            String value = eq < 0 ? "" : decode(part.substring(eq + 1));
            out.putIfAbsent(name, value);
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** KEY made a file name. */
    private static String fileKey(String key) {
        String safe = key.replaceAll("[^A-Za-z0-9._=-]", "_");
        if (safe.startsWith(".")) {
            safe = "_" + safe.substring(1);
        }
        return safe.length() > MAX_KEY_LENGTH ? safe.substring(0, MAX_KEY_LENGTH) : safe;
    }

    /** {@code DATA/HOST/PATH/KEY.*} (not a .headers file), or null. */
    private File findAnswer(String decodedPath, String key) throws IOException {
        File dir = new File(dataDir, decodedPath).getCanonicalFile();
        if (!dir.toPath().startsWith(dataDir.toPath()) || !dir.isDirectory()) {
            return null;
        }
        String prefix = fileKey(key) + ".";
        File[] files = dir.listFiles((d, name) -> name.startsWith(prefix) && !name.endsWith(".headers"));
        if (files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }

    private static void addHeaderFile(Headers headers, File file) throws IOException {
        if (!file.isFile()) {
            return;
        }
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String l = line.trim();
            if (l.isEmpty()) {
                continue;
            }
            int colon = l.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String name = l.substring(0, colon).trim();
            String value = l.substring(colon + 1).trim();
            if (name.equalsIgnoreCase("Content-Type")) {
                headers.set(name, value);
            } else {
                headers.add(name, value);
            }
        }
    }

    private static String contentType(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (name.endsWith(".html") || name.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".js")) {
            return "application/javascript; charset=utf-8";
        } else if (name.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        } else if (name.endsWith(".xml")) {
            return "text/xml; charset=utf-8";
        }
        return "application/octet-stream";
    }
}
