// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.
package com.ixvonex.extractor.base.ytb.hostimpl

/** Values and services the host provides on request. */
interface IHotFixGetter {
    /** AES-decodes [source] with the given key and IV; null when it cannot. */
    fun aesDecode(source: String, secKey: String, ivKey: String): String?

    /** The host's main server address, or null. */
    fun getMainHost(): String?

    /** A script the host hands out under [key], or null when it has none. */
    fun getJsContent(key: String): String?
}
