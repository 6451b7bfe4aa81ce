package com.ixvonex.extractor.dex.sign;

import android.text.TextUtils;

import com.ixvonex.extractor.base.http.HotFixRequest;
import com.ixvonex.extractor.base.http.HotFixRequestMethod;
import com.ixvonex.extractor.base.http.HotFixResponse;
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixHttpRequest;
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixLog;
import com.ixvonex.extractor.dex.common.util.JsonPathUtils;
import com.ixvonex.extractor.dex.core.util.TextExtractor;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WatchPageSignParser implements SignParser {
    private static String name = "YtbSignParser";

    private static List<Pattern> playerUrlPatterns = new ArrayList<Pattern>() {
        {
            add(Pattern.compile("<script src=\\\"(.+?html5player.js)"));
            add(Pattern.compile("<script src=\\\"(.+?html5player-new.js)"));
            add(Pattern.compile("(?:<script |<script  )src=\\\"(.+?base.js)"));
            add(Pattern.compile("(?:playerScript.src = |playerScript.src =|playerScript.src= )\\\"(.+?base.js)"));
        }
    };
    private static Pattern alrPattern = Pattern.compile(".set\\(\\\"alr\\\"(.+?)\\}");
    private static List<Pattern> signPatterns = new ArrayList<Pattern>() {
        {
            add(Pattern.compile("c&&\\(c=(.+?)\\("));
            add(Pattern.compile(".set\\(b,(.+?)\\("));
            add(Pattern.compile(".set(?:.+)encodeURIComponent\\((.+?)\\("));
            add(Pattern.compile("\\)\\((.+?)\\(\\("));
            add(Pattern.compile(",(.+?)\\("));
        }
    };
    private final Pattern splitPattern = Pattern.compile("a=a\\.split\\(\\\"\\\"\\);(.+?)\\.");

    private String videoId = "nBKu4w_NtoY";
    private SignCallback callback;

    public WatchPageSignParser(SignCallback callback) {
        this.callback = callback;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setId(String id) {
        videoId = id;
    }

    @Override
    public String getId() {
        return videoId;
    }

    @Override
    public void fetchSignFunction(IHotFixHttpRequest http, String userAgent, IHotFixLog log) {
        Map<String, String> startParams = new HashMap<>();
        startParams.put("type", "start");
        log.log("hot_sign_getter", 2, startParams);

        fetchWatchPage(String.format("https://www.youtube.com/watch?v=%s", videoId), http, userAgent, log);
    }

    private void fetchWatchPage(String url, IHotFixHttpRequest http, String userAgent, IHotFixLog log) {
        HotFixRequest watchRequest = new HotFixRequest(url, HotFixRequestMethod.GET);
        watchRequest.setHeader(buildHeaders(userAgent));
        watchRequest.setHomeYtbPage(true);
        final HotFixResponse watchResponse = http.request(watchRequest);

        if (watchResponse == null || watchResponse.getCode() != HttpURLConnection.HTTP_OK) {
            if (watchResponse != null) {
                Map<String, String> errorParams = new HashMap<>();
                errorParams.put("type", "error");
                errorParams.put("err", String.valueOf(watchResponse.getCode()));
                log.log("hot_sign_getter", 2, errorParams);
            }
            callback.onNetError(30000);
            return;
        }

        String watchPage = watchResponse.getResponse();
        if (TextUtils.isEmpty(watchPage)) {
            callback.onError(20000);
            return;
        }

        String playerUrl = extractPlayerUrl(watchPage);
        if (TextUtils.isEmpty(playerUrl)) {
            callback.onError(20001);
            return;
        }

        fetchPlayerScript(playerUrl, http, userAgent, log);
    }

    private String extractPlayerUrl(String watchPage) {
        String playerUrl;
        boolean endWithNew = false;
        boolean isBaseJs = false;

        if (watchPage.contains("html5player.js")
                || watchPage.contains("html5player-new.js")
                || watchPage.contains("base.js")) {

            playerUrl = TextExtractor.substringBetweenLast(watchPage, "<script src=\"", "html5player.js\"");
            if (TextUtils.isEmpty(playerUrl) && !TextUtils.isEmpty(playerUrl = TextExtractor.substringBetweenLast(watchPage, "<script src=\"", "html5player-new.js\""))) {
                endWithNew = true;
            }

            if (TextUtils.isEmpty(playerUrl)) {
                playerUrl = TextExtractor.substringBetween(watchPage, "{\"js\":\"", "base.js\"");
                if (!TextUtils.isEmpty(playerUrl)) {
                    isBaseJs = true;
                }
            }

            if (TextUtils.isEmpty(playerUrl)) {
                playerUrl = TextExtractor.substringBetween(watchPage, "\"jsUrl\":\"", "base.js\"");
                if (!TextUtils.isEmpty(playerUrl)) {
                    isBaseJs = true;
                }
            }

            if (!TextUtils.isEmpty(playerUrl)) {
                if (isBaseJs) {
                    playerUrl = playerUrl + "base.js";
                } else if (endWithNew) {
                    playerUrl = playerUrl + "html5player-new.js";
                } else {
                    playerUrl = playerUrl + "html5player.js";
                }
                if (playerUrl.indexOf("/") == 0) {
                    playerUrl = "https://www.youtube.com" + playerUrl;
                }
                if (!playerUrl.startsWith("http")) {
                    playerUrl = "https:" + playerUrl;
                }
            }
        } else {
            playerUrl = null;
        }

        return playerUrl;
    }

    private void fetchPlayerScript(String url, IHotFixHttpRequest http, String userAgent, IHotFixLog log) {
        Map<String, String> pageTypeParams = new HashMap<>();
        pageTypeParams.put("type", "JsUrl");
        log.log("hot_sign_getter", 2, pageTypeParams);

        HotFixRequest playerRequest = new HotFixRequest(url, HotFixRequestMethod.GET);
        playerRequest.setUrl(url);
        playerRequest.setHeader(buildHeaders(userAgent));
        playerRequest.setHomeYtbPage(true);
        final HotFixResponse playerResponse = http.request(playerRequest);

        if (playerResponse == null || playerResponse.getCode() != HttpURLConnection.HTTP_OK) {
            if (playerResponse != null) {
                Map<String, String> errorParams = new HashMap<>();
                errorParams.put("type", "error");
                errorParams.put("err", String.valueOf(playerResponse.getCode()));
                log.log("hot_sign_getter", 2, errorParams);
            }
            callback.onNetError(30001);
            return;
        }

        String playerScript = playerResponse.getResponse();
        parsePlayerScript(playerScript, log);
    }

    private void parsePlayerScript(String playerScript, IHotFixLog log) {
        if (TextUtils.isEmpty(playerScript)) {
            callback.onError(20002);
            return;
        }

        boolean handled = false;
        Matcher alrMatcher = alrPattern.matcher(playerScript);
        if (alrMatcher.find()) {
            String alrMatch = alrMatcher.group(1);
            for (Pattern pattern : signPatterns) {
                Matcher signatureMatcher = pattern.matcher(alrMatch);
                if (signatureMatcher.find()) {
                    String signatureFun = signatureMatcher.group(1);
                    if (!TextUtils.isEmpty(signatureFun)) {
                        handled = buildAndDeliverSign(signatureFun, playerScript, log);
                        break;
                    }
                }
            }
        }

        if (!handled) {
            callback.onError(20003);
        }
    }

    private boolean buildAndDeliverSign(String signatureFun, String playerScript, IHotFixLog log) {
        String signatureBody = extractFunction(signatureFun, playerScript);
        String helperDecl = extractVariableDecl(signatureBody, playerScript);
        if (TextUtils.isEmpty(helperDecl)) {
            return false;
        }
        String jsCode = "";
        jsCode += helperDecl;
        jsCode += "\n";
        jsCode += signatureBody;
        jsCode += "\n";
        jsCode += "function vidmate_sign_decode(s){return " + signatureFun + "(s);};\n";
        callback.onSuccess(jsCode);
        Map<String, String> successParams = new HashMap<>();
        successParams.put("type", "succ");
        log.log("hot_sign_getter", 2, successParams);
        return true;
    }

    private String extractFunction(String functionName, String playerScript) {
        String func = "";
        if (functionName.length() != 2) {
            return func;
        }
        String preStr = ";\n" + functionName + "=function";
        String postStr = "};";
        String functionBody = TextExtractor.substringBetween(playerScript, preStr, postStr);
        if (!TextUtils.isEmpty(functionBody)) {
            func = "function " + functionName + functionBody +
                    postStr;
        }
        return func;
    }

    private String extractVariableDecl(String signatureBody, String playerScript) {
        String helperDecl = null;
        if (!TextUtils.isEmpty(signatureBody)) {
            Matcher splitMatcher = splitPattern.matcher(signatureBody);
            if (splitMatcher.find()) {
                String helperName = splitMatcher.group(1);
                if (!TextUtils.isEmpty(helperName)) {
                    String declRegex = "(var " + helperName.trim() + "=[\\s\\S]+?\\};)";
                    Matcher declMatcher = Pattern.compile(declRegex).matcher(playerScript);
                    if (declMatcher.find()) {
                        helperDecl = declMatcher.group(1);
                    }
                }
            }
        }
        return helperDecl;
    }

    private Map<String, String> buildHeaders(String agent) {
        Map<String, String> headers = new HashMap<>();
        if (JsonPathUtils.isValid(agent)) {
            headers.put("user-agent", agent);
        } else {
            headers.put("user-agent",
                    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36");
        }
        headers.put("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3");
        headers.put("cookie", "");
        return headers;
    }
}
