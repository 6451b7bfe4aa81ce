package com.ixvonex.extractor.dex.ytb.parse.bean

import com.ixvonex.extractor.base.ytb.model.IHistoryOption

/** A feed-level history action button (clear, pause/resume); [type] is the button's icon type. */
class HistoryOption(
    override var type: String,
    override var trackingParams: String,
    override var feedbackToken: String
) : IHistoryOption
