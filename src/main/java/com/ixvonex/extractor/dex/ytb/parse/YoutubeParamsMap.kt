/*
 * Keeps one process-wide string map of values carried between requests, along with the key names
 * used to read and write it. Keys ending in an underscore are prefixes that callers complete with
 * a suffix such as a tab tag, list id, video key or comment id; the rest are used whole. Several
 * names are aliases of one string, so they address the same entry, and any caller can overwrite
 * what another wrote under that key.
 */
package com.ixvonex.extractor.dex.ytb.parse

import java.util.concurrent.ConcurrentHashMap

/**
 * The values one answer leaves for later requests: the page config, the tokens of each paged list
 * and the endpoints of the home page. Shared by every parser thread, so values are never null.
 */
object YoutubeParamsMap {
    // Page config, written by YtbPageConfigParser and read by the request builders.
    const val INNERTUBE_API_KEY = "innertube_api_key"
    const val INNERTUBE_CONTEXT = "innertube_context"
    const val ID_TOKEN = "id_token"
    const val AUTH_USER = "auth_user"
    const val CHECKSUM = "checksum"
    const val STS = "sts"
    const val BUILD_LABEL = "build_label"
    const val PAGE_CL = "page_cl"
    const val PAGE_ID = "page_id"
    const val DEVICE = "device"
    const val CLIENT_NAME = "client_name"
    const val CLIENT_VERSION = "client_version"
    const val GL = "gl"
    const val HL = "hl"
    const val XSRF_TOKEN = "xsrf_token"
    const val VISITOR_DATA = "visitor_data"
    const val CSN = "csn"
    const val ACCOUNT_MENU_CLICK_TRACKING = "account_menu_click_tracking"

    // Home page. The cached answer is the home page's initial data, so the two keys are one.
    const val HOME_ENDPOINT = "home_endpoint"
    const val HOME_TRACKING_PARAMS = "home_tracking_params"
    const val YT_INITIAL_DATA = "yt_initial_data"
    const val HOME_CACHED_RESPONSE = YT_INITIAL_DATA

    // Continuation of a paged list, suffixed with the tab (and list id). The base request builder
    // sends CONTINUATION_KEY / TRACKING_KEY for a "more" request, so every list that pages through
    // it writes these two.
    const val CONTINUATION_KEY = "continuation_"
    const val TRACKING_KEY = "tracking_"
    /**
     * Equal to CONTINUATION_KEY, so for a suffix s both names build the key "continuation_" + s;
     * the home list shares its key space with every other paged list.
     */
    const val HOME_CONTINUATION_TOKEN = CONTINUATION_KEY
    const val HOME_CONTINUATION_PARAMS = TRACKING_KEY
    /**
     * HOME_CONTINUATION_PARAMS and CLICK_TRACKING_PARAMS_KEY both equal TRACKING_KEY, so the same
     * suffix gives one "tracking_" + s entry for all three names.
     */
    const val CLICK_TRACKING_PARAMS_KEY = TRACKING_KEY

    // Channel page tabs (+ tab tag) and the channel's video, playlist and channels tabs (+ browseId).
    const val TOKEN_KEY_PREFIX = "channel_token_"
    const val CLICK_PARAMS_KEY_PREFIX = "channel_click_params_"
    const val PLAYLIST_TOKEN_KEY_PREFIX = "channel_playlist_token_"
    const val PLAYLIST_TRACKING_KEY_PREFIX = "channel_playlist_tracking_"
    const val VIDEO_TOKEN_KEY_PREFIX = "channel_video_token_"
    const val VIDEO_TRACKING_KEY_PREFIX = "channel_video_tracking_"
    const val CHANNELS_TOKEN_KEY_PREFIX = "channel_channels_token_"
    const val CHANNELS_TRACKING_KEY_PREFIX = "channel_channels_tracking_"

    // Video detail: related videos (+ "videoDetail"), comments and xsrf token (+ video key).
    const val DETAIL_CONTINUATION_PREFIX = "detail_continuation_"
    const val DETAIL_CLICK_TRACKING_PREFIX = "detail_click_tracking_"
    const val COMMENTS_CONTINUATION_PREFIX = "comments_continuation_"
    const val COMMENTS_CLICK_TRACKING_PREFIX = "comments_click_tracking_"
    /**
     * Differs from the whole key XSRF_TOKEN: it is completed with a video key, so each video keeps
     * its own token apart from the page-config one.
     */
    const val XSRF_TOKEN_PREFIX = "xsrf_token_"

    // Replies of one comment (+ comment id).
    const val COMMENT_CONTINUATION_KEY = "comment_continuation_"
    const val COMMENT_CLICK_TRACKING_KEY = "comment_click_tracking_"

    // Notification list tracking params (+ tab tag).
    const val NOTIFICATION_TRACKING_PREFIX = "notification_tracking_"

    /**
     * ConcurrentHashMap lets threads read and write without outside locking, but it throws
     * NullPointerException on a null key or value, so every put must pass a non-null string; a
     * missing key reads back as null.
     */
    private val params: MutableMap<String, String> = ConcurrentHashMap()

    /**
     * Returns the live map itself, not a copy, so writes through the result are seen by every
     * other reader.
     */
    @JvmStatic
    fun getInstance(): MutableMap<String, String> = params

    /**
     * Returns the same object as getInstance; the two accessors are interchangeable.
     */
    @JvmStatic
    fun getParams(): MutableMap<String, String> = params
}
