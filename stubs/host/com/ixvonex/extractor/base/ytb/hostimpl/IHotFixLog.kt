// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.
package com.ixvonex.extractor.base.ytb.hostimpl

/** The host's event log. */
interface IHotFixLog {
    /** Records the event [tag] with its key/value [params]. */
    fun log(tag: String, vararg params: Pair<String, String>)

    /** Records the event [tag] at [level] with its key/value [params]. */
    fun log(tag: String, level: Int, params: Map<String, String>)
}
