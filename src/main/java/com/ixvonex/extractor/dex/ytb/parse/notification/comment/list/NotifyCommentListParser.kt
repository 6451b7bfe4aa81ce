/*
 * Turns a comment notification into the first page of its video's comments and leaves the
 * next-page token where that video's own comment list looks for it. The request builder and
 * videoUrl both read the param's item. parseResponse derives the formatted video URL once. It then
 * uses that URL both to read the page and to key the stored continuation. A failed read stores
 * nothing and returns the error before any continuation is touched.
 */
package com.ixvonex.extractor.dex.ytb.parse.notification.comment.list

import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.notification.INotificationComments
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentListParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.ContinuationKeyUtils
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.bean.notification.NotificationComments
import com.ixvonex.extractor.dex.ytb.parse.comment.list.CommentPage

/**
 * The comments a comment notification links to: posts the notification's
 * getCommentsFromInboxCommand (its api url, click tracking params, videoId and linkedCommentId)
 * and reads the answer's `itemSectionContinuation` like a comment page. The threads' reply tokens
 * are stored for the reply list, and the next page's token under the video's
 * COMMENTS_CONTINUATION_PREFIX key, so requestCommentList on the video goes on from there; this job
 * itself has no "more" (-440100). Codes -440000 / -440100; errors carry an empty NotificationComments.
 */
class NotifyCommentListParser : BaseParser<IRequestNotifyCommentListParam, INotificationComments>() {
    override val requestBuilder = ApiRequestBuilder<IRequestNotifyCommentListParam> {
        val item = it.item
        url = item.linkedCommentUrl
        clickTracking(item.linkedCommentTrackingParams)
        // An empty videoId or linkedCommentId is handed to field as null rather than as an empty
        // string; the same holds for linkedCommentId on the next line.
        field("videoId", item.videoId.ifEmpty { null })
        field("linkedCommentId", item.linkedCommentId.ifEmpty { null })
    }

    override fun parseResponse(
        p: IRequestNotifyCommentListParam,
        response: String
    ): IBaseResponse<INotificationComments> {
        // Computed once, so reading the page and keying the continuation use the identical string;
        // the video's comment list can only continue from a key built from the same formatted URL.
        val videoUrl = videoUrl(p)
        val page = CommentPage.read(response, videoUrl)
            ?: return errorResponse(-440000, "itemSectionContinuation is empty", response)
        page.storeNext(ContinuationKeyUtils.getKey(videoUrl))
        val comments = NotificationComments()
        page.fill(comments)
        comments.sortTypeList = page.sortTypeList
        return SuccessResponse(comments)
    }

    override fun parseMoreResponse(
        p: IRequestNotifyCommentListParam,
        response: String
    ): IBaseResponse<INotificationComments> = errorResponse(-440100, "no more", "")

    /**
     * Every error carries a fresh empty NotificationComments plus the raw answer, so data is never
     * null, even for the no-more case.
     */
    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<INotificationComments> =
        ErrorResponse(code, msg, NotificationComments(), response)

    /** The notification's video URL, or the watch URL of its video id. */
    private fun videoUrl(p: IRequestNotifyCommentListParam): String {
        val item = p.item
        val url = item.videoUrl.ifEmpty {
            if (item.videoId.isNotEmpty()) "https://www.youtube.com/watch?v=${item.videoId}" else ""
        }
        return ContinuationKeyUtils.formatUrl(url)
    }
}
