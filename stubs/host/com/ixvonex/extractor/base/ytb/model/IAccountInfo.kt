// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** The signed-in account and its channel-creation tokens. */
interface IAccountInfo {
    var name: String
    var email: String
    var photo: String
    var pageId: String
    var hasChannel: Boolean
    var creationToken: String
    var creationSource: String
    var creationClickTrackingParams: String
    var createToken: String
    var createClickTrackingParams: String
}
