// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** The library page: history, watch later, playlists and liked videos. */
interface ILibrary {
    var watchLaterTotalCount: String
    var likeTotalCount: String
    var historyList: List<IHistoryVideoItem>
    var watchLaterList: List<IVideoItem>
    var playlistList: List<IPlaylistItem>
    var likeList: List<IVideoItem>
}
