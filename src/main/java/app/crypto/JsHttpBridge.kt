/*
 * Exposes HTTP operations to JavaScript in a WebView and runs them on the shared
 * HotFixHost.httpRequest client. Script sets a URL with httpBegin and headers with httpSetHeader,
 * then starts a GET or POST with a callback name. On success the body is stored in httpResponse,
 * the callback string is evaluated, and script reads the body through getHttpRes. Batches queue
 * URLs with httpBeginGetAll and httpAddUrl, and httpGetAll evaluates its callback once every entry
 * has a result, which script reads by index. request instead passes the code, headers and body
 * straight to its callback.
 */
package app.crypto

import android.annotation.SuppressLint
import android.util.Log
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.base.http.HotFixRequestMethod
import com.ixvonex.extractor.dex.ytb.parse.HotFixHost
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class JsHttpBridge : JsBridgeBase() {

    /**
     * Entries keep the order httpAddUrl added them, so the indices used by httpGetResAtIndex
     * follow that order.
     */
    private val requests = mutableListOf<RequestEntry>()
    private var baseUrl: String? = null
    private var httpResponse: String? = null
    /**
     * Each new call overwrites this, and onResponse compares by identity (===), so only the most
     * recent callback is honoured. finishIfComplete resets it to null.
     */
    var callbackName: String? = null
        private set
    /**
     * request reports these codes when no successful response arrives.
     */
    private val timeoutCode = -100
    private val errorCode = -200

    @JavascriptInterface
    fun httpSetHeader(header: String, value: String) {
        Log.d("JSHttp", "setHeader - header: $header")
        // Headers persist and a repeated name replaces the value. They are applied by httpGet,
        // httpGetNew, httpPost and httpPostNew, not by httpGetAll, httpReq or request.
        headers[header] = value
    }

    val headers = HashMap<String, String>()

    @JavascriptInterface
    @SuppressLint("NewApi")
    fun httpBegin(url: String) {
        // Only stores the URL. Without it the GET and POST variants return at once and never
        // invoke their callback.
        baseUrl = url
    }

    @JavascriptInterface
    fun httpGet(callback: String) {
        val url = baseUrl ?: return
        callbackName = callback
        // Runs on the IO dispatcher, so the call returns to script immediately. A null or
        // unsuccessful response leaves the callback uninvoked.
        GlobalScope.launch(Dispatchers.IO) {
            val httpRequest = HotFixHost.httpRequest
            val request = HotFixRequest(url, HotFixRequestMethod.GET)
            request.setHeader(headers)
            val response = httpRequest.request(request)
            if (response != null && response.isSuccessful) {
                onResponse(callback, response.response)
            }
        }
    }

    @JavascriptInterface
    fun httpGetNew(callback: String) {
        val url = baseUrl ?: return
        callbackName = callback
        GlobalScope.launch(Dispatchers.IO) {
            val httpRequest = HotFixHost.httpRequest
            val request = HotFixRequest(url, HotFixRequestMethod.GET)
            request.setHeader(headers)
            val response = httpRequest.request(request)
            if (response != null && response.isSuccessful) {
                onResponse(callback, response.response)
            }
        }
    }

    @JavascriptInterface
    fun getHttpRes(): String? {
        // Holds the new body only after onResponse has run; before that it holds null or an
        // earlier body.
        return httpResponse
    }

    @JavascriptInterface
    fun httpAddUrl(url: String) {
        requests.add(RequestEntry(url, null))
    }

    @JavascriptInterface
    fun httpBeginGetAll() {
        // Without this, entries from earlier batches stay in the list and are fetched again.
        requests.clear()
    }

    @JavascriptInterface
    fun httpGetAll(callback: String) {
        callbackName = callback
        // One coroutine per entry, so requests finish in any order. An empty list launches
        // nothing, and the callback is never evaluated.
        requests.forEach { entry ->
            GlobalScope.launch(Dispatchers.IO) {
                val httpRequest = HotFixHost.httpRequest
                val request = HotFixRequest(entry.url, HotFixRequestMethod.GET)
                val response = httpRequest.request(request)
                // A failed request gives "", so the batch still completes.
                entry.result = (if (response != null && response.isSuccessful) response.response else null) ?: ""
                // The identity check and finishIfComplete share one lock. The first coroutine to
                // find every result set evaluates the callback and nulls callbackName, so later
                // coroutines fail the check. For example, with three URLs the last to finish
                // triggers it.
                synchronized(this@JsHttpBridge) {
                    if (callbackName === callback) {
                        finishIfComplete(callback)
                    }
                }
            }
        }
    }

    @JavascriptInterface
    fun httpGetCookie(url: String): String {
        // Falls back to an empty string when CookieManager has no cookies for the URL.
        return CookieManager.getInstance().getCookie(url) ?: ""
    }

    @JavascriptInterface
    fun httpGetResAtIndex(index: Int): String? {
        return try {
            // A pending entry and an out-of-range index both give "", the same as an empty or
            // failed body.
            requests[index].result ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    @JavascriptInterface
    fun httpGetResCount(): Int {
        return requests.size
    }

    @JavascriptInterface
    fun httpPost(body: String, callback: String) {
        val url = baseUrl ?: return
        callbackName = callback
        GlobalScope.launch(Dispatchers.IO) {
            val httpRequest = HotFixHost.httpRequest
            val request = HotFixRequest(url, HotFixRequestMethod.POST)
            request.setHeader(headers)
            val requestBody = HotFixRequest.HotFixRequestBody()
            requestBody.setBodyJson(body)
            request.setRequestBody(requestBody)
            val response = httpRequest.request(request)
            if (response != null && response.isSuccessful) {
                onResponse(callback, response.response)
            }
        }
    }

    @JavascriptInterface
    fun httpPostNew(body: String, callback: String) {
        val url = baseUrl ?: return
        callbackName = callback
        GlobalScope.launch(Dispatchers.IO) {
            val httpRequest = HotFixHost.httpRequest
            val request = HotFixRequest(url, HotFixRequestMethod.POST)
            request.setHeader(headers)
            val requestBody = HotFixRequest.HotFixRequestBody()
            requestBody.setBodyJson(body)
            request.setRequestBody(requestBody)
            val response = httpRequest.request(request)
            if (response != null && response.isSuccessful) {
                onResponse(callback, response.response)
            }
        }
    }

    @JavascriptInterface
    fun httpReq(url: String, callback: String) {
        callbackName = callback
        // This runs on the calling thread, not in a coroutine. Clearing httpResponse first means
        // that after a failure getHttpRes returns null.
        httpResponse = null
        val httpRequest = HotFixHost.httpRequest
        val request = HotFixRequest(url, HotFixRequestMethod.GET)
        val response = httpRequest.request(request)
        if (response != null && response.isSuccessful) {
            onResponse(callback, response.response)
        }
    }

    @JavascriptInterface
    fun httpReqNew(url: String, callback: String) {
        callbackName = callback
        httpResponse = null
        val httpRequest = HotFixHost.httpRequest
        val request = HotFixRequest(url, HotFixRequestMethod.GET)
        val response = httpRequest.request(request)
        if (response != null && response.isSuccessful) {
            onResponse(callback, response.response)
        }
    }

    @JavascriptInterface
    open fun request(
        url: String,
        method: String,
        headerJson: String?,
        body: String?,
        callback: String,
        option: Int,
        flag: Boolean
    ): Int {
        // Returns 0 at once and reports only through invokeCallback. It ignores callbackName, so
        // overlapping calls each reach their own callback.
        GlobalScope.launch(Dispatchers.IO) {
            val httpRequest = HotFixHost.httpRequest
            // The method name is upper-cased and must name a HotFixRequestMethod, so "post"
            // becomes POST.
            val request = HotFixRequest(url, HotFixRequestMethod.valueOf(method.uppercase(Locale.getDefault())))
            val requestBody = HotFixRequest.HotFixRequestBody()
            requestBody.setBodyJson(body)
            request.setRequestBody(requestBody)
            val headerMap = GsonBuilder().create().fromJson<Map<String, String?>?>(
                headerJson,
                object : TypeToken<Map<String, String?>>() {}.type
            )
            request.setHeader(headerMap)
            val response = httpRequest.request(request)
            if (response != null && response.isSuccessful) {
                val json = JsonObject()
                if (response.header != null) {
                    for ((key, value) in response.header) {
                        json.addProperty(key, value)
                    }
                }
                invokeCallback(callback, response.code, json.toString(), response.response!!)
            } else {
                // A response code of 10000 reports timeoutCode (-100). A missing response or any
                // other failure reports errorCode (-200). In both cases headers and body are empty
                // strings.
                if (response?.code == 10000) {
                    invokeCallback(callback, timeoutCode, "", "")
                } else {
                    invokeCallback(callback, errorCode, "", "")
                }
            }
        }
        return 0
    }

    // Escapes a string for use inside a single-quoted JavaScript literal.
    open fun escapeJs(body: String): String? {
        val sb = StringBuilder()
        for (i in 0 until body.length) {
            // Each listed character becomes a backslash escape. For example, a'b followed by a
            // newline becomes a\'b\n.
            when (val current = body[i]) {
                '\b' -> sb.append("\\b")
                '\t' -> sb.append("\\t")
                '\n' -> sb.append("\\n")
                '\u000c' -> sb.append("\\f")
                '\r' -> sb.append("\\r")
                '\'' -> sb.append("\\'")
                '\\' -> sb.append("\\\\")
                else -> sb.append(current)
            }
        }
        return sb.toString()
    }

    private fun invokeCallback(callback: String, code: Int, headers: String, body: String) {
        // Builds a call such as cb(200, '{"k":"v"}', 'text'). Locale.US fixes the digits %d
        // produces, and the callback name is inserted without escaping.
        evaluateScript(String.format(
            Locale.US,
            "%s(%d, '%s', '%s')",
            callback,
            code,
            escapeJs(headers),
            escapeJs(body)
        ))
    }

    /**
     * Receives either a bare callback name or a full call built by invokeCallback.
     */
    protected abstract fun evaluateScript(script: String?)

    fun onResponse(callback: String, response: String?) {
        if (this.callbackName === callback) {
            this.httpResponse = response
            evaluateScript(callback)
        }
    }

    // Evaluates the callback once every queued request has a result, and only once.
    fun finishIfComplete(callback: String?) {
        // A null result means a request is still outstanding. Failed requests store "" and so
        // count as finished.
        for (entry in requests) {
            if (entry.result == null) {
                return
            }
        }
        callbackName = null
        evaluateScript(callback)
    }

    /**
     * result is null until its request completes.
     */
    class RequestEntry(val url: String, var result: String?)
}
