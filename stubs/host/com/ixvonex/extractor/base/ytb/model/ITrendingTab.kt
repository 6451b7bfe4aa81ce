// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** A tab of the trending page. */
interface ITrendingTab {
    var image: String
    var title: String
    var endPoint: String
    var url: String
}
