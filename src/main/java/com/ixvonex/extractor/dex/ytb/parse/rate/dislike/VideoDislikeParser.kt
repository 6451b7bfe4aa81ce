/*
 * Builds the rating request for a video's dislike button and leaves answer reading to RateParser.
 * Both branches send the same toggledDislikeClickTrackingParams.
 */
package com.ixvonex.extractor.dex.ytb.parse.rate.dislike

import com.ixvonex.extractor.base.ytb.model.param.IRequestDislikeParam
import com.ixvonex.extractor.dex.ytb.parse.rate.RateAction
import com.ixvonex.extractor.dex.ytb.parse.rate.RateParser
import com.ixvonex.extractor.dex.ytb.parse.rate.RateRequestBuilder

/**
 * Dislikes a video, or removes the dislike when the detail says it is disliked already, with the
 * dislike button's endpoints that VideoDetailParser stored.
 */
class VideoDislikeParser : RateParser<IRequestDislikeParam>(-490100) {
    override val requestBuilder = RateRequestBuilder<IRequestDislikeParam> {
        val detail = it.videoDetail
        // disliked true sends removeDislikeParams to removeDislikeUrl, falling back to the
        // REMOVE_LIKE path when blank. Otherwise the dislike URL and params go out, with the
        // DISLIKE fallback.
        if (detail.disliked) RateAction(detail.removeDislikeUrl, detail.removeDislikeParams, detail.toggledDislikeClickTrackingParams, RateAction.REMOVE_LIKE)
        else RateAction(detail.dislikeUrl, detail.dislikeParams, detail.toggledDislikeClickTrackingParams, RateAction.DISLIKE)
    }
}
