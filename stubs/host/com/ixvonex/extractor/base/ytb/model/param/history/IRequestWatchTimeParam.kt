// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param.history

import com.ixvonex.extractor.base.ytb.model.IVideoDetail
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam

/** Reports watch time of a video. */
interface IRequestWatchTimeParam : IRequestParam {
    val videoDetail: IVideoDetail
}
