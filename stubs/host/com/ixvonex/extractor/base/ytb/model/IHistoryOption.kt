// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** A history action (clear, pause/resume, remove one entry). */
interface IHistoryOption {
    var type: String
    var trackingParams: String
    var feedbackToken: String
}
