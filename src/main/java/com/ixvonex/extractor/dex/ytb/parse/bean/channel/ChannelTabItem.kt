/*
 * Holds one menu choice in the common item fields, plus the extra navigation and reload fields
 * that only menu choices need.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.channel

import com.ixvonex.extractor.base.ytb.model.IBaseItem

/**
 * One choice of a channel tab's filter or sort menu. A filter choice opens another browse page
 * ([url], [browseId], [params]); a sort choice reloads the list with [continuation]. Built by
 * ItemParser.parseTabItems.
 */
class ChannelTabItem : IBaseItem {
    override var id: String = ""
    override var url: String = ""
    override var image: String = ""
    override var title: String = ""
    override var desc: String = ""
    override var contentType: String = ""

    /**
     * True for the choice the page shows as current, so a menu can highlight it.
     */
    var selected: Boolean = false
    var browseId: String = ""
    var params: String = ""
    var continuation: String = ""
    var clickTrackingParams: String = ""
}
