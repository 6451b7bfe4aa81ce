// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param

import com.ixvonex.extractor.base.ytb.model.ITrendingTab

/** Fetches the trending page, or one of its tabs. */
interface IRequestTrendingParam : IRequestParam {
    /** The tab to fetch; null for the trending page itself. */
    val trendingTab: ITrendingTab?
}
