/*
 * Holds the guide as one flat list of items that defaults to empty.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.guide

import com.ixvonex.extractor.base.ytb.model.IBaseItem
import com.ixvonex.extractor.base.ytb.model.IGuideInfo

/** The side guide: its entries (sections' links and subscribed channels), in order. */
class GuideInfo : IGuideInfo {
    var itemList: List<IBaseItem> = emptyList()
}
