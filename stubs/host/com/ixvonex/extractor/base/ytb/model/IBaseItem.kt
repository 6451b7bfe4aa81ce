// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** Common fields of every listed item (video, playlist, channel, comment). */
interface IBaseItem {
    var id: String
    var url: String
    var image: String
    var title: String
    var desc: String

    /** What the item is, e.g. "video", "playlist", "channel", "comment". */
    var contentType: String
}
