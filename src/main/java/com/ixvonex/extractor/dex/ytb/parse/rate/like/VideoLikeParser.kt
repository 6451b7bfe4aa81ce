/*
 * Builds the rating request for a video's like button and leaves answer reading to RateParser.
 * Both branches send the same toggledLikeClickTrackingParams.
 */
package com.ixvonex.extractor.dex.ytb.parse.rate.like

import com.ixvonex.extractor.base.ytb.model.param.IRequestLikeParam
import com.ixvonex.extractor.dex.ytb.parse.rate.RateAction
import com.ixvonex.extractor.dex.ytb.parse.rate.RateParser
import com.ixvonex.extractor.dex.ytb.parse.rate.RateRequestBuilder

/**
 * Likes a video, or removes the like when the detail says it is liked already, with the like
 * button's endpoints that VideoDetailParser stored.
 */
class VideoLikeParser : RateParser<IRequestLikeParam>(-480100) {
    override val requestBuilder = RateRequestBuilder<IRequestLikeParam> {
        val detail = it.videoDetail
        // liked true sends removeLikeParams to removeLikeUrl, falling back to the REMOVE_LIKE path
        // when blank. Otherwise the like URL and params go out, with the LIKE fallback.
        if (detail.liked) RateAction(detail.removeLikeUrl, detail.removeLikeParams, detail.toggledLikeClickTrackingParams, RateAction.REMOVE_LIKE)
        else RateAction(detail.likeUrl, detail.likeParams, detail.toggledLikeClickTrackingParams, RateAction.LIKE)
    }
}
