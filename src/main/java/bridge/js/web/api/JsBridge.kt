/*
 * Exposes a native object to page scripts under a name; web views implement it.
 */
package bridge.js.web.api

/**
 * Something that can expose a native object to the scripts of its pages under a name
 * (a web view, through `addJavascriptInterface`).
 */
interface JsBridge {
    fun bindJsInterface(interfaceName: String, obj: Any)
}
