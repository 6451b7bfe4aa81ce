// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** An entry of a video's menu (e.g. "not interested") and the request it sends. */
interface IVideoMenuOption {
    val type: String
    val url: String
    val trackingParams: String
    val endPoint: String
}
