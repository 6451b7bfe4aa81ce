/*
 * Reads one comment-service page into fields inside its constructor, then serves two callers.
 * storeNext writes the page's next token, and fill copies the header, the comments and the
 * has-more flag into an IComments. A page can only be built through read, which finds the item
 * section in a pbj array or a plain object. As a side effect, the constructor writes each thread's
 * reply tokens into the shared YoutubeParamsMap.
 */
package com.ixvonex.extractor.dex.ytb.parse.comment.list

import com.ixvonex.extractor.base.ytb.model.ICommentItem
import com.ixvonex.extractor.base.ytb.model.IComments
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import com.ixvonex.extractor.dex.ytb.parse.bean.account.channel.ChannelInfo
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.ChannelTabItem
import org.json.JSONArray
import org.json.JSONObject

/**
 * One page of top-level comments, read from an `itemSectionContinuation` (the comment service's
 * answer): the header (count, create-comment endpoint, sort choices), the comment threads and the
 * next page's token. Reading it stores each thread's replies token under
 * COMMENT_CONTINUATION_KEY / COMMENT_CLICK_TRACKING_KEY + comment id, which the reply list reads.
 */
class CommentPage private constructor(section: JSONObject, videoUrl: String) {
    private var commentCount = ""
    private var replyUrl = ""
    private var replyParams = ""
    private var replyTrackingParams = ""
    /**
     * Only the constructor sets the sort choices. Outside code reads them and copies them onto the
     * Comments.
     */
    var sortTypeList: List<ChannelTabItem> = emptyList()
        private set
    private val commentList: MutableList<ICommentItem> = ArrayList()
    /**
     * Both next-page values are set once, at the end of init, from the section's continuations.
     * They are empty when the path is absent.
     */
    private val nextContinuation: String
    private val nextClickTracking: String

    init {
        val header = JsonPathUtils.getValue("header.commentsHeaderRenderer", section)
        if (header.isNotEmpty()) {
            val headerJson = JSONObject(header)
            // countText is tried first and commentsCount second. If both are empty, the count
            // becomes "0" at the end of init.
            commentCount = ItemParser.parseRunsText(JsonPathUtils.getValue("countText", headerJson))
                .ifEmpty { ItemParser.parseRunsText(JsonPathUtils.getValue("commentsCount", headerJson)) }
            val create = JsonPathUtils.getValue(
                "createRenderer.commentSimpleboxRenderer.submitButton.buttonRenderer.serviceEndpoint", headerJson
            )
            // The create-comment endpoint is read only when the header has a submit button.
            // Otherwise the three reply fields stay empty, and fill writes empty strings.
            if (create.isNotEmpty()) {
                val createEndpoint = JSONObject(create)
                replyUrl = JsonPathUtils.getValue("commandMetadata.webCommandMetadata.apiUrl", createEndpoint)
                replyParams = JsonPathUtils.getValue("createCommentEndpoint.createCommentParams", createEndpoint)
                replyTrackingParams = createEndpoint.optString("clickTrackingParams")
            }
            sortTypeList = ItemParser.parseTabItems(
                JsonPathUtils.getValue("sortMenu.sortFilterSubMenuRenderer.subMenuItems", headerJson)
            )
        }
        // A section without contents gives an empty page instead of an error.
        val contents = section.optJSONArray("contents") ?: JSONArray()
        for (i in 0 until contents.length()) {
            val entry = contents.optJSONObject(i) ?: continue
            // Entries that are not comment threads are skipped, and so are threads without a
            // comment renderer.
            val thread = entry.optJSONObject("commentThreadRenderer") ?: continue
            val renderer = JsonPathUtils.getValue("comment.commentRenderer", thread)
            if (renderer.isEmpty()) continue
            val item = ItemParser.parseCommentItem(renderer, videoUrl)
            if (item.id.isNotEmpty()) {
                val replies = "replies.commentRepliesRenderer.continuations.nextContinuationData"
                // These keys are written for every thread that has an id, even when the values are
                // empty, so a thread with no replies now clears any tokens stored for it earlier.
                store(
                    YoutubeParamsMap.COMMENT_CONTINUATION_KEY + item.id,
                    JsonPathUtils.getValue("$replies.continuation", thread),
                    YoutubeParamsMap.COMMENT_CLICK_TRACKING_KEY + item.id,
                    JsonPathUtils.getValue("$replies.clickTrackingParams", thread)
                )
            }
            // An item with an empty id is still listed; only storing its reply tokens is skipped.
            commentList.add(item)
        }
        nextContinuation = JsonPathUtils.getValue("continuations.nextContinuationData.continuation", section)
        nextClickTracking = JsonPathUtils.getValue("continuations.nextContinuationData.clickTrackingParams", section)
        if (commentCount.isEmpty()) commentCount = "0"
    }

    /**
     * Stores the next page's token (empty when last page) under COMMENTS_CONTINUATION_PREFIX /
     * COMMENTS_CLICK_TRACKING_PREFIX + [videoKey] (a ContinuationKeyUtils.getKey of the video URL).
     */
    fun storeNext(videoKey: String) = store(
        YoutubeParamsMap.COMMENTS_CONTINUATION_PREFIX + videoKey, nextContinuation,
        YoutubeParamsMap.COMMENTS_CLICK_TRACKING_PREFIX + videoKey, nextClickTracking
    )

    /** Writes this page into [target]; hasChannel comes from the stored channel info. */
    fun fill(target: IComments) {
        target.hasChannel = ChannelInfo.hasChannel()
        target.commentCount = commentCount
        target.replyUrl = replyUrl
        target.replyParams = replyParams
        target.replyTrackingParams = replyTrackingParams
        target.hasMoreComments = nextContinuation.isNotEmpty()
        target.commentList = commentList
    }

    companion object {
        /**
         * The page in [response]: a pbj array whose element holds
         * `response.continuationContents.itemSectionContinuation`, or an object holding it with or
         * without the `response` level. Null when there is none.
         */
        @JvmStatic
        fun read(response: String, videoUrl: String): CommentPage? {
            val trimmed = response.trim()
            val roots: List<Any> = if (trimmed.startsWith("[")) {
                // Null elements are dropped and the rest are searched in order.
                val array = JSONArray(trimmed)
                (0 until array.length()).mapNotNull { array.opt(it) }
            } else {
                listOf(JSONObject(trimmed))
            }
            for (root in roots) {
                // For each root, the path with the response level is tried first. The first path
                // that yields a JSON object ends the search.
                for (path in SECTION_PATHS) {
                    val section = JsonPathUtils.getValue(path, root)
                    // The startsWith check keeps an array or a plain string at the path from being
                    // taken as a section.
                    if (section.startsWith("{")) return CommentPage(JSONObject(section), videoUrl)
                }
            }
            // Returns null when no root holds a section, and CommentListParser turns that into its
            // error.
            return null
        }

        private val SECTION_PATHS = listOf(
            "response.continuationContents.itemSectionContinuation",
            "continuationContents.itemSectionContinuation"
        )

        /**
         * Both keys are always written together, so a token and its tracking params never come
         * from different pages.
         */
        private fun store(continuationKey: String, continuation: String, trackingKey: String, tracking: String) {
            val params = YoutubeParamsMap.getInstance()
            params[continuationKey] = continuation
            params[trackingKey] = tracking
        }
    }
}
