// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** One playlist of the "save to playlist" dialog. */
interface IPlaylistOptionItem {
    var id: String
    var title: String
    var isPrivacy: Boolean

    /** Whether the video is already in this playlist. */
    var isContains: Boolean
    var addServiceEndpoint: IServiceEndpoint
    var removeServiceEndpoint: IServiceEndpoint

    /** The request that adds the video to / removes it from the playlist. */
    interface IServiceEndpoint {
        var trackingParams: String
        var endpoint: String
    }
}
