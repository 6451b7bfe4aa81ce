// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param.account

import com.ixvonex.extractor.base.ytb.model.param.IRequestParam

/** Creates the account's channel. */
interface IRequestCreateChannelParam : IRequestParam {
    val creationToken: String
    val creationSource: String
    val creationClickTrackingParams: String
    val createToken: String
    val createClickTrackingParams: String
}
