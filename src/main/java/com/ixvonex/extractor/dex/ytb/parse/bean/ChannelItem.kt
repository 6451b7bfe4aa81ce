/*
 * Holds one channel entry as mutable fields that a parser fills after construction. Every string
 * starts empty and subscribed starts false, so a value the parser never sets reads as an empty
 * string rather than null. Subscribe and unsubscribe each keep the same three values: a URL, the
 * endpoint text and click tracking params.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean

import com.ixvonex.extractor.base.ytb.model.IBaseItem
import com.ixvonex.extractor.base.ytb.model.IChannelItem

/**
 * One channel entry of a list (the subscribed channels page), with the endpoints that subscribe and
 * unsubscribe. Built by ItemParser.parseChannelItem. The *Param fields hold the endpoint object's
 * inner text (see ItemParser.formatEndpoint).
 */
class ChannelItem : IChannelItem, IBaseItem {
    override var id: String = ""
    override var url: String = ""
    override var image: String = ""
    override var title: String = ""
    override var desc: String = ""
    override var contentType: String = ""

    /**
     * Left false unless the parser sets it, so an entry without subscription state reads as not
     * subscribed.
     */
    override var subscribed: Boolean = false

    override var subscribeUrl: String = ""
    override var subscribeParam: String = ""
    override var subscribeClickParams: String = ""
    override var unsubscribeUrl: String = ""
    override var unsubscribeParam: String = ""
    override var unsubscribeClickParams: String = ""
}
