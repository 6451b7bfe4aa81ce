/*
 * Forwards every IVideoItem member to the wrapped VideoItem by delegation, so reads and writes
 * through this object act on that instance; only historyOption is new and stays null until set.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean

import com.ixvonex.extractor.base.ytb.model.IHistoryOption
import com.ixvonex.extractor.base.ytb.model.IHistoryVideoItem
import com.ixvonex.extractor.base.ytb.model.IVideoItem

/** A watched video with the option that removes it from the history. */
class HistoryVideoItem(val videoItem: VideoItem) : IHistoryVideoItem, IVideoItem by videoItem {
    override var historyOption: IHistoryOption? = null
}
