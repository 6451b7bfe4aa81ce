/*
 * Fetches a video's comments page by page through CommentServiceRequestBuilder. The target lambda
 * reads the continuation and tracking tokens stored under the video's key. parsePage hands the
 * answer to CommentPage, stores the next tokens under that same key and copies the page into a new
 * Comments. First and "more" pages take the same path and differ only in the error code.
 */
package com.ixvonex.extractor.dex.ytb.parse.comment.list

import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.IComments
import com.ixvonex.extractor.base.ytb.model.param.IRequestCommentListParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.ContinuationKeyUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.Comments
import com.ixvonex.extractor.dex.ytb.parse.comment.CommentServiceRequestBuilder

/**
 * A video's comments, one page per call, from the comment service. The token comes from what
 * requestVideoDetailInfo stored for the video (COMMENTS_CONTINUATION_PREFIX /
 * COMMENTS_CLICK_TRACKING_PREFIX / XSRF_TOKEN_PREFIX + ContinuationKeyUtils.getKey(url)); each page
 * stores the next page's token back under the same keys, so "more" goes on from there.
 * Codes -340000 (first page) / -340100 (more); errors carry an empty Comments.
 */
class CommentListParser : BaseParser<IRequestCommentListParam, IComments>() {
    override val requestBuilder = CommentServiceRequestBuilder<IRequestCommentListParam>(
        CommentServiceRequestBuilder.ACTION_GET_COMMENTS
    ) {
        // The key is derived from the param URL, so the first page and every "more" page read and
        // write the same slots.
        val key = ContinuationKeyUtils.getKey(it.url)
        val params = YoutubeParamsMap.getInstance()
        CommentServiceRequestBuilder.Target(
            params[YoutubeParamsMap.COMMENTS_CONTINUATION_PREFIX + key] ?: "",
            params[YoutubeParamsMap.COMMENTS_CLICK_TRACKING_PREFIX + key] ?: "",
            it.url
        )
    }

    override fun parseResponse(p: IRequestCommentListParam, response: String): IBaseResponse<IComments> =
        parsePage(-340000, p, response)

    override fun parseMoreResponse(p: IRequestCommentListParam, response: String): IBaseResponse<IComments> =
        parsePage(-340100, p, response)

    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<IComments> =
        ErrorResponse(code, msg, Comments(), response)

    private fun parsePage(code: Int, p: IRequestCommentListParam, response: String): IBaseResponse<IComments> {
        // This comment-tab form of the URL is what each parsed comment item receives.
        val videoUrl = ContinuationKeyUtils.withCommentTab(p.url, null)
        val page = CommentPage.read(response, videoUrl)
            ?: return errorResponse(code, "itemSectionContinuation is empty", response)
        // The next token is stored before the page is returned, so the next "more" call already
        // sees it. On the last page an empty token is written.
        page.storeNext(ContinuationKeyUtils.getKey(p.url))
        val comments = Comments()
        page.fill(comments)
        comments.sortTypeList = page.sortTypeList
        return SuccessResponse(comments)
    }
}
