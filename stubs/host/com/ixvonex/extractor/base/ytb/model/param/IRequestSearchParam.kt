// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param

/** Searches, or fetches search suggestions. */
interface IRequestSearchParam : IRequestParam {
    val keyword: String
    val filter: String
}
