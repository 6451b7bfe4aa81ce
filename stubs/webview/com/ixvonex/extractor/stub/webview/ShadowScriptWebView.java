// Stand-in for the web view's script engine: Robolectric's WebView runs no script, so this shadow
// runs the scripts a WebView is given in Rhino. It is no browser: there is no DOM,
// no page loading and no network from script; only the script itself and the Java objects bound
// with addJavascriptInterface.
package com.ixvonex.extractor.stub.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shadow of {@link WebView} that runs what {@code evaluateJavascript(script, callback)} and
 * {@code loadUrl("javascript:...")} get in Rhino, with each object given to
 * {@code addJavascriptInterface(obj, name)} bound under {@code name}.
 *
 * <p>Install with {@code @Config(shadows = ShadowScriptWebView.class)}. Each WebView has one Rhino
 * scope, so later scripts see what earlier ones defined. Scripts run synchronously on the calling
 * thread (WebView callers are on the main thread); a leading {@code javascript:} is dropped. The
 * {@code evaluateJavascript} callback gets the result as JSON text ({@code "null"} for undefined or
 * on error) and is posted to the main looper, as on a device. A script error is printed. Java
 * objects are reached through Rhino's Java access, so the {@code @JavascriptInterface} methods (and
 * any other public ones) are callable; Java strings come back as script strings.
 */
@Implements(WebView.class)
public class ShadowScriptWebView extends ShadowWebView {

    private final Object lock = new Object();
    private final Map<String, Object> bound = new LinkedHashMap<>();
    private ScriptableObject scope;

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
        // Unlike a device WebView, which throws when called off the thread that created it, this
        // runs the script at once from any thread, only serialised by the lock.
        final String result = run(script);
        if (resultCallback != null) {
            new Handler(Looper.getMainLooper()).post(() -> resultCallback.onReceiveValue(result));
        }
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (isJavascriptUrl(url)) {
            // The script's value is discarded here, whereas on a device a javascript: URL whose
            // result is a string replaces the page with that text.
            run(url);
        } else {
            super.loadUrl(url);
        }
    }

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        synchronized (lock) {
            bound.put(name, object);
            if (scope != null) {
                bind(name, object);
            }
        }
    }

    /**
     * Runs {@code script} in this WebView's scope and returns its value as JSON text
     * ({@code "null"} for undefined, functions or on error).
     */
    public String run(String script) {
        if (script == null) {
            return "null";
        }
        String source = isJavascriptUrl(script) ? script.substring("javascript:".length()) : script;
        synchronized (lock) {
            Context cx = enter();
            try {
                ScriptableObject global = scope(cx);
                return toJson(cx, global, cx.evaluateString(global, source, "webview-script", 1, null));
            } catch (RhinoException e) {
                String message = e.details() + " (" + e.sourceName() + ":" + e.lineNumber() + ")";
                System.out.println("[webview] script error: " + message);
                Throwable cause = e.getCause();
                if (cause != null) {
                    cause.printStackTrace(System.out);
                }
                return "null";
            } catch (RuntimeException e) {
                System.out.println("[webview] script error: " + e);
                return "null";
            } finally {
                Context.exit();
            }
        }
    }

    private static boolean isJavascriptUrl(String url) {
        return url != null && url.regionMatches(true, 0, "javascript:", 0, "javascript:".length());
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        // Interpreted: no generated classes under Robolectric's class loader.
        cx.setInterpretedMode(true);
        cx.getWrapFactory().setJavaPrimitiveWrap(false);
        return cx;
    }

    private ScriptableObject scope(Context cx) {
        if (scope == null) {
            scope = cx.initStandardObjects();
            for (Map.Entry<String, Object> e : bound.entrySet()) {
                bind(e.getKey(), e.getValue());
            }
        }
        return scope;
    }

    private void bind(String name, Object object) {
        ScriptableObject.putProperty(scope, name, Context.javaToJS(object, scope));
    }

    private static String toJson(Context cx, Scriptable global, Object value) {
        if (value == null || value instanceof Undefined) {
            return "null";
        }
        if (value instanceof org.mozilla.javascript.Wrapper) {
            value = ((org.mozilla.javascript.Wrapper) value).unwrap();
            if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean) {
                value = Context.javaToJS(value, global, cx);
            } else {
                value = String.valueOf(value);
            }
        }
        try {
            Object json = NativeJSON.stringify(cx, global, value, null, null);
            return json instanceof String ? (String) json : "null";
        } catch (RuntimeException e) {
            return "null";
        }
    }
}
