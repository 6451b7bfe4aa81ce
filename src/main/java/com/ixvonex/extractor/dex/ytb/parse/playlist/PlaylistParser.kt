/*
 * Builds the playlist browse requests and turns their JSON replies into IPlaylistInfo results. The
 * first request sends a browse id, and later requests send the continuation and click-tracking
 * values kept in YoutubeParamsMap under tabTag plus playlist id. parseResponse reads the header,
 * owner, videos, stats, like button and privacy from a first page. parseMoreResponse reads only
 * the appended video items from a continuation page and copies the like and stats state that the
 * last parseResponse cached in fields. Both methods store any continuation token under the same
 * key, and hasMoreVideo reports whether one is present afterwards.
 */
package com.ixvonex.extractor.dex.ytb.parse.playlist

import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils

import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.IPlaylistInfo
import com.ixvonex.extractor.base.ytb.model.param.IRequestPlaylistParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.utils.HotFixStringUtils
import com.ixvonex.extractor.dex.common.util.VideoIdUtils
import com.ixvonex.extractor.dex.ytb.parse.bean.PlaylistInfo
import com.ixvonex.extractor.dex.ytb.parse.bean.VideoItem
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import com.ixvonex.extractor.dex.ytb.parse.BaseParser

import org.json.JSONArray
import org.json.JSONObject

/**
 * One instance keeps like, privacy and stats state in fields between calls. parseMoreResponse and
 * errorResponse reuse whatever the last parseResponse left; parseResponse starts them afresh, so a
 * page that lacks stats or a like button carries empty values, not an earlier playlist's.
 */
class PlaylistParser : BaseParser<IRequestPlaylistParam, IPlaylistInfo>() {
    /**
     * The key is built identically here, in parseResponse and in parseMoreResponse, so a token
     * stored by one parse is the one the next request sends.
     */
    override val requestBuilder = ApiRequestBuilder<IRequestPlaylistParam> {
        url = HotFixYtbUrlDef.URL_BASE
        if (it.isRequestMore) {
            // Example: tabTag "t" and a playlist URL whose id is "PL1" give key "tPL1". The map is
            // then read at CONTINUATION_KEY + "tPL1" and CLICK_TRACKING_PARAMS_KEY + "tPL1".
            val key = it.tabTag + VideoIdUtils.getId(it.playlistUrl)
            field("continuation", YoutubeParamsMap.getInstance()[YoutubeParamsMap.CONTINUATION_KEY + key])
            clickTracking(YoutubeParamsMap.getInstance()[YoutubeParamsMap.CLICK_TRACKING_PARAMS_KEY + key])
        } else {
            // A first-page request sends only the browse id, which is "VL" plus the playlist id,
            // e.g. "VLPL1" for id "PL1". It sends no continuation.
            field("browseId", "VL" + VideoIdUtils.getId(it.playlistUrl))
        }
    }


    /**
     * These like fields are written only by parseLikeButton and reset at the start of
     * parseResponse. They stay empty or false unless the page has a like toggle button.
     */
    private var liked = false
    private var privacySelected: String = ""
    private var likeUrl: String = ""
    private var likeEndpoint: String = ""
    private var likeTrackingParams: String = ""
    private var removeLikeUrl: String = ""
    private var removeLikeEndpoint: String = ""
    private var removeLikeTrackingParams: String = ""

    /**
     * The stat fields are filled only by parseStats, by the position of each stat in the stats
     * array.
     */
    private var viewCount: String = ""
    /**
     * Unlike the other stat fields, this one defaults to "0", so a page without stats reports "0"
     * videos rather than an empty count.
     */
    private var videoCount: String = "0"
    private var lastUpdateTime: String = ""
    /**
     * errorResponse derives the result id from this field, so each parse sets it before any early
     * return.
     */
    private var playlistUrl: String = ""

    override fun parseResponse(
        requestParam: IRequestPlaylistParam,
        response: String
    ): IBaseResponse<IPlaylistInfo> {

        // This runs before the reset and before the microformat check, so even the early error
        // result carries this playlist's id and empty like and stats values.
        playlistUrl = requestParam.playlistUrl
        liked = false; privacySelected = ""; likeUrl = ""; likeEndpoint = ""; likeTrackingParams = ""
        removeLikeUrl = ""; removeLikeEndpoint = ""; removeLikeTrackingParams = ""
        viewCount = ""; videoCount = "0"; lastUpdateTime = ""
        // The JSONObject constructor throws JSONException on malformed text, and parseResponse
        // does not catch it, unlike parseMoreResponse.
        val jsonObject = JSONObject(response)
        val microformat = HotFixStringUtils.getValueByKey("microformat.microformatDataRenderer", jsonObject)
        // Without the microformat block there is no title or canonical URL, so the page is treated
        // as failed. The code treats an empty lookup result as absent throughout.
        if (TextUtils.isEmpty(microformat)) {
            return errorResponse(-240000, "contents is empty", jsonObject.toString())
        }

        val microformatObj = JSONObject(microformat)
        val title = microformatObj.optString("title")

        val description =
            HotFixStringUtils.getValueByKey("metadata.playlistMetadataRenderer.description", jsonObject)

        val canonicalUrl = microformatObj.optString("urlCanonical")
            .let { it.takeIf { !it.startsWith("http:") } ?: it.replace("http:", "https:") }
        val playlistImageArr = HotFixStringUtils.getValueByKey("thumbnail.thumbnails", microformatObj)
        val playlistImageUrl: String = ItemParser.parseThumbnail(playlistImageArr)

        // The alert text is collected from the alert's runs. It becomes the result's reason.
        val reason: String = ItemParser.parseRunsText(
            HotFixStringUtils.getValueByKey(
                "alerts.alertWithButtonRenderer.text.runs",
                jsonObject
            )
        )

        var channelId: String = ""
        var channelUrl: String = ""
        var channelImage: String = ""
        var channelName: String = ""
        // When this owner block is missing, the four channel values keep their empty defaults.
        val videoOwner: String = HotFixStringUtils.getValueByKey(
            "sidebar.playlistSidebarRenderer.items.playlistSidebarSecondaryInfoRenderer.videoOwner" +
                    ".videoOwnerRenderer",
            jsonObject
        )
        if (!TextUtils.isEmpty(videoOwner)) {
            val videoOwnerJsonObj = JSONObject(videoOwner)
            channelImage =
                ItemParser.parseThumbnail(HotFixStringUtils.getValueByKey("thumbnail.thumbnails", videoOwnerJsonObj))
            channelName =
                HotFixStringUtils.getValueByKey("title.runs.text", videoOwnerJsonObj)
            channelId =
                HotFixStringUtils.getValueByKey("title.runs.navigationEndpoint.browseEndpoint.browseId", videoOwnerJsonObj)
            channelUrl =
                HotFixStringUtils.getValueByKey(
                    "title.runs.navigationEndpoint.commandMetadata.webCommandMetadata.url",
                    videoOwnerJsonObj
                )
        }

        //解析视频列表
        val videoListStr = HotFixStringUtils.getValueByKey(
            "contents.twoColumnBrowseResultsRenderer.tabs.tabRenderer.content" +
                    ".sectionListRenderer.contents.itemSectionRenderer.contents" +
                    ".playlistVideoListRenderer.contents", jsonObject
        )
        // The list is filled only from page items that are not continuation markers.
        val videoList = arrayListOf<VideoItem>()
        // A token an earlier load of this list left must not outlive a page without one.
        ItemParser.clearContinuation(requestParam.tabTag + VideoIdUtils.getId(requestParam.playlistUrl))
        if (!TextUtils.isEmpty(videoListStr)) {
            val videoListArr = JSONArray(videoListStr)
            if (videoListArr.length() > 0) {
                // The loop runs over every item. A continuation marker stores the next-page token,
                // and any other item is tried as a video.
                for (i in 0 until videoListArr.length()) {
                    val itemObj = videoListArr.getJSONObject(i)
                    if (itemObj.has("continuationItemRenderer")) {
                        ItemParser.saveContinuation(itemObj, requestParam.tabTag + VideoIdUtils.getId(requestParam.playlistUrl))
                    } else {
                        // Items that parseVideoItem returns null for are skipped silently, so the
                        // list can be shorter than the array.
                        ItemParser.parseVideoItem(itemObj)?.apply {
                            val videoUrl = HotFixStringUtils.getValueByKey(
                                "playlistVideoRenderer.navigationEndpoint.commandMetadata.webCommandMetadata" +
                                        ".url", itemObj
                            )
                            originalUrl =
                                if (!TextUtils.isEmpty(videoUrl)) "https://www.youtube" +
                                        ".com$videoUrl" else url
                            val videoMenuStr =
                                HotFixStringUtils.getValueByKey("playlistVideoRenderer.menu.menuRenderer.items", itemObj)
                            // The item's own menu entries are parsed onto the video item before it
                            // is added.
                            ItemParser.parseMenu(this, videoMenuStr)
                            videoList.add(this)
                        }
                    }
                }
            }
        }

        // These three calls fill the instance fields that the apply block below reads, so they
        // must run before the PlaylistInfo is built.
        parseStats(jsonObject)
        parseLikeButton(jsonObject)
        parsePrivacy(jsonObject)

        val playlistInfo = PlaylistInfo().apply {
            like = this@PlaylistParser.liked
            privacySelected = this@PlaylistParser.privacySelected
            likeUrl = this@PlaylistParser.likeUrl
            likeEndpoint = this@PlaylistParser.likeEndpoint
            likeTrackingParams = this@PlaylistParser.likeTrackingParams
            removeLikeUrl = this@PlaylistParser.removeLikeUrl
            removeLikeEndpoint = this@PlaylistParser.removeLikeEndpoint
            removeLikeTrackingParams = this@PlaylistParser.removeLikeTrackingParams
            viewCount = this@PlaylistParser.viewCount
            lastUpdateTime = this@PlaylistParser.lastUpdateTime
            // This reads back the same key the request builder uses. A non-empty token after the
            // loop means another page can be requested.
            val nextPage = YoutubeParamsMap.getInstance()[YoutubeParamsMap.CONTINUATION_KEY + requestParam.tabTag + VideoIdUtils.getId(requestParam.playlistUrl)]
            hasMoreVideo = !TextUtils.isEmpty(nextPage)
            this.videoList = videoList
            this.channelId = channelId
            this.channelUrl = "https://www.youtube.com$channelUrl"
            this.channelImage = channelImage
            this.channelName = channelName
            browserId = ""
            videoCount = this@PlaylistParser.videoCount
            this.reason = reason
            // The id comes from the request URL, while url comes from the page's canonical URL.
            id = VideoIdUtils.getId(requestParam.playlistUrl)
            url = canonicalUrl
            image = playlistImageUrl
            this.title = title
            desc = description
            contentType = ""
        }
        return SuccessResponse(playlistInfo)
    }

    /**
     * This parses a continuation reply. It returns only the new videos plus the cached like and
     * stats state, and it leaves the channel and header fields empty.
     */
    override fun parseMoreResponse(requestParam: IRequestPlaylistParam, response: String): IBaseResponse<IPlaylistInfo> {
        try {
            playlistUrl = requestParam.playlistUrl
            val playlistId = VideoIdUtils.getId(requestParam.playlistUrl)
            // Both stored values are cleared before parsing. A page with no continuation marker
            // then yields hasMoreVideo false, and the builder would send empty values next time.
            YoutubeParamsMap.getInstance()[YoutubeParamsMap.CONTINUATION_KEY + requestParam.tabTag + playlistId] = ""
            YoutubeParamsMap.getInstance()[YoutubeParamsMap.CLICK_TRACKING_PARAMS_KEY + requestParam.tabTag + playlistId] = ""

            val jsonObject = JSONObject(response)
            val items: String = HotFixStringUtils.getValueByKey(
                "onResponseReceivedActions.appendContinuationItemsAction.continuationItems",
                jsonObject
            )
            // A reply without appended items is reported as an error rather than an empty success.
            if (TextUtils.isEmpty(items)) {
                return errorResponse(-240100, "items is empty", jsonObject.toString())
            }
            val itemArray = JSONArray(items)
            // An empty items array falls through to the error below.
            if (itemArray.length() > 0) {
                val videoList = arrayListOf<VideoItem>()
                for (j in 0 until itemArray.length()) {
                    val item = itemArray.getJSONObject(j)

                    // Continuation markers are stored under the same tabTag plus id key that the
                    // builder reads.
                    if (item.has("continuationItemRenderer")) {
                        ItemParser.saveContinuation(item, requestParam.tabTag + playlistId)
                    } else {
                        // Each video item is handled as in parseResponse: relative URLs are made
                        // absolute, the menu is parsed, and null items are skipped.
                        ItemParser.parseVideoItem(item)?.apply {
                            val videoUrl = HotFixStringUtils.getValueByKey(
                                "playlistVideoRenderer.navigationEndpoint.commandMetadata.webCommandMetadata" +
                                        ".url", item
                            )
                            originalUrl =
                                if (!TextUtils.isEmpty(videoUrl)) "https://www.youtube" +
                                        ".com$videoUrl" else url
                            val videoMenuStr =
                                HotFixStringUtils.getValueByKey("playlistVideoRenderer.menu.menuRenderer.items", item)
                            ItemParser.parseMenu(this, videoMenuStr)
                            videoList.add(this)
                        }
                    }
                }
                // The like, view and update values are copied from the fields as the last
                // parseResponse or reset left them. This page does not re-read them.
                val playlistInfo = PlaylistInfo().apply {
                    like = this@PlaylistParser.liked
                    likeUrl = this@PlaylistParser.likeUrl
                    likeEndpoint = this@PlaylistParser.likeEndpoint
                    likeTrackingParams = this@PlaylistParser.likeTrackingParams
                    removeLikeUrl = this@PlaylistParser.removeLikeUrl
                    removeLikeEndpoint = this@PlaylistParser.removeLikeEndpoint
                    removeLikeTrackingParams = this@PlaylistParser.removeLikeTrackingParams
                    viewCount = this@PlaylistParser.viewCount
                    lastUpdateTime = this@PlaylistParser.lastUpdateTime
                    val nextPage = YoutubeParamsMap.getInstance()[YoutubeParamsMap.CONTINUATION_KEY + requestParam.tabTag + playlistId]
                    // This is true only if this page stored a fresh token, because the entry was
                    // cleared at the start of this method.
                    hasMoreVideo = !TextUtils.isEmpty(nextPage)
                    this.videoList = videoList
                    channelId = ""
                    channelUrl = ""
                    channelImage = ""
                    channelName = ""
                    browserId = ""
                    videoCount = this@PlaylistParser.videoCount
                    id = playlistId
                    url = ""
                    image = ""
                    this.title = ""
                    desc = ""
                    contentType = ""
                }

                return SuccessResponse(playlistInfo)
            }
            return errorResponse(-240100, "itemArray is empty", jsonObject.toString())
        } catch (t: Exception) {
            return errorResponse(-10010000, "tag = ${requestParam.tabTag}, ${t::class.java.simpleName}", response)
        }
    }

    /**
     * Even error results carry the cached like and stats state. The id comes from the URL of the
     * page being parsed.
     */
    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<IPlaylistInfo> {
        // Everything taken from the page is left empty here. Only the cached field values and the
        // id are filled in.
        val playlistInfo = PlaylistInfo().apply {
            like = this@PlaylistParser.liked
            likeUrl = this@PlaylistParser.likeUrl
            likeEndpoint = this@PlaylistParser.likeEndpoint
            likeTrackingParams = this@PlaylistParser.likeTrackingParams
            removeLikeUrl = this@PlaylistParser.removeLikeUrl
            removeLikeEndpoint = this@PlaylistParser.removeLikeEndpoint
            removeLikeTrackingParams = this@PlaylistParser.removeLikeTrackingParams
            viewCount = this@PlaylistParser.viewCount
            lastUpdateTime = this@PlaylistParser.lastUpdateTime
            // Error results never offer another page and always carry an empty video list.
            hasMoreVideo = false
            videoList = arrayListOf<VideoItem>()
            channelId = ""
            channelUrl = ""
            channelImage = ""
            channelName = ""
            browserId = ""
            videoCount = this@PlaylistParser.videoCount
            // The id uses the playlistUrl field set by the last parse call, not a parameter of
            // this method.
            id = VideoIdUtils.getId(this@PlaylistParser.playlistUrl)
            url = ""
            image = ""
            this.title = ""
            desc = ""
            contentType = ""
        }
        return ErrorResponse(code, msg, playlistInfo, response)
    }


    /**
     * This stores the count, views and update time in fields, picking each by its position in the
     * stats array. If the array is missing, the values reset in parseResponse remain.
     */
    private fun parseStats(jsonObject: JSONObject) {
        val statsItems: String = HotFixStringUtils.getValueByKey(
            "sidebar.playlistSidebarRenderer.items.playlistSidebarPrimaryInfoRenderer.stats",
            jsonObject
        )
        if (!TextUtils.isEmpty(statsItems)) {
            val statsArray = JSONArray(statsItems)
            for (i in 0 until statsArray.length()) {
                val statObj = statsArray.getJSONObject(i)
                // Position decides meaning: index 0 is the video count, 1 the view count and 2 the
                // update time. Any later entries are ignored.
                when (i) {
                    0 -> {
                        // The count is the joined runs text of the first stat, so it is kept as a
                        // string rather than a number.
                        videoCount = ItemParser.parseRunsText(
                            HotFixStringUtils.getValueByKey(
                                "runs",
                                statObj
                            )
                        )
                    }
                    1 -> {
                        viewCount = HotFixStringUtils.getValueByKey(
                            "simpleText",
                            statObj
                        )
                    }
                    2 -> {
                        // Only the second run's text is kept. For runs ["A ", "B"] the value is
                        // "B", and with fewer than two runs it is "".
                        lastUpdateTime = statObj.optJSONArray("runs")
                            ?.optJSONObject(1)?.optString("text") ?: ""
                    }
                    else -> {
                    }
                }
            }
        }
    }


    /**
     * This records the icon type of the selected privacy dropdown entry. If no entry is selected,
     * the value stays as parseResponse reset it.
     */
    private fun parsePrivacy(jsonObject: JSONObject) {
        val privacyForm: String = HotFixStringUtils.getValueByKey(
            "sidebar.playlistSidebarRenderer.items.playlistSidebarPrimaryInfoRenderer.privacyForm",
            jsonObject
        )
        if (!TextUtils.isEmpty(privacyForm)) {
            val formObj = JSONObject(privacyForm)
            val entries: String = HotFixStringUtils.getValueByKey(
                "dropdownFormFieldRenderer.dropdown.dropdownRenderer.entries",
                formObj
            )
            if (!TextUtils.isEmpty(entries)) {
                val entriesArr = JSONArray(entries)
                // Every entry is visited, so if several are marked selected, the last one wins.
                for (i in 0 until entriesArr.length()) {
                    val entryObj = entriesArr.getJSONObject(i)
                    // Entries without a privacyDropdownItemRenderer are skipped.
                    val entrySegment = entryObj.optJSONObject("privacyDropdownItemRenderer")
                    if (entrySegment != null) {
                        // optBoolean yields false when the flag is missing, so unmarked entries
                        // are never chosen.
                        val isSelected = entrySegment.optBoolean("isSelected")
                        if (isSelected) {
                            privacySelected =
                                entrySegment.optJSONObject("icon")?.optString("iconType") ?: ""
                        }
                    }
                }
            }
        }
    }

    /**
     * This reads the toggle button and stores the like and remove-like request data in fields.
     * Which side is which depends on the button's current status.
     */
    private fun parseLikeButton(jsonObject: JSONObject) {
        val menu: String = HotFixStringUtils.getValueByKey(
            "sidebar.playlistSidebarRenderer.items.playlistSidebarPrimaryInfoRenderer.menu.menuRenderer" +
                    ".topLevelButtons.toggleButtonRenderer", jsonObject
        )
        if (!TextUtils.isEmpty(menu)) {
            val menuObj = JSONObject(menu)
            val iconType =
                menuObj.optJSONObject("defaultIcon")?.optString("iconType") ?: ""
            // The toggled flag is stored whatever the icon type is. The endpoint fields below are
            // set only for the PLAYLIST_ADD icon.
            liked = menuObj.optBoolean("isToggled")
            // For any other icon type, the like and remove-like fields keep their reset empty
            // values.
            if (iconType == "PLAYLIST_ADD") {
                val likeStatus: String = HotFixStringUtils.getValueByKey(
                    "defaultServiceEndpoint.likeEndpoint.status",
                    menuObj
                )
                val likeApiUrl: String = HotFixStringUtils.getValueByKey(
                    "defaultServiceEndpoint.commandMetadata.webCommandMetadata.apiUrl",
                    menuObj
                )

                val likeTrackingParamsLocal: String = HotFixStringUtils.getValueByKey(
                    "defaultServiceEndpoint.clickTrackingParams",
                    menuObj
                )
                // The stored endpoint is re-serialized without its status field. The copy is
                // parsed from a string, so menuObj itself keeps its status.
                var likeEndpointLocal = HotFixStringUtils.getValueByKey(
                    "defaultServiceEndpoint.likeEndpoint", menuObj
                )
                if (!TextUtils.isEmpty(likeEndpointLocal)) {
                    val likeEndpointObj =
                        JSONObject(likeEndpointLocal)
                    likeEndpointObj.remove("status")
                    likeEndpointLocal =
                        ItemParser.formatEndpoint(likeEndpointObj.toString())
                }

                val removeLikeApiUrlLocal: String = HotFixStringUtils.getValueByKey(
                    "toggledServiceEndpoint.commandMetadata.webCommandMetadata.apiUrl",
                    menuObj
                )
                val removeLikeTrackingParamsLocal: String = HotFixStringUtils.getValueByKey(
                    "toggledServiceEndpoint.clickTrackingParams",
                    menuObj
                )

                // The toggled endpoint is processed the same way as the default one: status is
                // dropped, and the rest goes through ItemParser.formatEndpoint.
                var removeLikeEndpointLocal =
                    HotFixStringUtils.getValueByKey("toggledServiceEndpoint.likeEndpoint", menuObj)
                if (!TextUtils.isEmpty(removeLikeEndpointLocal)) {
                    val removeLikeEndpointObj =
                        JSONObject(removeLikeEndpointLocal)
                    removeLikeEndpointObj.remove("status")
                    removeLikeEndpointLocal =
                        ItemParser.formatEndpoint(removeLikeEndpointObj.toString())
                }

                // With status "LIKE", the default endpoint feeds the like fields and the toggled
                // endpoint feeds the remove fields. With any other status, including empty, the
                // two sides swap.
                if (likeStatus == "LIKE") {
                    likeUrl = likeApiUrl
                    likeTrackingParams = likeTrackingParamsLocal
                    // Only the quoted key text is renamed, e.g. "likeParams": becomes "params":.
                    // Values and other keys stay as they are.
                    likeEndpoint =
                        likeEndpointLocal.replace("\"likeParams\"", "\"params\"")

                    removeLikeUrl = removeLikeApiUrlLocal
                    removeLikeTrackingParams = removeLikeTrackingParamsLocal
                    removeLikeEndpoint =
                        removeLikeEndpointLocal.replace("\"removeLikeParams\"", "\"params\"")
                } else {
                    // In this branch, the like fields take the toggled endpoint's URL, tracking
                    // params and endpoint, and the remove fields take the default endpoint's.
                    likeUrl = removeLikeApiUrlLocal
                    likeTrackingParams = removeLikeTrackingParamsLocal
                    likeEndpoint =
                        removeLikeEndpointLocal.replace("\"likeParams\"", "\"params\"")

                    removeLikeUrl = likeApiUrl
                    removeLikeTrackingParams = likeTrackingParamsLocal
                    removeLikeEndpoint =
                        likeEndpointLocal.replace("\"removeLikeParams\"", "\"params\"")
                }
            }
        }
    }
}
