// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param

import com.ixvonex.extractor.base.ytb.model.IPlaylistInfo

/** Likes a playlist. */
interface IRequestPlaylistLikeParam : IRequestParam {
    val playlistInfo: IPlaylistInfo
}
