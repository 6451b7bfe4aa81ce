// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param

/** Fetches a video's watch page. */
interface IRequestDetailParam : IRequestParam {
    var url: String

    /** True to analyse the video through the web view instead of parsing the watch page. */
    var coverAnalyse: Boolean
}
