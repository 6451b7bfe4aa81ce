// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param

import com.ixvonex.extractor.base.ytb.model.IPlaylistOption

/** Creates a playlist holding one video. */
interface IRequestCreatePlaylistParam : IRequestParam {
    val title: String
    val privacyStatus: String
    val videoId: String
    val playlistOption: IPlaylistOption
}
