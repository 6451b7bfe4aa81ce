// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** The trending page: its tabs and the first tab's items. */
interface ITrending {
    var tabList: List<ITrendingTab>
    var itemList: List<IBaseItem>
}
