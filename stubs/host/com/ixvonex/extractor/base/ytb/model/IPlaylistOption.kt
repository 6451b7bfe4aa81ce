// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** The "save to playlist" dialog: the user's playlists and the create request. */
interface IPlaylistOption {
    var createTrackingParams: String
    var optionItemList: List<IPlaylistOptionItem>
}
