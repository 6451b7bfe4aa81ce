/*
 * Builds the parameter object for a channel-creation request. It combines the creation and create
 * tokens and tracking params read from ChannelInfo.channelInfo() with the per-request settings
 * copied from the given IRequestParam. All values are read once, when the object is constructed.
 */
package com.ixvonex.extractor.dex.ytb.parse.channel.request

import com.ixvonex.extractor.base.ytb.model.param.IRequestParam
import com.ixvonex.extractor.base.ytb.model.param.account.IRequestCreateChannelParam
import com.ixvonex.extractor.dex.ytb.parse.bean.account.channel.ChannelInfo

class CreateChannelRequestParam(request: IRequestParam) : IRequestCreateChannelParam {
    /**
     * Each of these five properties calls ChannelInfo.channelInfo() again, so all five tokens come
     * from whatever that call returns at construction.
     */
    override val creationToken: String = ChannelInfo.channelInfo().creationToken
    override val creationSource: String = ChannelInfo.channelInfo().creationSource
    override val creationClickTrackingParams: String = ChannelInfo.channelInfo().creationClickTrackingParams
    override val createToken: String = ChannelInfo.channelInfo().createToken
    override val createClickTrackingParams: String = ChannelInfo.channelInfo().createClickTrackingParams

    /**
     * These are vars, so a caller can change them after copying without writing back to the source
     * request.
     */
    override var isRequestMore: Boolean = request.isRequestMore
    override var isMobilePage: Boolean = request.isMobilePage
    override var isRestrictedMode: Boolean = request.isRestrictedMode
    override var language: String = request.language
    override var country: String = request.country
    override var tabTag: String = request.tabTag
    override var cookie: String = request.cookie
    override var extra: Any? = request.extra
}
