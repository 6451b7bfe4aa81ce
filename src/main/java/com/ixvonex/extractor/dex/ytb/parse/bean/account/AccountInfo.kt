/*
 * Holds the signed-in account's profile fields together with the same channel fields ChannelInfo
 * stores. One object therefore answers both who is signed in and whether a channel exists or must
 * be created.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.account

import com.ixvonex.extractor.base.ytb.model.IAccountInfo

/** The signed-in account (name, e-mail, avatar) plus its channel state and creation tokens. */
class AccountInfo : IAccountInfo {
    override var name: String = ""
    override var email: String = ""
    override var photo: String = ""
    override var pageId: String = ""
    override var hasChannel: Boolean = false
    override var creationToken: String = ""
    override var creationSource: String = ""
    override var creationClickTrackingParams: String = ""
    override var createToken: String = ""
    override var createClickTrackingParams: String = ""
}
