/*
 * Every rating parser pairs this builder with RateParser. Its lambda picks the RateAction that
 * fits the param, and the builder turns that action into one POST. The constants are fallback
 * paths used when a stored URL is blank.
 */
package com.ixvonex.extractor.dex.ytb.parse.rate

import com.ixvonex.extractor.base.ytb.model.param.IRequestParam
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder

/**
 * One like/dislike/remove action as an earlier answer stored it on the item: the button's apiUrl,
 * its likeEndpoint fragment (`target` + `params`, status already dropped) and its click tracking
 * params. [defaultUrl] is the site's path for the action, used when no apiUrl was stored.
 */
class RateAction(val url: String, val endpoint: String, val trackingParams: String, val defaultUrl: String) {
    companion object {
        /**
         * Paths only, not full URLs; VideoDislikeParser also uses REMOVE_LIKE as the fallback when
         * it undoes a dislike.
         */
        const val LIKE = "/youtubei/v1/like/like"
        const val REMOVE_LIKE = "/youtubei/v1/like/removelike"
        const val DISLIKE = "/youtubei/v1/like/dislike"
    }
}

/**
 * The request of every rating job (video like/dislike, playlist like): POST to the action's apiUrl
 * with the stored endpoint fragment merged into the body and its tracking params in the context.
 */
class RateRequestBuilder<T : IRequestParam>(action: (T) -> RateAction) : ApiRequestBuilder<T>({ p ->
    val rateAction = action(p)
    /**
     * ifBlank rather than ifEmpty, so a URL of only spaces also falls back. Example: url "" with
     * DISLIKE sends to /youtubei/v1/like/dislike.
     */
    url = rateAction.url.ifBlank { rateAction.defaultUrl }
    clickTracking(rateAction.trackingParams)
    endpoint(rateAction.endpoint)
})
