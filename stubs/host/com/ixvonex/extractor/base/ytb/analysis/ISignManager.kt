// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.
package com.ixvonex.extractor.base.ytb.analysis

/** Gives the host the site's signature-deciphering function. */
interface ISignManager {
    /** The script text of the sign function, or null when none could be found. */
    fun getSignFun(): String?
}
