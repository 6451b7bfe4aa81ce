// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** A comment action (like / dislike) and the request that performs it. */
interface ICommentAction {
    var apiUrl: String
    var clickTrackingParams: String
    var action: String
}
