// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param

import com.ixvonex.extractor.base.ytb.model.IVideoMenuOption

/** Sends a video menu's "not interested" feedback. */
interface IRequestNotInterestedParam : IRequestParam {
    val option: IVideoMenuOption
}
