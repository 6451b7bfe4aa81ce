/*
 * Fetches one video's details by loading a built URL in a browser on the main thread while the
 * calling thread waits up to 15 seconds for an answer. The browser gets this fetcher as its
 * callback, and the inherited url, result, latch, error and errorDetail fields are the state the
 * two sides share. A non-empty result that parses becomes a VideoDetail; anything else becomes an
 * error response.
 */
package com.ixvonex.extractor.dex.analyzer.detail

import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixGetter
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixHttpRequest
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixLog
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.IVideoDetail
import com.ixvonex.extractor.base.ytb.model.param.IRequestDetailParam
import com.ixvonex.extractor.dex.common.analyse.model.AnalyseInfo
import com.ixvonex.extractor.dex.common.response.ApiResponse
import com.ixvonex.extractor.dex.core.util.AppContext
import com.ixvonex.extractor.dex.common.util.ContinuationKeyUtils
import com.ixvonex.extractor.dex.ytb.parse.bean.VideoDetail

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VideoDetailFetcher : VideoInfoFetcher<IRequestDetailParam, IVideoDetail> {

    constructor(log: IHotFixLog, getter: IHotFixGetter, request: IHotFixHttpRequest): super(
            log, getter, request
    )

    /**
     * Call this off the main thread: on the main thread, the launched block cannot start until the
     * wait ends, so no result could arrive before the timeout.
     */
    override fun fetch(param: IRequestDetailParam): IBaseResponse<IVideoDetail> {
        url = ContinuationKeyUtils.buildUrl(param.url, param.tabTag)
        clearResult()
        // A fresh latch per call, made before the load starts. The wait ends on one count-down or
        // after the timeout.
        latch = CountDownLatch(1)

        GlobalScope.launch(Dispatchers.Main) {
            videoBrowser = VideoBrowser(AppContext.getContext(), getter, this@VideoDetailFetcher)
            videoBrowser.load(url)
        }

        // A pending interrupt flag would make await throw InterruptedException at once, so the
        // flag is cleared first.
        if (Thread.currentThread().isInterrupted) {
            Thread.interrupted()
        }
        // Wait up to 15 seconds for the browser to deliver the result
        latch.await(15L, TimeUnit.SECONDS)
        val result = this.result

        if (result != null && result.isNotEmpty()) {
            val videoInfo = AnalyseInfo.parse(result, getter)
            if (videoInfo != null) {
                val videoDetail = VideoDetail()
                videoDetail.analyseInfo = videoInfo
                videoDetail.id = videoInfo.id
                // For example, ...watch?v=abc&pbj=1&has_verified=1 becomes ...watch?v=abc; only
                // that exact substring is removed.
                videoDetail.url = videoInfo.url.replace("&pbj=1&has_verified=1", "")
                videoDetail.image = videoInfo.image
                videoDetail.title = videoInfo.title
                videoDetail.channelName = videoInfo.author
                videoDetail.publishAt = videoInfo.publishAt
                videoDetail.originalUrl = param.url
                return ApiResponse(200, "true", videoDetail)
            }
        }
        // Reached on a timeout, an empty result or a failed parse, with the message joined as
        // error:errorDetail.
        return ApiResponse(-40000, "$error:$errorDetail", null)
    }
}
