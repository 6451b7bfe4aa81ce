// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/**
 * A channel the user can subscribe to, with the endpoints that subscribe and unsubscribe: the api
 * url, the endpoint's fields (request fragment) and the click tracking params of each.
 */
interface IChannelItem {
    var subscribed: Boolean
    var subscribeUrl: String
    var subscribeParam: String
    var subscribeClickParams: String
    var unsubscribeUrl: String
    var unsubscribeParam: String
    var unsubscribeClickParams: String
}
