// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param

/** What every job request carries. */
interface IRequestParam {
    /** True for the next page of a list that was fetched before. */
    var isRequestMore: Boolean
    var isMobilePage: Boolean
    var isRestrictedMode: Boolean
    var language: String
    var country: String

    /** Names the list / tab the request belongs to; the plug-in keys its paging state on it. */
    var tabTag: String
    var cookie: String
    var extra: Any?
}
