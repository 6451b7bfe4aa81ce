package app.crypto

/**
 * The calls a page script makes on the analyzer object it is handed (`vbrowser.*`). Subclasses
 * carry the `@JavascriptInterface` annotation on their overrides, since the web view only exposes
 * annotated methods of the bound object's class.
 *
 * The HTTP side of the bridge (evaluateScript, request, ...) lives in [JsHttpBridge].
 */
abstract class JsBridgeBase {

    /** A log line from the script. */
    abstract fun log(log: String)

    /** The finished video info, as the text the script produced. */
    abstract fun setVideoInfo(info: String)

    /** The finished video info, from a script that reports which analyse path it used. */
    abstract fun setVideoInfoEx(isNewVideoAnalyze: Boolean, info: String)

    /** Whether the page's video may be downloaded. */
    abstract fun setCanDownload(canDownload: Boolean)

    /** A parse message for one format (itag) of the video. */
    abstract fun setParseMsg(itag: Int, index: Int, msg: String)

    /** The script gave up: an error code and its message. */
    abstract fun setVideoError(error: String, msg: String)

    /** The script is running inside the page and is ready for the rest of the injection. */
    abstract fun jsInside()
}
