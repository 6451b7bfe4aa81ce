/*
 * Scrapes configuration values out of the page fetched by YtbCookieParser and stores them in the
 * shared YoutubeParamsMap singleton. parseResponse runs parseAllParams, which calls the sign-in,
 * Innertube context, account and client-parameter steps in that order and then reads the XSRF
 * token. Each step catches its own exceptions, so a failed lookup is logged and the remaining
 * steps still run. Most values are cut from the raw text between marker strings, and only the
 * INNERTUBE_CONTEXT and ytInitialData objects are parsed as JSON. Several missing values are
 * replaced by fixed fallbacks, and call order matters because later steps read or overwrite keys
 * that earlier steps wrote.
 */
package com.ixvonex.extractor.dex.ytb.parse.web.config

import android.text.TextUtils
import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.BooleanUtils
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.common.util.LogUtil
import com.ixvonex.extractor.dex.common.util.StringUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLDecoder

/**
 * @description get the config info from config page
 **/
class YtbPageConfigParser : BaseParser<IRequestParam, Unit>() {
    /**
     * Supplies the request that fetches the page; its onResponse stores the page's cookies.
     */
    override val requestBuilder = YtbCookieParser()


    /**
     * Stores ID_TOKEN, AUTH_USER and PAGE_ID. The token and the sign-in URL are read in separate
     * try blocks, so a failure while reading the token does not stop the URL values from being
     * written.
     */
    private fun parseSignInInfo(response: String) {
        try {

            var rawIdToken = JsonPathUtils.substringBetween(response, "\"ID_TOKEN\":\"","\"")

            // When the JSON key is absent or empty, this falls back to a second marker form in
            // which the token follows a single-quoted header name.
            if (TextUtils.isEmpty(rawIdToken)){
                rawIdToken = JsonPathUtils.substringBetween(response,"X-YouTube-Identity-Token\': \"","\"")
            }
            val idToken = StringUtils.unescape(rawIdToken)
            YoutubeParamsMap.getInstance().put(YoutubeParamsMap.ID_TOKEN, idToken)
        } catch (e: Exception) {
            LogUtil.error("HotFixYtbInfoParserBase token", Log.getStackTraceString(e))
        }
        try {
            val encodedUrl = JsonPathUtils.substringBetween(response, "\"SIGNIN_URL\":\"", "\"")
            // The URL is percent-decoded and then unescaped, so the query markers below can be
            // found by a plain text search.
            val decodedUrl = URLDecoder.decode(encodedUrl, "UTF-8")

            val signInUrl = StringUtils.unescape(decodedUrl)


            // AUTH_USER is reset to empty first, so a page without an authuser value clears any
            // value left by an earlier parse.
            YoutubeParamsMap.getInstance()
                    .put(YoutubeParamsMap.AUTH_USER, "")


            // This takes the text after the first 'authuser=' up to the next '&'. For
            // '...?authuser=1&pageid=77' the result is '1'.
            if (signInUrl.contains("authuser=")) {
                val parts = signInUrl.split("authuser=")
                if (parts.size > 1) {
                    var authUser = parts[1]
                    if (authUser.contains("&")) {
                        authUser = authUser.split("&")[0]
                    }
                    YoutubeParamsMap.getInstance()
                            .put(YoutubeParamsMap.AUTH_USER, authUser)
                }
            }


            // PAGE_ID is reset in the same way, and the same cut gives '77' for the example URL
            // above.
            YoutubeParamsMap.getInstance()
                    .put(YoutubeParamsMap.PAGE_ID, "")

            if (signInUrl.contains("pageid=")) {
                val parts = signInUrl.split("pageid=")
                var pageId = parts[1]
                if (pageId.contains("&")) {
                    pageId = pageId.split("&")[0]
                }
                YoutubeParamsMap.getInstance()
                        .put(YoutubeParamsMap.PAGE_ID, pageId)
            }
        } catch (e: Exception) {
            LogUtil.error("HotFixYtbInfoParserBase token", Log.getStackTraceString(e))
        }
    }


    /**
     * Reads build and API values by marker text and fills gaps with fixed fallbacks. The checksum,
     * build label and device string fall back to constants. STS, PAGE_CL and the client name are
     * converted with BooleanUtils.toInt, with a numeric fallback passed as the second argument.
     */
    private fun parseClientParams(response: String) {
        try {
            var key = JsonPathUtils.substringBetween(response, "\"INNERTUBE_API_KEY\":\"", "\"")
            var checksum = JsonPathUtils.substringBetween(response, "\"VARIANTS_CHECKSUM\":\"", "\"")
            // STS, PAGE_CL and the client name are unquoted numbers in the page, so their end
            // marker is the following comma rather than a quote.
            val sts = JsonPathUtils.substringBetween(response, "\"STS\":", ",")
            var buildLabel = JsonPathUtils.substringBetween(response, "\"PAGE_BUILD_LABEL\":\"", "\"")
            val pageCl = JsonPathUtils.substringBetween(response, "\"PAGE_CL\":", ",")
            var device = JsonPathUtils.substringBetween(response, "\"DEVICE\":\"", "\"")
            val clientName = JsonPathUtils.substringBetween(response, "\"INNERTUBE_CONTEXT_CLIENT_NAME\":", ",")
            if (TextUtils.isEmpty(checksum)) {
                checksum = "7773b9e899aef54e148c4ee24794c146"
            }

            if (TextUtils.isEmpty(buildLabel)) {
                buildLabel = "youtube.desktop.web_20201117_05_RC00"
            }

            if (TextUtils.isEmpty(device)) {
                device = "cbr=Chrome&cbrand=Apple&cbrver=75.9.191379&ceng=WebKit&cengver=518.33&cos=Macintosh&cosver=10_7_4&cyear=2013"
            }
            // The API key is only written when the map has none yet. parseInnertubeContext runs
            // earlier in parseAllParams and writes INNERTUBE_API_KEY from the 'innertubeApiKey'
            // marker, so that value wins and this one only fills the key when it is empty.
            if (TextUtils.isEmpty(YoutubeParamsMap.getInstance()
                            .get(YoutubeParamsMap.INNERTUBE_API_KEY))) {
                YoutubeParamsMap.getInstance()
                        .put(YoutubeParamsMap.INNERTUBE_API_KEY, key)

            }
            YoutubeParamsMap.getInstance()
                    .put(YoutubeParamsMap.CHECKSUM, checksum)
            YoutubeParamsMap.getInstance()
                    .put(YoutubeParamsMap.STS, BooleanUtils.toInt(sts, 18590).toString())
            YoutubeParamsMap.getInstance()
                    .put(YoutubeParamsMap.BUILD_LABEL, buildLabel)
            YoutubeParamsMap.getInstance()
                    .put(YoutubeParamsMap.PAGE_CL, BooleanUtils.toInt(pageCl, 342871618).toString())
            YoutubeParamsMap.getInstance()
                    .put(YoutubeParamsMap.DEVICE, device)
            YoutubeParamsMap.getInstance()
                    .put(YoutubeParamsMap.CLIENT_NAME, BooleanUtils.toInt(clientName, 1).toString())

        } catch (e: Exception) {
            LogUtil.error("HotFixYtbInfoParserBase checksum", Log.getStackTraceString(e))
        }
    }



    private fun parseAllParams(response: String){
        parseSignInInfo(response)
        parseInnertubeContext(response)
        parseAccountResponse(response)
        parseClientParams(response)
        try {
            // The XSRF token is read last and unescaped like the ID token. Its own try/catch keeps
            // a failure here from affecting values already stored.
            val xsrfToken = StringUtils.unescape(JsonPathUtils.substringBetween(response, "\"XSRF_TOKEN\":\"", "\""))
            YoutubeParamsMap.getInstance()
                    .put(YoutubeParamsMap.XSRF_TOKEN, xsrfToken)
        } catch (e: Exception) {
            LogUtil.error("HotFixYtbInfoParserBase xsrf_token", Log.getStackTraceString(e))
        }
    }

    /**
     * Returns a success with a null payload once parsing finishes; the extracted values are
     * delivered only through YoutubeParamsMap.
     */
    override fun parseResponse(requestParam: IRequestParam, response: String): IBaseResponse<Unit> {
        parseAllParams(response)
        return SuccessResponse(null)
    }

    /**
     * This config page has no further pages, so a follow-up parse yields error code -450100 with
     * the message 'no more'.
     */
    override fun parseMoreResponse(requestParam: IRequestParam, response: String)= errorResponse(-450100, "no more", "")


    /**
     * @description parse google client  info
     **/
    private fun parseInnertubeContext(response: String) {
        // Produces INNERTUBE_CONTEXT plus GL, HL, VISITOR_DATA and CLIENT_VERSION. If the page has
        // an INNERTUBE_CONTEXT object, it is stored as found, and empty client fields are filled
        // from their first loose occurrence in the page. Otherwise a context is assembled field by
        // field from loose markers and defaults.
        var innertubeContext: String?
        try {
            innertubeContext = JsonPathUtils.parseJsonObject(response, "\"INNERTUBE_CONTEXT\":")?.toString() ?: ""
            var gl: String
            var hl: String
            var visitorData: String
            var clientVersion: String
            if (!TextUtils.isEmpty(innertubeContext)) {
                // getJSONObject throws if 'client' is missing, which sends control to the catch
                // and leaves all five keys as they were.
                val clientObject = JSONObject(innertubeContext).getJSONObject("client")
                gl = clientObject.optString("gl")
                hl = clientObject.optString("hl")
                visitorData = clientObject.optString("visitorData")
                clientVersion = clientObject.optString("clientVersion")
                if (TextUtils.isEmpty(gl)) {
                    // The fallback searches the whole page text, so it takes the first '"gl":"'
                    // anywhere, which need not be inside the context object.
                    gl = JsonPathUtils.substringBetween(response, "\"gl\":\"", "\"")
                }

                if (TextUtils.isEmpty(hl)) {
                    hl = JsonPathUtils.substringBetween(response, "\"hl\":\"", "\"")
                }

                if (TextUtils.isEmpty(visitorData)) {
                    visitorData = JsonPathUtils.substringBetween(response, "\"visitorData\":\"", "\"")
                }

                if (TextUtils.isEmpty(clientVersion)) {
                    clientVersion = JsonPathUtils.substringBetween(response, "\"clientVersion\":\"", "\"")
                }

                YoutubeParamsMap.getInstance()
                        .put(YoutubeParamsMap.GL, gl)
                YoutubeParamsMap.getInstance()
                        .put(YoutubeParamsMap.HL, hl)
                YoutubeParamsMap.getInstance()
                        .put(YoutubeParamsMap.VISITOR_DATA, visitorData)
                YoutubeParamsMap.getInstance()
                        .put(YoutubeParamsMap.CLIENT_VERSION, clientVersion)
                // The stored context is the original object text, so filled-in client fields go to
                // their own keys but not into this JSON.
                YoutubeParamsMap.getInstance()
                        .put(YoutubeParamsMap.INNERTUBE_CONTEXT, innertubeContext)
            } else {
                // With no context object, each field is cut from the first matching marker in the
                // page, and empty ones get the fixed desktop-browser defaults below.
                gl = JsonPathUtils.substringBetween(response, "\"gl\":\"", "\"")
                hl = JsonPathUtils.substringBetween(response, "\"hl\":\"", "\"")
                visitorData = JsonPathUtils.substringBetween(response, "\"visitorData\":\"", "\"")
                clientVersion = JsonPathUtils.substringBetween(response, "\"clientVersion\":\"", "\"")
                var remoteHost = JsonPathUtils.substringBetween(response, "\"remoteHost\":\"", "\"")
                var deviceMake = JsonPathUtils.substringBetween(response, "\"deviceMake\":\"", "\"")
                var deviceModel = JsonPathUtils.substringBetween(response, "\"deviceModel\":\"", "\"")
                // clientName here is a quoted string such as 'WEB', unlike the numeric
                // INNERTUBE_CONTEXT_CLIENT_NAME read in parseClientParams.
                var clientName = JsonPathUtils.substringBetween(response, "\"clientName\":\"", "\"")
                var osName = JsonPathUtils.substringBetween(response, "\"osName\":\"", "\"")
                var osVersion = JsonPathUtils.substringBetween(response, "\"osVersion\":\"", "\"")
                var originalUrl = JsonPathUtils.substringBetween(response, "\"originalUrl\":\"", "\"")
                // screenPixelDensity and screenDensityFloat are unquoted numbers ended by a comma,
                // yet addProperty stores them back as JSON strings.
                var screenPixelDensity = JsonPathUtils.substringBetween(response, "\"screenPixelDensity\":", ",")
                var platform = JsonPathUtils.substringBetween(response, "\"platform\":\"", "\"")
                var clientFormFactor = JsonPathUtils.substringBetween(response, "\"clientFormFactor\":\"", "\"")
                var screenDensityFloat = JsonPathUtils.substringBetween(response, "\"screenDensityFloat\":", ",")
                var browserName = JsonPathUtils.substringBetween(response, "\"browserName\":\"", "\"")
                var browserVersion = JsonPathUtils.substringBetween(response, "\"browserVersion\":\"", "\"")
                if (TextUtils.isEmpty(remoteHost)) {
                    remoteHost = "203.0.113.10"
                }

                if (TextUtils.isEmpty(deviceMake)) {
                    deviceMake = "Apple"
                }
                if (TextUtils.isEmpty(visitorData)) {
                    visitorData = "CgtIYWU1R0g5VG5ncyiSreb-BQ%3D%3D"
                }
                if (TextUtils.isEmpty(clientName)) {
                    clientName = "WEB"
                }
                if (TextUtils.isEmpty(clientVersion)) {
                    clientVersion = "2.20201214.06.00"
                }
                if (TextUtils.isEmpty(osName)) {
                    osName = "Macintosh"
                }

                if (TextUtils.isEmpty(osVersion)) {
                    osVersion = "10_13_6"
                }

                if (TextUtils.isEmpty(originalUrl)) {
                    originalUrl = "https://www.youtube.com/"
                }

                if (TextUtils.isEmpty(screenPixelDensity)) {
                    screenPixelDensity = "2"
                }

                if (TextUtils.isEmpty(platform)) {
                    platform = "DESKTOP"
                }

                if (TextUtils.isEmpty(clientFormFactor)) {
                    clientFormFactor = "UNKNOWN_FORM_FACTOR"
                }

                if (TextUtils.isEmpty(screenDensityFloat)) {
                    screenDensityFloat = "2.0"
                }

                if (TextUtils.isEmpty(browserName)) {
                    browserName = "Chrome"
                }

                if (TextUtils.isEmpty(browserVersion)) {
                    browserVersion = "87.0.4280.88"
                }

                val clientObject = JsonObject()
                clientObject.addProperty("remoteHost", remoteHost)
                clientObject.addProperty("deviceMake", deviceMake)
                // deviceModel, unlike the fields around it, gets no default and is added exactly
                // as extracted.
                clientObject.addProperty("deviceModel", deviceModel)
                clientObject.addProperty("visitorData", visitorData)
                clientObject.addProperty("clientName", clientName)
                clientObject.addProperty("clientVersion", clientVersion)
                clientObject.addProperty("osName", osName)
                clientObject.addProperty("osVersion", osVersion)
                clientObject.addProperty("originalUrl", originalUrl)
                clientObject.addProperty("screenPixelDensity", screenPixelDensity)
                clientObject.addProperty("platform", platform)
                clientObject.addProperty("clientFormFactor", clientFormFactor)
                clientObject.addProperty("screenDensityFloat", screenDensityFloat)
                clientObject.addProperty("browserName", browserName)
                clientObject.addProperty("browserVersion", browserVersion)
                // The end marker '},' takes everything up to the close of the enclosing object.
                // BooleanUtils.toBoolean is then given false as the fallback for lockedSafetyMode
                // and true for useSsl.
                val lockedSafetyMode = JsonPathUtils.substringBetween(response, "\"lockedSafetyMode\":", "},")
                val user = JsonObject()
                user.addProperty("lockedSafetyMode", BooleanUtils.toBoolean(lockedSafetyMode, false))
                val useSsl = JsonPathUtils.substringBetween(response, "\"useSsl\":", "},")
                val request = JsonObject()
                request.addProperty("useSsl", BooleanUtils.toBoolean(useSsl, true))
                // The experiment flags and consistency token jars are always sent as empty arrays.
                request.add("internalExperimentFlags", JsonArray())
                request.add("consistencyTokenJars", JsonArray())
                var clickTrackingParams = JsonPathUtils.substringBetween(response, "\"clickTrackingParams\":\"", "\"")
                if (TextUtils.isEmpty(clickTrackingParams)) {
                    clickTrackingParams = "IhMI06rMjt7R7QIVC75YCh1PVwWD"
                }

                val clickTracking = JsonObject()
                clickTracking.addProperty("clickTrackingParams", clickTrackingParams)
                // The assembled context has four members, client, user, request and clickTracking.
                // Its text replaces innertubeContext before it is stored.
                val context = JsonObject()
                context.add("client", clientObject)
                context.add("user", user)
                context.add("request", request)
                context.add("clickTracking", clickTracking)
                innertubeContext = context.toString()
                YoutubeParamsMap.getInstance()
                        .put(YoutubeParamsMap.GL, gl)
                YoutubeParamsMap.getInstance()
                        .put(YoutubeParamsMap.HL, hl)
                YoutubeParamsMap.getInstance()
                        .put(YoutubeParamsMap.VISITOR_DATA, visitorData)
                YoutubeParamsMap.getInstance()
                        .put(YoutubeParamsMap.CLIENT_VERSION, clientVersion)
                YoutubeParamsMap.getInstance()
                        .put(YoutubeParamsMap.INNERTUBE_CONTEXT, innertubeContext)
            }
        } catch (e: Exception) {
            LogUtil.error("HotFixYtbInfoParserBase innertubeContext", Log.getStackTraceString(e))
        }

        // This runs even when the context step failed, and it overwrites INNERTUBE_API_KEY
        // unconditionally. parseClientParams later keeps this value unless it is empty.
        try {
            val innertubeApiKey = JsonPathUtils.substringBetween(response, "\"innertubeApiKey\":\"", "\"")
            YoutubeParamsMap.getInstance()
                    .put(YoutubeParamsMap.INNERTUBE_API_KEY, innertubeApiKey)
        } catch (e: Exception) {
            LogUtil.error("HotFixYtbInfoParserBase config", Log.getStackTraceString(e))
        }

    }

    /**
     * Reads the ytInitialData object, trying the window[...] assignment form first and the 'var'
     * form second. The whole object is kept in YT_INITIAL_DATA only when the rich grid contents
     * path is non-empty. ACCOUNT_MENU_CLICK_TRACKING comes from the first topbar menu button that
     * has an avatar and whose signal is GET_ACCOUNT_MENU.
     */
    private fun parseAccountResponse(response: String?) {
        try {
            var jsonObject: JsonObject? = JsonPathUtils.parseJsonObject(response, "window[\"ytInitialData\"] = ")
            if (jsonObject == null) {
                jsonObject = JsonPathUtils.parseJsonObject(response, "var ytInitialData = ")
            }

            // When neither form yields an object, only the click tracking key is cleared, and
            // YT_INITIAL_DATA keeps whatever it held before.
            if (jsonObject == null) {
                YoutubeParamsMap.getInstance()
                        .put(YoutubeParamsMap.ACCOUNT_MENU_CLICK_TRACKING, "")
            } else {
                val root = JSONObject(jsonObject.toString())
                val gridContents = JsonPathUtils.getValueByPath("contents.twoColumnBrowseResultsRenderer.tabs.tabRenderer.content.richGridRenderer.contents", root)
                if (!TextUtils.isEmpty(gridContents)) {
                    YoutubeParamsMap.getInstance()
                            .put(YoutubeParamsMap.YT_INITIAL_DATA, jsonObject.toString())
                }

                val buttons = JsonPathUtils.getValueByPath("topbar.desktopTopbarRenderer.topbarButtons", root)
                // If the topbar path does not yield array text, JSONArray throws here. The catch
                // then clears both keys, including a YT_INITIAL_DATA just stored above.
                val buttonArray = JSONArray(buttons)
                val count = buttonArray.length()

                for (i in 0 until count) {
                    val button = buttonArray.getJSONObject(i)
                    if (button.has("topbarMenuButtonRenderer") && !TextUtils.isEmpty(JsonPathUtils.getValueByPath("topbarMenuButtonRenderer.avatar", button))) {
                        val signal = JsonPathUtils.getValueByPath("topbarMenuButtonRenderer.menuRequest.signalServiceEndpoint.signal", button)
                        // If no button matches, the click tracking key is left as it was rather
                        // than cleared.
                        if (!TextUtils.isEmpty(signal) && "GET_ACCOUNT_MENU" == signal) {
                            val actionsClickTrackingParam = JsonPathUtils.getValueByPath("topbarMenuButtonRenderer.menuRequest.signalServiceEndpoint.actions.clickTrackingParams", button)
                            YoutubeParamsMap.getInstance()
                                    .put(YoutubeParamsMap.ACCOUNT_MENU_CLICK_TRACKING, actionsClickTrackingParam)
                            // Stops at the first match, so a later matching button cannot replace
                            // the value.
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.error("HotFixYtbInfoParserBase accountResponse", Log.getStackTraceString(e))

            YoutubeParamsMap.getInstance()
                    .put(YoutubeParamsMap.ACCOUNT_MENU_CLICK_TRACKING, "")
            YoutubeParamsMap.getInstance()
                    .put(YoutubeParamsMap.YT_INITIAL_DATA, "")
        }
    }

    /**
     * Wraps the code, message and raw response text into an ErrorResponse with no payload;
     * parseMoreResponse routes through here.
     */
    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<Unit> {
        return ErrorResponse(code, msg, null, response)
    }
}
