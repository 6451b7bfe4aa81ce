// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param

import com.ixvonex.extractor.base.ytb.model.IVideoDetail

/** Likes a video (or removes the like). */
interface IRequestLikeParam : IRequestParam {
    val videoDetail: IVideoDetail
}
