/*
 * Holds the trending page as two lists that start empty, so a reader can iterate them even when
 * neither is filled.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean

import com.ixvonex.extractor.base.ytb.model.IBaseItem
import com.ixvonex.extractor.base.ytb.model.ITrending
import com.ixvonex.extractor.base.ytb.model.ITrendingTab

/** The trending page: its other tabs and the videos of the shown tab. */
class Trending : ITrending {
    override var tabList: List<ITrendingTab> = emptyList()
    override var itemList: List<IBaseItem> = emptyList()
}
