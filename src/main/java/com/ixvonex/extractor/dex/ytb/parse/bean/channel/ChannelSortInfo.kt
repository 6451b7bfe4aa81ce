/*
 * Defaults to no title and no choices, so a tab without a sort menu still holds a non-null value.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.channel

/** The sort menu of a channel tab: its title and choices (from ItemParser.parseTabItems). */
class ChannelSortInfo {
    var title: String = ""
    var item: List<ChannelTabItem> = emptyList()
}
