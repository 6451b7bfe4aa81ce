// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** A video of the watch history, with the option that removes it from the history. */
interface IHistoryVideoItem : IVideoItem {
    var historyOption: IHistoryOption?
}
