// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param

import com.ixvonex.extractor.base.ytb.model.IHistoryOption

/** Applies a history option (clear, pause/resume, remove). */
interface IRequestHandleHistoryParam : IRequestParam {
    val option: IHistoryOption
}
