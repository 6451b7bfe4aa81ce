/*
 * Builds the form POST for the comment service from tokens that earlier parses stored.
 * prepareParams sets the form and client headers, reading the version from the shared
 * YoutubeParamsMap. buildRequest asks target for the continuation, click tracking and video URL,
 * puts the tokens in the query and the session token in the body. One builder class serves both
 * comment-list and reply-list jobs, which differ only in the action name.
 */
package com.ixvonex.extractor.dex.ytb.parse.comment

import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.base.http.HotFixRequestMethod
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam
import com.ixvonex.extractor.dex.common.util.ContinuationKeyUtils
import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.BaseRequestBuilder
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import java.net.URLEncoder

/**
 * A form POST to `comment_service_ajax` (the pbj comment service): the page's continuation token
 * goes into the query as `ctoken`/`continuation` (with its click tracking params as `itct`), the
 * watch page's xsrf token into the form body as `session_token`. The answer is a pbj JSON array.
 * [action] names the service call (`action_get_comments`, `action_get_comment_replies`); [target]
 * reads the tokens that earlier answers stored for the param.
 */
class CommentServiceRequestBuilder<T : IRequestParam>(
    private val action: String,
    private val target: (T) -> Target
) : BaseRequestBuilder<T>() {

    /** The tokens of one request and the video page it belongs to (sent as referer). */
    class Target(
        val continuation: String,
        val clickTracking: String,
        val videoUrl: String
    )

    override fun prepareParams(p: T) {
        specialHeader["content-type"] = "application/x-www-form-urlencoded"
        specialHeader["origin"] = SITE
        /**
         * The client version header is added only when a version has been stored. The client name
         * header is always the fixed value set below.
         */
        val version = YoutubeParamsMap.getInstance()[YoutubeParamsMap.CLIENT_VERSION]
        specialHeader["x-youtube-client-name"] = "1"
        if (!version.isNullOrEmpty()) specialHeader["x-youtube-client-version"] = version
    }

    override fun buildRequest(p: T): HotFixRequest {
        val tokens = target(p)
        // The same encoded token is sent twice, under ctoken and continuation. An empty
        // continuation still produces both parameters, with empty values.
        val token = encode(tokens.continuation)
        val url = StringBuilder("$SITE/comment_service_ajax?$action=1&pbj=1")
            .append("&ctoken=").append(token)
            .append("&continuation=").append(token)
        if (tokens.clickTracking.isNotEmpty()) url.append("&itct=").append(encode(tokens.clickTracking))
        // specialHeader belongs to the builder, and the referer is set here only when the target
        // names a video.
        if (tokens.videoUrl.isNotEmpty()) specialHeader["referer"] = ContinuationKeyUtils.withCommentTab(tokens.videoUrl, null)
        val request = HotFixRequest(url.toString(), HotFixRequestMethod.POST)
        request.setRequestBody(HotFixRequest.HotFixRequestBody().apply {
            // The session token is URL-encoded here before it goes into the body params.
            setBodyParams(mutableMapOf("session_token" to encode(sessionToken(tokens.videoUrl))))
        })
        return request
    }

    companion object {
        private const val SITE = HotFixYtbUrlDef.URL_YTB_HOME_PAGE

        const val ACTION_GET_COMMENTS = "action_get_comments"
        const val ACTION_GET_COMMENT_REPLIES = "action_get_comment_replies"

        private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")

        /**
         * The xsrf token the watch page of [videoUrl] gave (VideoDetailParser stores it per video),
         * else the one the page config stored.
         */
        private fun sessionToken(videoUrl: String): String {
            val params = YoutubeParamsMap.getInstance()
            val perVideo = params[YoutubeParamsMap.XSRF_TOKEN_PREFIX + ContinuationKeyUtils.getKey(videoUrl)]
            // The per-video token is tried first, then the page-wide XSRF_TOKEN, then an empty
            // string when neither is stored.
            return if (!perVideo.isNullOrEmpty()) perVideo else params[YoutubeParamsMap.XSRF_TOKEN] ?: ""
        }
    }
}
