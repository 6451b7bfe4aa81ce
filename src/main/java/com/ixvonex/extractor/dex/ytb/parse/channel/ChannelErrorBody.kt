/*
 * Gives channel error responses a body in which every field holds an empty value: strings are
 * empty, the video list is empty and the flags are false, so a caller reading an error result
 * meets no nulls. Because every property has a default, a new instance needs no arguments and can
 * be created for each error.
 */
package com.ixvonex.extractor.dex.ytb.parse.channel

import com.ixvonex.extractor.base.ytb.model.IChannelInfo
import com.ixvonex.extractor.base.ytb.model.IVideoItem

/** The empty channel info that channel error responses carry instead of null. */
class ChannelErrorBody : IChannelInfo {
    override var id: String = ""
    override var url: String = ""
    override var image: String = ""
    override var title: String = ""
    override var desc: String = ""
    override var contentType: String = ""
    override var banner: String = ""
    override var hasMoreVideo: Boolean = false
    override var videoList: List<IVideoItem> = emptyList()
    override var subscriberCount: String = ""
    override var videoCount: String = ""
    override var isSubscribed: Boolean = false
    override var subscribeUrl: String = ""
    override var subscribeParam: String = ""
    override var subscribeClickParams: String = ""
    override var unsubscribeUrl: String = ""
    override var unsubscribeParam: String = ""
    override var unsubscribeClickParams: String = ""
    override var feedUrl: String = ""
}
