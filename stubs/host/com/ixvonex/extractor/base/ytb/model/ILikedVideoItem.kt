// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** A video of the liked list, with the request that removes the like. */
interface ILikedVideoItem : IVideoItem {
    var removeLikeUrl: String
    var removeLikeTrackingParams: String
    var removeLikeEndPoint: String
}
