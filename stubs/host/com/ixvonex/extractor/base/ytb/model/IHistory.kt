// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** The watch history: its videos and the clear / pause options. */
interface IHistory {
    var clearOption: IHistoryOption?
    var outlinedOption: IHistoryOption?
    var itemList: List<IHistoryVideoItem>
}
