// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param

/** Fetches a video's comments. */
interface IRequestCommentListParam : IRequestParam {
    /** The video's URL; the plug-in rewrites it to the comment tab's form. */
    var url: String
}
