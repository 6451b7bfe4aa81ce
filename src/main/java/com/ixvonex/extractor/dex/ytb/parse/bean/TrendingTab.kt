/*
 * Holds one trending tab's display fields and navigation data as strings that default to empty.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean

import com.ixvonex.extractor.base.ytb.model.ITrendingTab

/** One tab of the trending page; [endPoint] is its browseEndpoint JSON text. */
class TrendingTab : ITrendingTab {
    override var image: String = ""
    override var title: String = ""
    override var endPoint: String = ""
    override var url: String = ""
}
