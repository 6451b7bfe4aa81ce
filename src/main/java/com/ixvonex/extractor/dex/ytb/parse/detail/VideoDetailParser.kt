/*
 * Turns a watch-page response into a VideoDetail. The response is either a JSON array or an HTML
 * page; from the page, ytInitialPlayerResponse, ytInitialData and the XSRF token are cut out and
 * wrapped into the same two-object array shape. parseResponse drives everything: parseVideoDetail
 * fills the player fields from "playerResponse.*" paths, buildAnalyseInfo optionally runs
 * AnalyseHelper, and, unless tabTag is "singleAnalyse", recommendations, secondary info and the
 * playlist panel are read from "response.*" paths. State that outlives one call goes through the
 * YoutubeParamsMap singleton: continuation, click-tracking and XSRF tokens stored under prefix
 * keys. parseVideoDetail must run first, because it stores the XSRF token and sets isLive, and
 * both are read in the secondary pass.
 */
package com.ixvonex.extractor.dex.ytb.parse.detail

import com.ixvonex.extractor.dex.ytb.parse.PageRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.IVideoDetail
import com.ixvonex.extractor.base.ytb.model.IVideoItem
import com.ixvonex.extractor.base.ytb.model.param.IRequestDetailParam
import com.ixvonex.extractor.dex.restricted.adult.video.AnalyseHelper
import com.ixvonex.extractor.dex.common.analyse.model.AnalyseInfo
import com.ixvonex.extractor.dex.common.response.ApiResponse
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.BooleanUtils
import com.ixvonex.extractor.dex.common.util.ContinuationKeyUtils
import com.ixvonex.extractor.dex.common.utils.ErrorLogger
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.common.util.LogUtil
import com.ixvonex.extractor.dex.common.util.VideoIdUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.HotFixHost
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import com.ixvonex.extractor.dex.ytb.parse.bean.PlaylistInfo
import com.ixvonex.extractor.dex.ytb.parse.bean.VideoDetail
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Holds no mutable fields of its own. Tokens that later requests need are written to
 * YoutubeParamsMap rather than kept on the instance.
 */
class VideoDetailParser : BaseParser<IRequestDetailParam, IVideoDetail>() {
    /**
     * GET of the watch page in its JSON form: the normalised watch URL plus `&pbj=1&has_verified=1`
     * (once, even when the param's url already carries it). parseResponse strips that suffix from
     * the param's url again.
     */
    override val requestBuilder = PageRequestBuilder<IRequestDetailParam> {
        // The request target depends only on the param's url and tabTag, so two params with equal
        // values produce the same request.
        ContinuationKeyUtils.buildUrl(it.url, it.tabTag)
    }


    /**
     * Stores the recommendation continuation and its click-tracking params under a fixed
     * "videoDetail" suffix rather than a per-url key, so each parsed video overwrites the previous
     * one's values. A null or empty argument stores empty strings, which clears stale tokens.
     * Malformed JSON throws JSONException, which parseRecommendList catches.
     */
    private fun saveContinuation(continuationJson: String?) {
        var continuation = ""
        var clickTrackingParams = ""
        // The emptiness check keeps JSONObject from being built on null or empty text; both keys
        // are still written below with "" in that case.
        if (!TextUtils.isEmpty(continuationJson)){
            val jsonObject = JSONObject(continuationJson)
            continuation = JsonPathUtils.getString("continuation", jsonObject)
            clickTrackingParams = JsonPathUtils.getString("clickTrackingParams", jsonObject)
        }
        YoutubeParamsMap.getInstance()
            .put("${YoutubeParamsMap.DETAIL_CONTINUATION_PREFIX}videoDetail", continuation)
        YoutubeParamsMap.getInstance().put(
            "${YoutubeParamsMap.DETAIL_CLICK_TRACKING_PREFIX}videoDetail",
            clickTrackingParams
        )
    }

    /**
     * Builds a VideoDetail from one watch response. It first normalises the input into a
     * JSONArray, strips the pbj suffix from the param's url, then fills first-level fields. It
     * then either returns early for single analysis or adds recommendations, secondary info and
     * the playlist. The response code depends on the analyse result when coverAnalyse is set;
     * otherwise it is a plain SuccessResponse.
     */
    override fun parseResponse(
        requestParam: IRequestDetailParam,
        response: String
    ): IBaseResponse<IVideoDetail> {
        // Text that does not start with "[" is treated as an HTML page. It becomes a two-object
        // array: the first object holds "playerResponse", the second holds "response" and
        // "xsrf_token". Each value is stored as JSON text via toString(), so the
        // "playerResponse.*" and "response.*" paths used later address the same shape as in the
        // array form.
        val jsonArray = if (!response.startsWith("[")) {
            JSONArray().apply {
                val playerResponse =
                    JsonPathUtils.extractJsonObject(response, "var ytInitialPlayerResponse = ")
                val ytInitialData =
                    JsonPathUtils.extractJsonObject(response, "var ytInitialData = ")
                // The token is not required: only the two extracted objects decide whether the
                // page is rejected.
                val xsrf_token = JsonPathUtils.extractString(response, "\"XSRF_TOKEN\":\"", "\"")
                if (playerResponse == null || ytInitialData == null) {
                    ErrorLogger.log("response not starts with [, url: ${requestParam.url}")
                    // apply is inline, so this return leaves parseResponse itself, not just the
                    // lambda, and the partially built array is discarded.
                    return errorResponse(-110000, "response not starts with [", response)
                }
                put(JSONObject().apply {
                    put("playerResponse", playerResponse.toString())
                })
                put(JSONObject().apply {
                    put("response", ytInitialData.toString())
                    put("xsrf_token", xsrf_token)
                })
            }
        } else {
            // A body that starts with "[" but is not valid JSON throws JSONException from here;
            // this method does not catch it.
            JSONArray(response)
        }
        // Catches an empty "[]" body, for which every path lookup below would find nothing.
        if (jsonArray.length() <= 0) {
            return errorResponse(
                -110000,
                "response is empty, url: ${requestParam.url}",
                response
            )
        }
        // Has to happen before parseVideoDetail, because the stripped url becomes originalUrl and
        // feeds ContinuationKeyUtils.getKey. The XSRF key written there and the comment keys read
        // later must come from the same string to match. Example:
        // ".../watch?v=abc&pbj=1&has_verified=1" becomes ".../watch?v=abc". The param object is
        // mutated, so the caller sees the stripped url too.
        requestParam.url = requestParam.url.replace("&pbj=1&has_verified=1","")
        val videoDetail = VideoDetail()

        //播放器相关的一级信息
        parseVideoDetail(requestParam.url, videoDetail, jsonArray)

        // Runs after parseVideoDetail so that id, title, duration and the manifest URLs are
        // already filled when they are copied into the AnalyseInfo.
        val analyseInfo: AnalyseInfo? = if (requestParam.coverAnalyse) {
            buildAnalyseInfo(requestParam, response, videoDetail)
        } else {
            null
        }

        // Single analysis skips recommendations, secondary info and the playlist. A failed analyse
        // gives ApiResponse -110102 with its message. Otherwise the result is a SuccessResponse
        // whose message is the analyse message, or null when coverAnalyse was off.
        if ("singleAnalyse" == requestParam.tabTag) {
            return analyseInfo?.takeIf { !it.isSuccessful }
                ?.let {
                    ApiResponse(-110102, it.msg, videoDetail)
                }
                ?: SuccessResponse(videoDetail, analyseInfo?.msg)
        } else {
            //视频列表信息
            videoDetail.videoItemList = parseRecommendList(jsonArray)

            //播放器相关的二级信息
            parseSecondaryInfo(requestParam, videoDetail, jsonArray)

            //播放列表信息
            parsePlaylist(videoDetail, jsonArray)

            // Same outcome rule as above, with one exception: status "LIVE_STREAM_OFFLINE" is
            // rewritten as successful with empty video and audio lists and code -110103. The
            // object being mutated is the one buildAnalyseInfo assigned to
            // videoDetail.analyseInfo, so the caller sees those changes through the returned
            // detail as well.
            return analyseInfo?.takeIf { !it.isSuccessful }?.let {
                val code = if ("LIVE_STREAM_OFFLINE" == it.status) {
                    it.isSuccessful = true
                    it.videoList = emptyList()
                    it.audioList = emptyList()
                    -110103
                } else {
                    -110102
                }
                ApiResponse(code, it.msg, videoDetail)
            } ?: SuccessResponse(videoDetail, analyseInfo?.msg)
        }
    }

    /**
     * This parser has no next page: every call returns code -110100 with "no more" and an empty
     * response text.
     */
    override fun parseMoreResponse(
        requestParam: IRequestDetailParam,
        response: String
    ): IBaseResponse<IVideoDetail> {
        return errorResponse(-110100, "no more", "")
    }

    /**
     * Runs only when the watch-next results carry a playlist panel; otherwise
     * videoDetail.playlistInfo is left untouched. It collects the panel's videos, then the save
     * button's like and remove-like endpoints, into one PlaylistInfo. Nothing here catches JSON
     * errors, so a malformed panel makes parseResponse throw.
     */
    private fun parsePlaylist(videoDetail: VideoDetail, jsonArray: JSONArray) {
        //播放列表信息
        val playlistJson =
            JsonPathUtils.getString("response.contents.twoColumnWatchNextResults.playlist.playlist", jsonArray)
        if (!TextUtils.isEmpty(playlistJson)) {
            val playlistInfoJsonObject = JSONObject(playlistJson)
            val title = playlistInfoJsonObject.optString("title")
            val playlistId = playlistInfoJsonObject.optString("playlistId")
            val playlistUrl =
                JsonPathUtils.getString("endpoint.commandMetadata.webCommandMetadata.url", playlistInfoJsonObject)
            val channelName = JsonPathUtils.getString("ownerName.simpleText", playlistInfoJsonObject)
            // optString turns the contents array into its JSON text, or "" when absent; it is
            // parsed back into a JSONArray below.
            val contentsJson = playlistInfoJsonObject.optString("contents")
            val playlistVideoCount = ItemParser
                .parseRunsText(JsonPathUtils.getString("videoCountText.runs", playlistInfoJsonObject))
            val videoList: MutableList<IVideoItem> = ArrayList()
            if (!TextUtils.isEmpty(contentsJson)) {
                val contentsArray = JSONArray(contentsJson)
                if (contentsArray.length() > 0) {
                    var i = 0
                    val count = contentsArray.length()
                    while (i < count) {
                        // getJSONObject throws if an entry is not an object, which ends the whole
                        // playlist parse.
                        val contentObj = contentsArray.getJSONObject(i)
                        // Entries that ItemParser cannot turn into an item are skipped without
                        // affecting the others.
                        val videoItem = ItemParser.parseVideoItem(contentObj)
                        if (videoItem != null) {
                            // Only playlistPanelVideoRenderer entries get originalUrl, selection
                            // state and menu actions; other item shapes are added as ItemParser
                            // returned them.
                            val videoObj = contentObj.optJSONObject("playlistPanelVideoRenderer")
                            if (videoObj != null) {
                                val navigationUrl = JsonPathUtils.getString(
                                    "navigationEndpoint.commandMetadata.webCommandMetadata.url",
                                    videoObj
                                )
                                if (!TextUtils.isEmpty(navigationUrl)) {
                                    videoItem.originalUrl = "https://www.youtube.com$navigationUrl"
                                } else {
                                    // Without a navigation path the item's own url serves as
                                    // originalUrl.
                                    videoItem.originalUrl = videoItem.url
                                }
                                videoItem.isSelected = videoObj.optBoolean("selected", false)
                                val menuListJson =
                                    JsonPathUtils.getString("menu.menuRenderer.items", videoObj)
                                ItemParser.parseMenu(videoItem, menuListJson)
                            }
                            videoList.add(videoItem)
                        }
                        i++
                    }
                }
            }
            // All of these stay false or "" when there is no save button, or when its icon is not
            // PLAYLIST_ADD.
            var liked = false
            var likeUrl = ""
            var likeParams = ""
            var toggledLikeClickTrackingParams = ""
            var removeLikeUrl = ""
            var removeLikeParams = ""
            var removeLikeClickTrackingParams = ""
            val saveButtonJson =
                JsonPathUtils.getString("saveButton.toggleButtonRenderer", playlistInfoJsonObject)
            if (!TextUtils.isEmpty(saveButtonJson)) {
                val saveButtonObj = JSONObject(saveButtonJson)
                val defaultIconObj = saveButtonObj.optJSONObject("defaultIcon")
                val iconType = defaultIconObj?.optString("iconType") ?: ""
                // isToggled is read whatever the icon type, so liked can be true even when no
                // endpoints were collected.
                liked = saveButtonObj.optBoolean("isToggled")
                // Only a PLAYLIST_ADD icon fills the like and remove-like endpoints.
                if ("PLAYLIST_ADD" == iconType) {
                    val likeStatus =
                        JsonPathUtils.getString("defaultServiceEndpoint.likeEndpoint.status", saveButtonObj)
                    likeUrl = JsonPathUtils.getString(
                        "defaultServiceEndpoint.commandMetadata.webCommandMetadata.apiUrl",
                        saveButtonObj
                    )
                    likeParams = JsonPathUtils.getString("defaultServiceEndpoint.clickTrackingParams", saveButtonObj)
                    var likeEndpointParams =
                        JsonPathUtils.getString("defaultServiceEndpoint.likeEndpoint", saveButtonObj)
                    if (!TextUtils.isEmpty(likeEndpointParams)) {
                        val likeEndpointParamsObj = JSONObject(likeEndpointParams)
                        // "status" is removed before formatting, so the stored endpoint carries
                        // only the remaining likeEndpoint fields.
                        likeEndpointParamsObj.remove("status")
                        likeEndpointParams = ItemParser.formatEndpoint(likeEndpointParamsObj.toString())
                    }
                    removeLikeUrl = JsonPathUtils.getString(
                        "toggledServiceEndpoint.commandMetadata.webCommandMetadata.apiUrl",
                        saveButtonObj
                    )
                    removeLikeClickTrackingParams =
                        JsonPathUtils.getString("toggledServiceEndpoint.clickTrackingParams", saveButtonObj)
                    var removeLikeEndpointParams =
                        JsonPathUtils.getString("toggledServiceEndpoint.likeEndpoint", saveButtonObj)
                    if (!TextUtils.isEmpty(removeLikeEndpointParams)) {
                        val removeLikeEndpointParamsObj = JSONObject(removeLikeEndpointParams)
                        removeLikeEndpointParamsObj.remove("status")
                        removeLikeEndpointParams = ItemParser
                            .formatEndpoint(removeLikeEndpointParamsObj.toString())
                    }
                    // A default endpoint with status "LIKE" is taken as the like action and the
                    // toggled one as its removal. For any other status the roles are exchanged:
                    // the toggled endpoint's URL, params and tracking become the like fields, and
                    // the default ones become the remove fields.
                    if ("LIKE" == likeStatus) {
                        // From here on likeParams changes meaning, from the default endpoint's
                        // click-tracking params to the formatted endpoint text. That is why the
                        // tracking value is copied out first.
                        toggledLikeClickTrackingParams = likeParams
                        // The key rename works on the encoded text. It only has an effect if
                        // formatEndpoint leaves the quoted key visible; otherwise the string passes
                        // through unchanged.
                        likeParams = likeEndpointParams.replace("\"likeParams\"", "\"params\"")
                        removeLikeParams = removeLikeEndpointParams.replace("\"removeLikeParams\"", "\"params\"")
                    } else {
                        // Trace for a non-LIKE status: likeUrl takes the toggled apiUrl, and
                        // removeLikeUrl takes the default apiUrl.
                        val tempUrl = likeUrl
                        likeUrl = removeLikeUrl
                        removeLikeUrl = tempUrl
                        // Keeps the default endpoint's tracking params before likeParams is
                        // overwritten. They end up in removeLikeClickTrackingParams.
                        val tempClickTrackingParams = likeParams
                        likeParams = removeLikeEndpointParams.replace("\"likeParams\"", "\"params\"")
                        toggledLikeClickTrackingParams = removeLikeClickTrackingParams
                        removeLikeClickTrackingParams = tempClickTrackingParams
                        removeLikeParams = likeEndpointParams.replace("\"removeLikeParams\"", "\"params\"")
                    }
                }
            }
            // id and browserId both receive the playlistId.
            val playlistInfo = PlaylistInfo()
            playlistInfo.id = playlistId
            playlistInfo.browserId = playlistId
            playlistInfo.url = "https://www.youtube.com$playlistUrl"
            playlistInfo.title = title
            playlistInfo.channelName = channelName
            // videoCount keeps the display text built from videoCountText.runs; it is not parsed
            // into a number.
            playlistInfo.videoCount = playlistVideoCount
            playlistInfo.like = liked
            playlistInfo.likeUrl = likeUrl
            playlistInfo.likeEndpoint = likeParams
            playlistInfo.likeTrackingParams = toggledLikeClickTrackingParams
            playlistInfo.removeLikeUrl = removeLikeUrl
            playlistInfo.removeLikeEndpoint = removeLikeParams
            playlistInfo.removeLikeTrackingParams = removeLikeClickTrackingParams
            playlistInfo.videoList = videoList
            videoDetail.playlistInfo = playlistInfo
        }
    }

    /**
     * Fills any missing id from the url, runs AnalyseHelper with the raw response, and copies the
     * already parsed metadata into the result. It then links the result back into videoDetail. It
     * depends on parseVideoDetail having run. duration and viewCount are turned into text, e.g. 0L
     * becomes "0".
     */
    private fun buildAnalyseInfo(
        requestParam: IRequestDetailParam,
        response: String,
        videoDetail: VideoDetail
    ): AnalyseInfo {
        if (TextUtils.isEmpty(videoDetail.id)) {
            // The url here is already stripped of the pbj suffix by parseResponse.
            videoDetail.id = VideoIdUtils.getVideoId(requestParam.url)
        }
        val analyseInfo =
            AnalyseHelper.analyse(requestParam, response, videoDetail.id)
        analyseInfo.id = videoDetail.id
        analyseInfo.url = videoDetail.url
        analyseInfo.image = videoDetail.image
        analyseInfo.title = videoDetail.title
        analyseInfo.author = videoDetail.channelName
        analyseInfo.duration = videoDetail.duration.toString()
        analyseInfo.viewCount = videoDetail.viewCount.toString()
        analyseInfo.publishAt = videoDetail.publishAt
        analyseInfo.isLive = videoDetail.isLive
        analyseInfo.dashManifestUrl = videoDetail.dashManifestUrl
        analyseInfo.hlsManifestUrl = videoDetail.hlsManifestUrl
        analyseInfo.checkType = "youtube"
        // The same AnalyseInfo instance is returned and linked, so changes parseResponse makes to
        // the returned value also show in videoDetail.analyseInfo.
        videoDetail.analyseInfo = analyseInfo
        return analyseInfo
    }

    /**
     * Reads the first-level player fields from the "playerResponse.*" paths into videoDetail and
     * stores the XSRF token for the comment check. All reads come before any assignment. A
     * JSONException during the reads therefore leaves videoDetail unset and stores no XSRF token;
     * the exception is only logged.
     */
    private fun parseVideoDetail(currentUrl: String, videoDetail: VideoDetail, jsonArray: JSONArray) {
        try {
            val qoeUrl = JsonPathUtils.getString("playerResponse.playbackTracking.qoeUrl.baseUrl", jsonArray)
            val videoStatsPlaybackUrl = JsonPathUtils.getString("playerResponse.playbackTracking.videostatsPlaybackUrl.baseUrl", jsonArray)
            val watchTimeUrl = JsonPathUtils.getString("playerResponse.playbackTracking.videostatsWatchtimeUrl.baseUrl", jsonArray)
            val atrUrl = JsonPathUtils.getString("playerResponse.playbackTracking.atrUrl.baseUrl", jsonArray)
            val setAwesomeUrl = JsonPathUtils.getString("playerResponse.playbackTracking.setAwesomeUrl.baseUrl", jsonArray)
            val ptrackingUrl = JsonPathUtils.getString("playerResponse.playbackTracking.ptrackingUrl.baseUrl", jsonArray)
            val videoId = JsonPathUtils.getString("playerResponse.videoDetails.videoId", jsonArray)
            val thumbnailJson = JsonPathUtils.getString("playerResponse.videoDetails.thumbnail.thumbnails", jsonArray)
            val thumbnail = ItemParser.parseThumbnail(thumbnailJson)
            val lengthSeconds = JsonPathUtils.getString("playerResponse.videoDetails.lengthSeconds", jsonArray)
            val channelName = JsonPathUtils.getString("playerResponse.videoDetails.author", jsonArray)
            val viewCount = JsonPathUtils.getString("playerResponse.videoDetails.viewCount", jsonArray)
            val uploadDate =
                JsonPathUtils.getString("playerResponse.microformat.playerMicroformatRenderer.uploadDate", jsonArray)
            // The microformat title is preferred; videoDetails.title is used only when that one is
            // empty.
            var title =
                JsonPathUtils.getString("playerResponse.microformat.playerMicroformatRenderer.title.simpleText", jsonArray)
            if (TextUtils.isEmpty(title)){
                title = JsonPathUtils.getString("playerResponse.videoDetails.title", jsonArray)
            }
            val isLive = JsonPathUtils.getString("playerResponse.videoDetails.isLive", jsonArray)
            JsonPathUtils.getString("playerResponse.videoDetails.isLiveContent", jsonArray)
            val isUpcoming = JsonPathUtils.getString("playerResponse.videoDetails.isUpcoming", jsonArray)
            val dashManifestUrl = JsonPathUtils.getString("playerResponse.streamingData.dashManifestUrl", jsonArray)
            val hlsManifestUrl = JsonPathUtils.getString("playerResponse.streamingData.hlsManifestUrl", jsonArray)
            val status = JsonPathUtils.getString("playerResponse.playabilityStatus.status", jsonArray)
            var reason = JsonPathUtils.getString("playerResponse.playabilityStatus.reason", jsonArray)
            val offlineReason = JsonPathUtils.getString(
                    "playerResponse.playabilityStatus.liveStreamability.liveStreamabilityRenderer.offlineSlate.liveStreamOfflineSlateRenderer.subtitleText.simpleText",
                    jsonArray
            )
            // An empty start offset becomes "0", so startSeconds always holds text.
            var startSeconds =
                    JsonPathUtils.getString("playerResponse.playerConfig.playbackStartConfig.startSeconds", jsonArray)
            if (TextUtils.isEmpty(startSeconds)) {
                startSeconds = "0"
            }
            var watchLaterUrl = JsonPathUtils.getString(
                    "playerResponse.playerConfig.webPlayerConfig.webPlayerActionsPorting.addToWatchLaterCommand.commandMetadata.webCommandMetadata.apiUrl",
                    jsonArray
            )
            var watchLaterClickTrackingParams = JsonPathUtils.getString(
                    "playerResponse.playerConfig.webPlayerConfig.webPlayerActionsPorting.addToWatchLaterCommand.clickTrackingParams",
                    jsonArray
            )
            var addToWatchLaterEndPoint = JsonPathUtils.getString(
                    "playerResponse.playerConfig.webPlayerConfig.webPlayerActionsPorting.addToWatchLaterCommand.playlistEditEndpoint",
                    jsonArray
            )
            val removeFromWatchLaterEndPoint = JsonPathUtils.getString(
                "playerResponse.playerConfig.webPlayerConfig.webPlayerActionsPorting.removeFromWatchLaterCommand.playlistEditEndpoint",
                jsonArray
            )

            videoDetail.qoeUrl = qoeUrl
            videoDetail.videoStatsPlaybackUrl = videoStatsPlaybackUrl
            videoDetail.videoStatsWatchtimeUrl = watchTimeUrl.replace(
                "s.youtube", "www.youtube"
            )
            videoDetail.atrUrl = atrUrl
            videoDetail.setAwesomeUrl = setAwesomeUrl
            videoDetail.ptrackingUrl = ptrackingUrl
            videoDetail.id = videoId
            videoDetail.title = title
            videoDetail.image = thumbnail
            // url is always the canonical watch link built from videoId. originalUrl keeps the
            // requested url, which may carry extra parameters such as a playlist.
            videoDetail.url = "https://www.youtube.com/watch?v=$videoId"
            videoDetail.originalUrl = currentUrl
            videoDetail.channelName = channelName
            // A view count that cannot be read as a number is stored as the given default, 0.
            videoDetail.viewCount = BooleanUtils.toLongOrDefault(viewCount, 0L)
            videoDetail.uploadDate = uploadDate
            videoDetail.duration = BooleanUtils.toLongOrDefault(lengthSeconds, 0L)
            videoDetail.playabilityStatus = status
            // Both texts are joined with a hyphen, e.g. reason "Offline" and offlineReason "Starts
            // soon" give "Offline-Starts soon".
            videoDetail.reason = "$reason-$offlineReason"
            videoDetail.startSeconds = startSeconds
            // watchLater is always reset to false here; the secondary pass sets it to false again.
            videoDetail.watchLater = false
            videoDetail.watchLaterUrl = watchLaterUrl
            videoDetail.watchLaterTrackingParams = watchLaterClickTrackingParams
            videoDetail.addToWatchLaterEndPoint = addToWatchLaterEndPoint
            videoDetail.removeFromWatchLaterEndPoint = removeFromWatchLaterEndPoint
            videoDetail.isUpcoming =
                BooleanUtils.toBooleanOrDefault(isUpcoming, false)
            // An upcoming video also counts as live. It therefore takes the live view-count branch
            // in parseSecondaryInfo and is reported as live in the AnalyseInfo.
            videoDetail.isLive =
                BooleanUtils.toBooleanOrDefault(isLive, false) || BooleanUtils.toBooleanOrDefault(isUpcoming, false)
            videoDetail.dashManifestUrl = dashManifestUrl
            videoDetail.hlsManifestUrl = hlsManifestUrl

            // The token comes from the array object that carries "xsrf_token", which is the second
            // object in the array built from an HTML page. The key matches the one
            // parseSecondaryInfo reads, because both are derived from the stripped url.
            val xsrf_token = JsonPathUtils.getString("xsrf_token", jsonArray)
            YoutubeParamsMap.getInstance().put(
                    YoutubeParamsMap.XSRF_TOKEN_PREFIX + ContinuationKeyUtils.getKey(currentUrl),
                    xsrf_token)
        } catch (e: JSONException) {
            // Errors are logged and swallowed, so parseResponse goes on with whatever fields are
            // still unset.
            LogUtil.e("PVideoDetailParser parseVideoDetail", LogUtil.getStackTrace(e))
        }
    }

    /**
     * Walks the watch-next primary contents and handles three renderer kinds; any other entry is
     * ignored. If a kind appears twice, the later entry overwrites the earlier one's fields.
     * Afterwards it checks that both a comments continuation and an XSRF token exist for this url,
     * and logs a "comments_error" event when either is missing.
     */
    private fun parseSecondaryInfo(requestParam: IRequestDetailParam, videoDetail: VideoDetail, jsonArray: JSONArray) {
        val secondaryResultsJson =
            JsonPathUtils.getString("response.contents.twoColumnWatchNextResults.results.results.contents", jsonArray)
        if (!TextUtils.isEmpty(secondaryResultsJson)) {
            val secondaryResultsArray = JSONArray(secondaryResultsJson)
            // Holds the JSON text of the last itemSectionRenderer seen. It is used only as the
            // fallback message in the diagnostic log.
            var commentsResult = ""
            if (secondaryResultsArray.length() > 0) {
                var i = 0
                val count = secondaryResultsArray.length()
                while (i < count) {
                    val secondaryResultObj = secondaryResultsArray.getJSONObject(i)
                    if (secondaryResultObj.has("videoPrimaryInfoRenderer")) {
                        var shortViewCount =
                            JsonPathUtils.getString(
                                "videoPrimaryInfoRenderer.viewCount.videoViewCountRenderer.shortViewCount.simpleText",
                                secondaryResultObj
                            )
                        // Without a short text, the view count text is built from the runs
                        // instead.
                        if (TextUtils.isEmpty(shortViewCount)) {
                            shortViewCount = ItemParser.parseRunsText(
                                JsonPathUtils
                                    .getString(
                                        "videoPrimaryInfoRenderer.viewCount.videoViewCountRenderer.viewCount.runs",
                                        secondaryResultObj
                                    )
                            )
                        }
                        // For a live video the full runs text replaces the count from the player
                        // response. The "no views" text becomes "0". Text without digits keeps the
                        // player response's count.
                        if (videoDetail.isLive) {
                            val viewCountText: String =
                                ItemParser
                                    .parseRunsText(
                                        JsonPathUtils.getString(
                                            "videoPrimaryInfoRenderer.viewCount.videoViewCountRenderer.viewCount.runs",
                                            secondaryResultObj
                                        )
                                    )
                            val viewCount = if (viewCountText.lowercase(Locale.getDefault()).contains("no views")) {
                                "0"
                            } else {
                                viewCountText
                            }
                            videoDetail.viewCount = BooleanUtils.extractDigits(viewCount).toLongOrNull() ?: videoDetail.viewCount
                        }
                        val publishAt =
                            JsonPathUtils.getString("videoPrimaryInfoRenderer.dateText.simpleText", secondaryResultObj)
                        val videoActionsJson =
                            JsonPathUtils.getString(
                                "videoPrimaryInfoRenderer.videoActions.menuRenderer.topLevelButtons",
                                secondaryResultObj
                            )
                        // Fills like and dislike state and endpoints from the top-level buttons.
                        parseVideoActions(videoDetail, videoActionsJson)
                        videoDetail.shortViewCount = shortViewCount
                        videoDetail.publishAt = publishAt
                    } else if (secondaryResultObj.has("videoSecondaryInfoRenderer")) {
                        // Reads simpleText first and falls back to the first run.
                        val subscriberCount = getSubscriberCount(secondaryResultObj)
                        val subscribed =
                            JsonPathUtils.getString(
                                "videoSecondaryInfoRenderer.subscribeButton.subscribeButtonRenderer.subscribed",
                                secondaryResultObj
                            )
                        val subscribeUrl =
                            JsonPathUtils.getString(
                                "videoSecondaryInfoRenderer.subscribeButton.subscribeButtonRenderer.onSubscribeEndpoints.commandMetadata.webCommandMetadata.apiUrl",
                                secondaryResultObj
                            )
                        val subscribeParams =
                            JsonPathUtils.getString(
                                "videoSecondaryInfoRenderer.subscribeButton.subscribeButtonRenderer.onSubscribeEndpoints.subscribeEndpoint",
                                secondaryResultObj
                            )
                        val subscribeClickTrackingParams =
                            JsonPathUtils.getString(
                                "videoSecondaryInfoRenderer.subscribeButton.subscribeButtonRenderer.onSubscribeEndpoints.clickTrackingParams",
                                secondaryResultObj
                            )
                        val unsubscribeEndpointJson =
                            JsonPathUtils.getString(
                                "videoSecondaryInfoRenderer.subscribeButton.subscribeButtonRenderer.onUnsubscribeEndpoints.signalServiceEndpoint.actions.openPopupAction.popup.confirmDialogRenderer.confirmButton.buttonRenderer.serviceEndpoint",
                                secondaryResultObj
                            )
                        var unsubscribeUrl = ""
                        var unsubscribeParams = ""
                        var unsubscribeClickTrackingParams = ""
                        // Unsubscribe data comes only from the confirm dialog's button; when that
                        // path is absent, all three values stay "".
                        if (!TextUtils.isEmpty(unsubscribeEndpointJson)) {
                            val unsubscribeEndpointObj = JSONObject(unsubscribeEndpointJson)
                            unsubscribeUrl =
                                JsonPathUtils.getString(
                                    "commandMetadata.webCommandMetadata.apiUrl",
                                    unsubscribeEndpointObj
                                )
                            unsubscribeParams =
                                JsonPathUtils.getString("unsubscribeEndpoint", unsubscribeEndpointObj)
                            unsubscribeClickTrackingParams =
                                JsonPathUtils.getString("clickTrackingParams", unsubscribeEndpointObj)
                        }
                        val channelIconJson =
                            JsonPathUtils.getString(
                                "videoSecondaryInfoRenderer.owner.videoOwnerRenderer.thumbnail.thumbnails",
                                secondaryResultObj
                            )
                        val channelIcon = ItemParser.parseThumbnail(channelIconJson)
                        val channelName = JsonPathUtils
                            .getString(
                                "videoSecondaryInfoRenderer.owner.videoOwnerRenderer.title.runs.text",
                                secondaryResultObj
                            )
                        val channelUrl =
                            JsonPathUtils.getString(
                                "videoSecondaryInfoRenderer.owner.videoOwnerRenderer.title.runs.navigationEndpoint.commandMetadata.webCommandMetadata.url",
                                secondaryResultObj
                            )
                        val channelId =
                            JsonPathUtils.getString(
                                "videoSecondaryInfoRenderer.owner.videoOwnerRenderer.title.runs.navigationEndpoint.browseEndpoint.browseId",
                                secondaryResultObj
                            )
                        val videoDes =
                            parseDescription(
                                JsonPathUtils.getString(
                                    "videoSecondaryInfoRenderer.description.runs",
                                    secondaryResultObj
                                )
                            )
                        videoDetail.des = videoDes
                        videoDetail.subscriberCount = subscriberCount
                        videoDetail.subscribed =
                            BooleanUtils.toBooleanOrDefault(subscribed, false)
                        videoDetail.subscribeUrl = subscribeUrl
                        // Subscribe and unsubscribe endpoints both pass through
                        // ItemParser.formatEndpoint before being stored.
                        videoDetail.subscribeParam = ItemParser.formatEndpoint(subscribeParams)
                        videoDetail.subscribeClickParams = subscribeClickTrackingParams
                        videoDetail.unsubscribeUrl = unsubscribeUrl
                        videoDetail.unsubscribeParam = ItemParser.formatEndpoint(unsubscribeParams)
                        videoDetail.unsubscribeClickParams = unsubscribeClickTrackingParams
                        videoDetail.channelIcon = if (channelIcon.startsWith("http")) channelIcon else "https:$channelIcon"
                        videoDetail.channelName = channelName
                        videoDetail.channelUrl = if (channelUrl.startsWith("http")) channelUrl else "https://www.youtube.com$channelUrl"
                        videoDetail.channelId = channelId
                        videoDetail.watchLater = false
                    } else if (secondaryResultObj.has("itemSectionRenderer")) {
                        val commentsContinuationJson =
                            JsonPathUtils.getString(
                                "itemSectionRenderer.continuations.nextContinuationData",
                                secondaryResultObj
                            )
                        // Saved before the continuation check so that the log below can show the
                        // raw section when comments are missing.
                        commentsResult = secondaryResultObj.toString()
                        // With no continuation, the section's message text is stored as
                        // commentsText and no token is saved.
                        if (TextUtils.isEmpty(commentsContinuationJson)) {
                            val commentsMessage =
                                JsonPathUtils
                                    .getString(
                                        "itemSectionRenderer.contents.messageRenderer.text.runs.text",
                                        secondaryResultObj
                                    )
                            videoDetail.commentsText = commentsMessage
                        } else {
                            // The key comes from the same stripped url that is used when the token
                            // is read back after the loop.
                            val key = ContinuationKeyUtils.getKey(requestParam.url)
                            saveCommentsToken(key, commentsContinuationJson)
                        }
                    }
                    i++
                }
                // The map outlives this call. A value stored by an earlier parse of the same url
                // also counts as present here.
                val commentsContinuation = YoutubeParamsMap.getInstance()
                    .get(YoutubeParamsMap.COMMENTS_CONTINUATION_PREFIX + ContinuationKeyUtils.getKey(requestParam.url))
                val xsrfToken = YoutubeParamsMap.getInstance()
                    .get(YoutubeParamsMap.XSRF_TOKEN_PREFIX + ContinuationKeyUtils.getKey(requestParam.url))
                // The log runs only when the watch-next contents were found and contained at least
                // one entry. The message is the commentsText, or the raw section when commentsText
                // is null or empty.
                if (TextUtils.isEmpty(commentsContinuation) || TextUtils.isEmpty(xsrfToken)) {
                    // the token itself is never reported, only whether it is present
                    HotFixHost.log.log("comments_error",
                        "url" to requestParam.url, "restricted" to if (requestParam.isRestrictedMode) "1" else "0",
                        "live" to if (videoDetail.isLive) "1" else "0", "lan" to requestParam.language,
                        "cou" to requestParam.country, "xsrfToken" to (if (TextUtils.isEmpty(xsrfToken)) "xsrfToken is empty" else "xsrfToken is not empty"),
                        "msg" to (videoDetail.commentsText?.ifEmpty { commentsResult } ?: commentsResult)
                    )
                }
            }
        }
    }

    /**
     * Example: no simpleText and runs [{"text":"1.2M"},{"text":" subscribers"}] give "1.2M",
     * because only the first run's text is used. With neither field present the result is "".
     */
    private fun getSubscriberCount(secondaryResultObj: JSONObject): String {
        var subscriberCountSimpleText =
            JsonPathUtils
                .getString(
                    "videoSecondaryInfoRenderer.owner.videoOwnerRenderer.subscriberCountText.simpleText",
                    secondaryResultObj
                )
        if (TextUtils.isEmpty(subscriberCountSimpleText)) {
            val subscriberCountTextRunsJson =
                JsonPathUtils
                    .getString(
                        "videoSecondaryInfoRenderer.owner.videoOwnerRenderer.subscriberCountText.runs",
                        secondaryResultObj
                    )
            if (TextUtils.isEmpty(subscriberCountTextRunsJson)) {
                subscriberCountSimpleText = ""
            } else {
                val subscriberCountTextRunsArray = JSONArray(subscriberCountTextRunsJson)
                subscriberCountSimpleText = if (subscriberCountTextRunsArray.length() > 0) {
                    val runObj = subscriberCountTextRunsArray.getJSONObject(0)
                    runObj.optString("text")
                } else {
                    ""
                }
            }
        }
        return subscriberCountSimpleText
    }

    /**
     * Stores the comments continuation and its click-tracking params under keys made from the url
     * key, so different videos keep separate tokens. Missing fields are stored as "". Malformed
     * JSON throws JSONException.
     */
    private fun saveCommentsToken(key: String, continuationJson: String) {
        val jsonObject = JSONObject(continuationJson)
        val continuation = jsonObject.optString("continuation")
        val clickTrackingParams = jsonObject.optString("clickTrackingParams")
        YoutubeParamsMap.getInstance()
            .put(YoutubeParamsMap.COMMENTS_CONTINUATION_PREFIX + key, continuation)
        YoutubeParamsMap.getInstance()
            .put(
                YoutubeParamsMap.COMMENTS_CLICK_TRACKING_PREFIX + key,
                clickTrackingParams
            )
    }

    /**
     * 解析描述文本
     *
     * @throws JSONException
     */
    private fun parseDescription(descriptionJson: String?): String {
        // Joins the description runs into one HTML string. Each run's text is HTML-escaped; runs
        // with a navigation endpoint that resolves to a url are wrapped in an anchor with an
        // escaped href. Example: [{"text":"see "},{"text":"here","navigationEndpoint":{...}}]
        // becomes "see <a href=\"...\">here</a>". The <br> and &nbsp; markup is added after
        // escaping, so it is not escaped itself.
        return if (TextUtils.isEmpty(descriptionJson)) {
            ""
        } else {
            val sb = StringBuilder()
            val infoArray = JSONArray(descriptionJson)
            var i = 0
            val count = infoArray.length()
            while (i < count) {
                val infoObj = infoArray.getJSONObject(i)
                val text = TextUtils.htmlEncode(JsonPathUtils.getString("text", infoObj))
                if (infoObj.has("navigationEndpoint")) {
                    val navigationEndpointObject = infoObj.getJSONObject("navigationEndpoint")
                    val url = ItemParser
                        .parseNavigationUrl(navigationEndpointObject)
                    if (!TextUtils.isEmpty(url)) {
                        sb.append("<a href=\"").append(TextUtils.htmlEncode(url)).append("\">")
                            .append(text)
                            .append("</a>")
                    } else {
                        sb.append(text)
                    }
                } else {
                    sb.append(text)
                }
                i++
            }
            // Newlines become "<br>". Each pair of spaces becomes " &nbsp;", so "a  b" turns into
            // "a &nbsp;b" and keeps its width when rendered.
            sb.toString().replace("\\n".toRegex(), "<br>").replace(" {2}".toRegex(), " &nbsp;")
        }
    }

    /**
     * 解析视频额外操作信息
     */
    private fun parseVideoActions(videoDetail: VideoDetail, videoActions: String?) {
        // Only toggle buttons whose default icon is LIKE or DISLIKE are used; every other button
        // is skipped. Building the array happens outside the try, so malformed text there throws
        // to the caller. An exception inside the loop is logged, and fields already set by earlier
        // buttons are kept.
        if (!TextUtils.isEmpty(videoActions)) {
            val buttonArray = JSONArray(videoActions)
            if (buttonArray.length() > 0) {
                try {
                    var i = 0
                    val count = buttonArray.length()
                    while (i < count) {
                        val button = buttonArray.getJSONObject(i)
                        if (button.has("toggleButtonRenderer")) {
                            val iconType =
                                JsonPathUtils
                                    .getString(
                                        "toggleButtonRenderer.defaultIcon.iconType",
                                        button
                                    )
                            if ("LIKE" == iconType) {
                                val isToggled =
                                    JsonPathUtils.getString("toggleButtonRenderer.isToggled", button)
                                val defaultAccessibilityLabel =
                                    JsonPathUtils
                                        .getString(
                                            "toggleButtonRenderer.defaultText.accessibility.accessibilityData.label",
                                            button
                                        )
                                var likeUrl =
                                    JsonPathUtils.getString(
                                        "toggleButtonRenderer.defaultServiceEndpoint.commandMetadata.webCommandMetadata.apiUrl",
                                        button
                                    )
                                // The like URL may instead sit inside
                                // commandExecutorCommand.commands; that path is tried only when
                                // the direct one is empty.
                                if (TextUtils.isEmpty(likeUrl)) {
                                    likeUrl = JsonPathUtils
                                        .getString(
                                            "toggleButtonRenderer.defaultServiceEndpoint.commandExecutorCommand.commands.commandMetadata.webCommandMetadata.apiUrl",
                                            button
                                        )
                                }
                                var likeParams = JsonPathUtils
                                    .getString(
                                        "toggleButtonRenderer.defaultServiceEndpoint.likeEndpoint",
                                        button
                                    )
                                if (TextUtils.isEmpty(likeParams)) {
                                    likeParams = JsonPathUtils
                                        .getString(
                                            "toggleButtonRenderer.defaultServiceEndpoint.commandExecutorCommand.commands.likeEndpoint",
                                            button
                                        )
                                }
                                // Both endpoint texts go through ItemParser.getLikeParams before
                                // they are stored.
                                likeParams = ItemParser.getLikeParams(likeParams)
                                val clickTrackingParams =
                                    JsonPathUtils
                                        .getString(
                                            "toggleButtonRenderer.defaultServiceEndpoint.clickTrackingParams",
                                            button
                                        )
                                val removeLikeUrl =
                                    JsonPathUtils.getString(
                                        "toggleButtonRenderer.toggledServiceEndpoint.commandMetadata.webCommandMetadata.apiUrl",
                                        button
                                    )
                                var removeLikeParams = JsonPathUtils
                                    .getString(
                                        "toggleButtonRenderer.toggledServiceEndpoint.likeEndpoint",
                                        button
                                    )
                                removeLikeParams =
                                    ItemParser.getLikeParams(removeLikeParams)
                                videoDetail.liked =
                                    BooleanUtils.toBooleanOrDefault(isToggled, false)
                                // The like count is read only from the default state's
                                // accessibility label. A label whose digits cannot be parsed
                                // stores the given default, 0.
                                videoDetail.likeCount =
                                    BooleanUtils.toLongOrDefault(
                                        BooleanUtils.extractDigits(
                                            defaultAccessibilityLabel
                                        ), 0L
                                    )
                                videoDetail.likeUrl = likeUrl
                                videoDetail.likeParams = likeParams
                                videoDetail.toggledLikeClickTrackingParams = clickTrackingParams
                                videoDetail.removeLikeUrl = removeLikeUrl
                                videoDetail.removeLikeParams = removeLikeParams
                            } else if ("DISLIKE" == iconType) {
                                // Mirrors the LIKE branch with the same paths and fallbacks,
                                // writing to the dislike fields.
                                val isToggled =
                                    JsonPathUtils.getString("toggleButtonRenderer.isToggled", button)
                                val defaultAccessibilityLabel =
                                    JsonPathUtils
                                        .getString(
                                            "toggleButtonRenderer.defaultText.accessibility.accessibilityData.label",
                                            button
                                        )
                                var dislikeUrl =
                                    JsonPathUtils.getString(
                                        "toggleButtonRenderer.defaultServiceEndpoint.commandMetadata.webCommandMetadata.apiUrl",
                                        button
                                    )
                                if (TextUtils.isEmpty(dislikeUrl)) {
                                    dislikeUrl = JsonPathUtils
                                        .getString(
                                            "toggleButtonRenderer.defaultServiceEndpoint.commandExecutorCommand.commands.commandMetadata.webCommandMetadata.apiUrl",
                                            button
                                        )
                                }
                                var dislikeParams = JsonPathUtils
                                    .getString(
                                        "toggleButtonRenderer.defaultServiceEndpoint.likeEndpoint",
                                        button
                                    )
                                if (TextUtils.isEmpty(dislikeParams)) {
                                    dislikeParams = JsonPathUtils
                                        .getString(
                                            "toggleButtonRenderer.defaultServiceEndpoint.commandExecutorCommand.commands.likeEndpoint",
                                            button
                                        )
                                }
                                dislikeParams =
                                    ItemParser
                                        .getLikeParams(dislikeParams)
                                val clickTrackingParams =
                                    JsonPathUtils
                                        .getString(
                                            "toggleButtonRenderer.defaultServiceEndpoint.clickTrackingParams",
                                            button
                                        )
                                val removeDislikeUrl =
                                    JsonPathUtils.getString(
                                        "toggleButtonRenderer.toggledServiceEndpoint.commandMetadata.webCommandMetadata.apiUrl",
                                        button
                                    )
                                var removeDislikeParams = JsonPathUtils
                                    .getString(
                                        "toggleButtonRenderer.toggledServiceEndpoint.likeEndpoint",
                                        button
                                    )
                                removeDislikeParams =
                                    ItemParser
                                        .getLikeParams(removeDislikeParams)
                                videoDetail.disliked =
                                    BooleanUtils.toBooleanOrDefault(isToggled, false)
                                videoDetail.dislikeCount =
                                    BooleanUtils.toLongOrDefault(
                                        BooleanUtils.extractDigits(
                                            defaultAccessibilityLabel
                                        ), 0L
                                    )
                                videoDetail.dislikeUrl = dislikeUrl
                                videoDetail.dislikeParams = dislikeParams
                                videoDetail.toggledDislikeClickTrackingParams = clickTrackingParams
                                videoDetail.removeDislikeUrl = removeDislikeUrl
                                videoDetail.removeDislikeParams = removeDislikeParams
                            }
                        }
                        i++
                    }
                } catch (e: Exception) {
                    LogUtil.e(
                        "PVideoDetailParser parseVideoActions",
                        LogUtil.getStackTrace(e)
                    )
                }
            }
        }
    }

    /**
     * Reads the recommendation column: it saves the next-page continuation, then collects items
     * from autoplay groups, item sections and direct compact videos, in response order. Any
     * exception discards the items gathered so far and returns an empty list. If secondaryResults
     * is missing, JSONObject fails on its text before saveContinuation runs, so the previously
     * stored continuation stays in place.
     */
    private fun parseRecommendList(jsonArray: JSONArray): List<IVideoItem> {
        val videoList: MutableList<IVideoItem> = ArrayList()
        try {
            val secondaryResultsJson =
                JsonPathUtils.getString("response.contents.twoColumnWatchNextResults.secondaryResults", jsonArray)
            val secondaryResultsObj = JSONObject(secondaryResultsJson)
            val continuationsJson =
                JsonPathUtils.getString("secondaryResults.continuations.nextContinuationData", secondaryResultsObj)
            // Runs before the items are read, and even when the results turn out empty. A missing
            // continuation therefore clears the stored one.
            saveContinuation(continuationsJson)
            val resultsJson = JsonPathUtils.getString("secondaryResults.results", secondaryResultsObj)
            if (!TextUtils.isEmpty(resultsJson)) {
                val resultsArray = JSONArray(resultsJson)
                if (resultsArray.length() > 0) {
                    var i = 0
                    val count = resultsArray.length()
                    while (i < count) {
                        val resultsObject = resultsArray.getJSONObject(i)
                        // `when` takes the first matching key, so an object with several renderer
                        // keys is handled only once, in the order shown.
                        when {
                            resultsObject.has("compactAutoplayRenderer") ->{
                                val contentsJson = JsonPathUtils.getString("compactAutoplayRenderer.contents", resultsObject)
                                if (!TextUtils.isEmpty(contentsJson)) {
                                    val contentArray = JSONArray(contentsJson)
                                    if (contentArray.length() > 0) {
                                        parseAutoPlayList(contentArray, videoList)
                                    }
                                }
                            }

                            // Item sections are handled the same way as autoplay groups: each
                            // entry goes through addVideoItem.
                            resultsObject.has("itemSectionRenderer") -> {
                                val contentsJson = JsonPathUtils.getString("itemSectionRenderer.contents", resultsObject)
                                if (!TextUtils.isEmpty(contentsJson)) {
                                    val contentArray = JSONArray(contentsJson)
                                    if (contentArray.length() > 0) {
                                        parseAutoPlayList(contentArray, videoList)
                                    }
                                }
                            }

                            resultsObject.has("compactVideoRenderer") -> {
                                addVideoItem(resultsObject, videoList)
                            }
                        }
                        i++
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.e(
                "PVideoDetailParser parseRecommendList",
                LogUtil.getStackTrace(e)
            )
            return ArrayList()
        }
        return videoList
    }

    /**
     * Sends every entry through addVideoItem. A non-object entry makes getJSONObject throw, and
     * parseRecommendList catches that.
     */
    private fun parseAutoPlayList(jsonArray: JSONArray, videoList: MutableList<IVideoItem>) {
        var i = 0
        val count = jsonArray.length()
        while (i < count) {
            val jsonObject = jsonArray.getJSONObject(i)
            addVideoItem(jsonObject, videoList)
            i++
        }
    }

    /**
     * Entries for which ItemParser returns null are dropped, so the list holds only parsed items.
     */
    private fun addVideoItem(jsonObj: JSONObject, videoList: MutableList<IVideoItem>) {
        val videoItem = ItemParser.parseVideoItem(jsonObj)
        if (videoItem != null) {
            videoList.add(videoItem)
        }
    }

    /**
     * Every error carries an empty VideoDetail plus the raw response text, so callers always get a
     * non-null detail object.
     */
    override fun errorResponse(
        errorCode: Int,
        msg: String,
        response: String
    ): IBaseResponse<IVideoDetail> {
        return ErrorResponse(errorCode, msg, VideoDetail(), response)
    }
}
