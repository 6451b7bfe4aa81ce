// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param

/** Fetches the subscriptions feed or the subscribed channels. */
interface IRequestSubscriptionParam : IRequestParam
