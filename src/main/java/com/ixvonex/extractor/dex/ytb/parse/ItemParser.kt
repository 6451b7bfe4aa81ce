/*
 * Converts the site's JSON renderer objects into the extractor's bean types and keeps the request
 * fragments that later action requests need. List parsers pass each entry to parseItem,
 * parseVideoItem, parsePlaylistItem or parseChannelItem. These read text through textOf and
 * JsonPathUtils paths, and images through parseThumbnail and absoluteUrl. Menu and button readers
 * store api urls, tracking params and fragments made by formatEndpoint. saveContinuation and
 * clearContinuation write the shared YoutubeParamsMap that BaseRequestBuilder reads for the next
 * page, and normalize rewrites browse answers before list parsing.
 */
package com.ixvonex.extractor.dex.ytb.parse

import com.ixvonex.extractor.base.ytb.model.IBaseItem
import com.ixvonex.extractor.base.ytb.model.IChannelItem
import com.ixvonex.extractor.base.ytb.model.ICommentAction
import com.ixvonex.extractor.base.ytb.model.ILikedVideoItem
import com.ixvonex.extractor.base.ytb.model.IPlaylistItem
import com.ixvonex.extractor.base.ytb.model.IVideoItem
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.common.util.VideoIdUtils
import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.bean.ChannelItem
import com.ixvonex.extractor.dex.ytb.parse.bean.PlaylistItem
import com.ixvonex.extractor.dex.ytb.parse.bean.VideoItem
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.ChannelTabItem
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.CommentAction
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.CommentItem
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the site's JSON renderers into beans: videos, playlists, channels, comments, menus,
 * thumbnails, text runs, endpoints and continuation entries.
 *
 * Nothing here throws on odd input: a renderer that cannot be read gives null (or "" /
 * an empty list), so list parsers can skip it.
 *
 * Endpoint text convention ([formatEndpoint]): an endpoint object such as
 * `{"target":{"videoId":"x"},"params":"p"}` is kept as its inner text `"target":{"videoId":"x"},"params":"p"`,
 * i.e. the compact JSON with the outer braces taken off once. Request builders wrap it in `{…}`
 * again and merge its members into the request body. Keys stay visible, so callers may still rename
 * them with a plain text replace.
 */
object ItemParser {

    /**
     * Base of every absolute url built here; siteUrl appends paths to it.
     */
    private const val SITE = HotFixYtbUrlDef.URL_YTB_HOME_PAGE
    /**
     * Compared against playlistEditEndpoint.playlistId to tell watch-later edits from edits to
     * other playlists.
     */
    private const val WATCH_LATER_PLAYLIST = "WL"

    /** Renderer keys that hold one video. */
    private val VIDEO_RENDERERS = listOf(
        "videoRenderer",
        "gridVideoRenderer",
        "compactVideoRenderer",
        "playlistVideoRenderer",
        "playlistPanelVideoRenderer",
        "reelItemRenderer"
    )

    /** Renderer keys that hold one playlist or mix. */
    private val PLAYLIST_RENDERERS = listOf(
        "gridPlaylistRenderer",
        "playlistRenderer",
        "compactPlaylistRenderer",
        "gridRadioRenderer",
        "radioRenderer",
        "compactRadioRenderer"
    )

    // ---------------------------------------------------------------------------------------------
    // Video items

    /**
     * Reads one list entry wrapping a video renderer (`{videoRenderer: …}`, `{gridVideoRenderer: …}`,
     * `{compactVideoRenderer: …}`, `{playlistVideoRenderer: …}`, `{playlistPanelVideoRenderer: …}`,
     * `{reelItemRenderer: …}`, or any of these inside `richItemRenderer.content`). Returns null for
     * continuation entries, other renderers and videos without an id.
     *
     * The watch-later fields are filled from the thumbnail's watch-later toggle when there is one;
     * the menu parsers may refine them later.
     */
    fun parseVideoItem(json: JSONObject): VideoItem? {
        // Any exception, such as getJSONObject failing, becomes null, so one bad entry never stops
        // a list.
        return try {
            val entry = unwrapRichItem(json)
            // When an entry holds several renderer keys, the first one in VIDEO_RENDERERS order
            // wins.
            val key = VIDEO_RENDERERS.firstOrNull { entry.optJSONObject(it) != null } ?: return null
            readVideo(entry.getJSONObject(key))
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Reads one entry of a mixed feed (home page rich items): a video, else a playlist or mix, else
     * null (ads, shelves, continuation entries).
     */
    fun parseItem(json: JSONObject): IBaseItem? = parseVideoItem(json) ?: parsePlaylistItem(json)

    private fun readVideo(renderer: JSONObject): VideoItem? {
        // optString gives "" for a missing videoId, so such renderers return null.
        val id = renderer.optString("videoId")
        if (id.isEmpty()) return null
        val item = VideoItem()
        item.id = id
        // Example: id "abc" gives SITE + "/watch?v=abc".
        item.url = "$SITE/watch?v=$id"
        item.contentType = "video"
        // Some renderers keep the title under headline instead of title.
        item.title = textOf(renderer, "title").ifEmpty { textOf(renderer, "headline") }
        item.image = absoluteUrl(parseThumbnail(JsonPathUtils.getValue("thumbnail.thumbnails", renderer)))
        // The description falls back to the detailed snippet runs, then to the title's
        // accessibility label.
        item.desc = textOf(renderer, "descriptionSnippet")
            .ifEmpty { parseRunsText(JsonPathUtils.getValue("detailedMetadataSnippets.snippetText.runs", renderer)) }
            .ifEmpty { JsonPathUtils.getValue("title.accessibility.accessibilityData.label", renderer) }

        val navigationUrl = JsonPathUtils.getValue("navigationEndpoint.commandMetadata.webCommandMetadata.url", renderer)
        // The navigation path, made absolute, wins; without one, originalUrl equals url.
        item.originalUrl = if (navigationUrl.isNotEmpty()) siteUrl(navigationUrl) else item.url

        // The channel comes from the first byline run that links to it.
        val byline = listOf("shortBylineText", "longBylineText", "ownerText")
            .map { JsonPathUtils.getValue(it, renderer) }
            .firstOrNull { it.isNotEmpty() } ?: ""
        // Uses the first non-empty of short byline, long byline and owner text; when all are
        // empty, the channel fields are not written.
        if (byline.isNotEmpty()) {
            item.channelName = JsonPathUtils.getValue("runs.text", byline)
                .ifEmpty { JsonPathUtils.getValue("simpleText", byline) }
            item.channelId = JsonPathUtils.getValue("runs.navigationEndpoint.browseEndpoint.browseId", byline)
            val channelPath = JsonPathUtils.getValue("runs.navigationEndpoint.commandMetadata.webCommandMetadata.url", byline)
                .ifEmpty { JsonPathUtils.getValue("runs.navigationEndpoint.browseEndpoint.canonicalBaseUrl", byline) }
            // Channel url order: the byline's page url, then its canonical base url, then a
            // /channel/ url built from the id, else "".
            item.channelUrl = when {
                channelPath.isNotEmpty() -> siteUrl(channelPath)
                item.channelId.isNotEmpty() -> "$SITE/channel/${item.channelId}"
                else -> ""
            }
        }
        // The channel avatar tries the link renderer's thumbnail first, then channelThumbnail.
        item.channelImage = absoluteUrl(
            parseThumbnail(
                JsonPathUtils.getValue("channelThumbnailSupportedRenderers.channelThumbnailWithLinkRenderer.thumbnail.thumbnails", renderer)
                    .ifEmpty { JsonPathUtils.getValue("channelThumbnail.thumbnails", renderer) }
            )
        )

        // Playlist entries carry views and age as runs of videoInfo: "1.2M views", " • ", "3 years ago".
        val videoInfo = renderer.optJSONObject("videoInfo")?.optJSONArray("runs")
        // Index 2 skips the separator run at index 1. optJSONObject gives null past the end, so a
        // short runs array yields "".
        item.publishedAt = textOf(renderer, "publishedTimeText")
            .ifEmpty { videoInfo?.optJSONObject(2)?.optString("text") ?: "" }
        // The view count prefers the short form, then the full text, then run 0 of videoInfo.
        item.viewCount = textOf(renderer, "shortViewCountText")
            .ifEmpty { textOf(renderer, "viewCountText") }
            .ifEmpty { videoInfo?.optJSONObject(0)?.optString("text") ?: "" }
        // Without lengthText the overlay supplies the duration, which may be a status word rather
        // than a time.
        item.duration = textOf(renderer, "lengthText")
            .ifEmpty { overlayText(renderer) }

        val percent = JsonPathUtils.getValue(
            "thumbnailOverlays.thumbnailOverlayResumePlaybackRenderer.percentDurationWatched", renderer
        )
        // Example: "37.5" gives 37; a missing or non-numeric value gives 0.
        item.percentWatched = percent.toDoubleOrNull()?.toInt() ?: 0

        // The watch-later fields stay unset when no watch-later toggle is found.
        readWatchLaterToggle(renderer, item)
        return item
    }

    /** The time-status overlay text (duration, "LIVE", "SHORTS"). */
    private fun overlayText(renderer: JSONObject): String {
        // Empty when there is no time-status overlay; otherwise simpleText is tried before runs.
        val text = JsonPathUtils.getValue("thumbnailOverlays.thumbnailOverlayTimeStatusRenderer.text", renderer)
        if (text.isEmpty()) return ""
        return JsonPathUtils.getValue("simpleText", text).ifEmpty { parseRunsText(JsonPathUtils.getValue("runs", text)) }
    }

    /**
     * The thumbnail's watch-later toggle: untoggled = add to watch later, toggled = remove. The
     * toggle state says whether the video is on the list now.
     */
    private fun readWatchLaterToggle(renderer: JSONObject, item: IVideoItem) {
        val overlays = renderer.optJSONArray("thumbnailOverlays") ?: return
        for (i in 0 until overlays.length()) {
            // Overlays other than toggle buttons are skipped.
            val toggle = overlays.optJSONObject(i)?.optJSONObject("thumbnailOverlayToggleButtonRenderer") ?: continue
            val addEndpoint = toggle.optJSONObject("untoggledServiceEndpoint")
            val removeEndpoint = toggle.optJSONObject("toggledServiceEndpoint")
            val add = addEndpoint?.let { findPlaylistEdit(it) }
            val remove = removeEndpoint?.let { findPlaylistEdit(it) }
            val icon = JsonPathUtils.getValue("untoggledIcon.iconType", toggle)
            // A toggle counts as watch later by its icon, or by either endpoint editing playlist
            // WL.
            val isWatchLater = icon.equals("WATCH_LATER", ignoreCase = true) ||
                    add?.edit?.optString("playlistId") == WATCH_LATER_PLAYLIST ||
                    remove?.edit?.optString("playlistId") == WATCH_LATER_PLAYLIST
            // Other toggles are passed over, and the return below means only the first watch-later
            // toggle is read.
            if (!isWatchLater) continue
            if (add != null) setWatchLaterAdd(item, add)
            if (remove != null) setWatchLaterRemove(item, remove)
            // A missing isToggled reads as false, meaning the video is not on the list.
            item.isWatchLater = toggle.optBoolean("isToggled", false)
            return
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Menus

    /**
     * Reads a video's menu (`….menu.menuRenderer.items` array text) into the item's action fields:
     * - "Save to Watch later" (a playlistEditEndpoint on playlist WL adding the video): watchLaterUrl
     *   (the endpoint's apiUrl), watchLaterTrackingParams, watchLaterEndPoint (the playlistEditEndpoint
     *   inner text, see [formatEndpoint]);
     * - "Remove from Watch later" (a playlistEditEndpoint on WL removing it): the removeWatchLater*
     *   fields, and isWatchLater = true;
     * - "Remove from Liked videos" (a likeEndpoint whose apiUrl ends in "removelike"), only on an
     *   [ILikedVideoItem]: removeLikeUrl, removeLikeTrackingParams, removeLikeEndPoint (the likeEndpoint
     *   without status/actions/likeParams, as inner text).
     * Items that are not videos, an empty menu and unreadable entries are left as they are.
     */
    fun parseMenu(item: IBaseItem, menuItemsJson: String?) {
        // Only video items carry these fields; anything else returns unchanged.
        if (item !is IVideoItem || menuItemsJson.isNullOrBlank()) return
        val items = try {
            // Unparseable menu text returns before any field is written.
            JSONArray(menuItemsJson)
        } catch (e: Exception) {
            return
        }
        for (i in 0 until items.length()) {
            // Only menuServiceItemRenderer entries with a serviceEndpoint are looked at; other
            // entries are skipped.
            val renderer = items.optJSONObject(i)?.optJSONObject("menuServiceItemRenderer") ?: continue
            val endpoint = renderer.optJSONObject("serviceEndpoint") ?: continue
            val icon = JsonPathUtils.getValue("icon.iconType", renderer)

            // A playlist edit entry is handled completely here and is never also checked for like
            // removal.
            val playlistEdit = findPlaylistEdit(endpoint)
            if (playlistEdit != null) {
                applyPlaylistEdit(item, icon, playlistEdit)
                continue
            }
            if (item is ILikedVideoItem) {
                val apiUrl = endpointApiUrl(endpoint)
                val like = endpoint.optJSONObject("likeEndpoint")
                // Both conditions are needed, because the likeEndpoint alone does not show whether
                // it adds or removes a like.
                if (like != null && apiUrl.endsWith("removelike")) {
                    // Works on a copy, so removing keys leaves the parsed menu tree unchanged.
                    val copy = JSONObject(like.toString())
                    copy.remove("status")
                    copy.remove("actions")
                    copy.remove("likeParams")
                    item.removeLikeUrl = apiUrl
                    item.removeLikeTrackingParams = endpoint.optString("clickTrackingParams")
                    item.removeLikeEndPoint = formatEndpoint(copy.toString())
                }
            }
        }
    }

    /** A playlistEditEndpoint and the api url / tracking params of the command that carries it. */
    private class PlaylistEdit(val edit: JSONObject, val apiUrl: String, val trackingParams: String)

    /**
     * Finds a playlistEditEndpoint in an endpoint, directly or inside commandExecutorCommand.commands.
     * Api url and tracking params come from the command holding it, else from the outer endpoint.
     */
    private fun findPlaylistEdit(endpoint: JSONObject): PlaylistEdit? {
        /**
         * A direct playlistEditEndpoint takes its api url and tracking from the endpoint itself.
         */
        endpoint.optJSONObject("playlistEditEndpoint")?.let {
            return PlaylistEdit(it, endpointApiUrl(endpoint), endpoint.optString("clickTrackingParams"))
        }
        /**
         * An endpoint with neither a direct edit nor a command list gives null.
         */
        val commands = endpoint.optJSONObject("commandExecutorCommand")?.optJSONArray("commands") ?: return null
        for (i in 0 until commands.length()) {
            val command = commands.optJSONObject(i) ?: continue
            val edit = command.optJSONObject("playlistEditEndpoint") ?: continue
            // Only the first command holding an edit is used; its empty values fall back to the
            // outer endpoint's.
            return PlaylistEdit(
                edit,
                endpointApiUrl(command).ifEmpty { endpointApiUrl(endpoint) },
                command.optString("clickTrackingParams").ifEmpty { endpoint.optString("clickTrackingParams") }
            )
        }
        return null
    }

    private fun applyPlaylistEdit(item: IVideoItem, icon: String, edit: PlaylistEdit) {
        val playlistId = edit.edit.optString("playlistId")
        val action = JsonPathUtils.getValue("actions.action", edit.edit)
        // An empty playlistId counts as watch later only when the menu icon says WATCH_LATER.
        val onWatchLater = playlistId == WATCH_LATER_PLAYLIST ||
                (playlistId.isEmpty() && icon.equals("WATCH_LATER", ignoreCase = true))
        if (!onWatchLater) return
        // Any action starting with ACTION_REMOVE counts as a removal and marks the item as saved.
        // Actions other than ACTION_ADD_VIDEO leave the item unchanged.
        if (action.startsWith("ACTION_REMOVE")) {
            item.isWatchLater = true
            setWatchLaterRemove(item, edit)
        } else if (action == "ACTION_ADD_VIDEO") {
            setWatchLaterAdd(item, edit)
        }
    }

    /** The "add to watch later" fields: api url, tracking params, endpoint inner text. */
    private fun setWatchLaterAdd(item: IVideoItem, edit: PlaylistEdit) {
        item.watchLaterUrl = edit.apiUrl
        item.watchLaterTrackingParams = edit.trackingParams
        item.watchLaterEndPoint = formatEndpoint(edit.edit.toString())
    }

    /** The "remove from watch later" fields: api url, tracking params, endpoint inner text. */
    private fun setWatchLaterRemove(item: IVideoItem, edit: PlaylistEdit) {
        item.removeWatchLaterUrl = edit.apiUrl
        item.removeWatchLaterTrackingParams = edit.trackingParams
        item.removeWatchLaterEndPoint = formatEndpoint(edit.edit.toString())
    }

    /**
     * Gives "" when the endpoint has no apiUrl, which is what triggers the callers' ifEmpty
     * fallbacks.
     */
    private fun endpointApiUrl(endpoint: JSONObject): String =
        JsonPathUtils.getValue("commandMetadata.webCommandMetadata.apiUrl", endpoint)

    // ---------------------------------------------------------------------------------------------
    // Thumbnails

    /**
     * Picks the largest image of a thumbnails array text (`[{url, width, height}, …]`); on equal or
     * missing widths the later one wins, as the site lists them smallest first. The url is returned as
     * given (it may start with "//"); "" when there is none.
     */
    fun parseThumbnail(thumbnails: String?): String {
        // Null, empty or blank text gives "".
        if (thumbnails.isNullOrBlank()) return ""
        return try {
            val array = JSONArray(thumbnails)
            var best = ""
            // Starting at -1 lets an entry without a width, read as 0, still be chosen.
            var bestWidth = -1
            for (i in 0 until array.length()) {
                val thumb = array.optJSONObject(i) ?: continue
                val url = thumb.optString("url")
                if (url.isEmpty()) continue
                val width = thumb.optInt("width", 0)
                // Using >= makes the later entry win a tie. Example: widths 168, 336, 336 pick the
                // third url, and entries with no width all pick the last url.
                if (width >= bestWidth) {
                    best = url
                    bestWidth = width
                }
            }
            // Text that is not a JSON array ends in the catch and gives "".
            best
        } catch (e: Exception) {
            ""
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Text runs

    /**
     * Joins the `text` of every run of a runs array text. Also accepts a text object
     * (`{simpleText}` / `{runs}`); other non-JSON text comes back as it is, "" for empty input.
     */
    fun parseRunsText(runs: String?): String {
        if (runs.isNullOrEmpty()) return ""
        val trimmed = runs.trim()
        // Text that starts like JSON but does not parse gives "" rather than the raw text; text
        // that is not JSON is returned untrimmed.
        return try {
            when {
                // Example: [{"text":"Hello "},{"text":"world"}] gives "Hello world".
                trimmed.startsWith("[") -> joinRuns(JSONArray(trimmed))
                trimmed.startsWith("{") -> {
                    val obj = JSONObject(trimmed)
                    // An object with runs joins them; otherwise it gives its simpleText, or ""
                    // when that is missing too.
                    obj.optJSONArray("runs")?.let { joinRuns(it) } ?: obj.optString("simpleText")
                }
                else -> runs
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The date of an about page's `joinedDateText.runs`: the runs after the first one (the "Joined"
     * label, in the page language); with a single run, its text without a leading "Joined".
     */
    fun parseJoinedDate(runs: String?): String {
        // Null or blank text gives "".
        if (runs.isNullOrBlank()) return ""
        return try {
            val trimmed = runs.trim()
            if (trimmed.startsWith("[")) {
                val array = JSONArray(trimmed)
                // Example: runs [{"text":"Joined "},{"text":"D"}] give "D"; the label run is
                // dropped whatever its language.
                if (array.length() > 1) {
                    val sb = StringBuilder()
                    for (i in 1 until array.length()) {
                        sb.append(array.optJSONObject(i)?.optString("text") ?: "")
                    }
                    return sb.toString().trim()
                }
            }
            // With a single run or non-array text, a leading "joined" in any letter case is
            // removed; a label in another language stays.
            parseRunsText(trimmed).trim().replaceFirst(Regex("^joined\\s*", RegexOption.IGNORE_CASE), "").trim()
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Runs without text, and entries that are not objects, add nothing.
     */
    private fun joinRuns(array: JSONArray): String {
        val sb = StringBuilder()
        for (i in 0 until array.length()) {
            sb.append(array.optJSONObject(i)?.optString("text") ?: "")
        }
        return sb.toString()
    }

    /** A text object member (`{simpleText}` or `{runs}`) of [obj] as plain text. */
    private fun textOf(obj: JSONObject, key: String): String {
        // A plain string member is returned as is; a number or other non-object value gives ""
        // because of the is String check.
        val text = obj.optJSONObject(key) ?: return obj.optString(key).takeIf { obj.opt(key) is String } ?: ""
        val simple = text.optString("simpleText")
        // simpleText wins over runs when both exist.
        if (simple.isNotEmpty()) return simple
        return text.optJSONArray("runs")?.let { joinRuns(it) } ?: ""
    }

    // ---------------------------------------------------------------------------------------------
    // Endpoints

    /**
     * An endpoint object's text as a request fragment: the compact JSON with its outer braces taken
     * off once (`{"a":1}` -> `"a":1`). Keys stay visible. "" stays "", text that is not an object
     * comes back trimmed.
     */
    fun formatEndpoint(endpoint: String?): String {
        // Null or blank input gives "".
        if (endpoint.isNullOrBlank()) return ""
        var text = endpoint.trim()
        // Only brace-wrapped text is stripped; anything else is returned trimmed.
        if (text.startsWith("{") && text.endsWith("}")) {
            // Normalise to compact JSON first, so the fragment never has stray whitespace.
            text = try {
                // Malformed object text keeps its original spacing but still loses its outer
                // braces below.
                JSONObject(text).toString()
            } catch (e: Exception) {
                text
            }
            // One brace is removed at each end, so inner objects keep theirs. Example:
            // {"a":{"b":1}} gives "a":{"b":1}.
            return text.removePrefix("{").removeSuffix("}")
        }
        return text
    }

    /**
     * A video like/dislike button's likeEndpoint as a request fragment: `status` is dropped (the
     * button's api url says what it does) and the params key (`likeParams`, `removeLikeParams`,
     * `dislikeParams`, `removeDislikeParams`) becomes `params`, as the rating request expects; then
     * [formatEndpoint]. "" stays "".
     */
    fun getLikeParams(likeEndpoint: String?): String {
        // Null or blank input gives "".
        if (likeEndpoint.isNullOrBlank()) return ""
        val obj = try {
            JSONObject(likeEndpoint)
        } catch (e: Exception) {
            // Text that is not a JSON object goes to formatEndpoint unchanged.
            return formatEndpoint(likeEndpoint)
        }
        obj.remove("status")
        // The first params key found becomes params; later ones are only removed, and an existing
        // params key is never overwritten. Example: {"status":"LIKE","likeParams":"p"} gives
        // "params":"p".
        for (key in listOf("likeParams", "removeLikeParams", "dislikeParams", "removeDislikeParams")) {
            if (obj.has(key)) {
                val value = obj.opt(key)
                obj.remove(key)
                if (!obj.has("params")) obj.put("params", value)
            }
        }
        return formatEndpoint(obj.toString())
    }

    /**
     * The address a description link points at: an external link's target (the site's redirect
     * link is unwrapped to its `q`), else the endpoint's page url made absolute, else a watch or
     * channel url from its watch/browse endpoint. "" when there is none.
     */
    fun parseNavigationUrl(navigationEndpoint: JSONObject?): String {
        if (navigationEndpoint == null) return ""
        val external = JsonPathUtils.getValue("urlEndpoint.url", navigationEndpoint)
        if (external.isNotEmpty()) {
            // Relative external paths are made absolute before the redirect check.
            return unwrapRedirect(siteUrl(external))
        }
        val pageUrl = JsonPathUtils.getValue("commandMetadata.webCommandMetadata.url", navigationEndpoint)
        // The page url comes second, so the watch and browse endpoints are used only when no url
        // is given.
        if (pageUrl.isNotEmpty()) return unwrapRedirect(siteUrl(pageUrl))
        val videoId = JsonPathUtils.getValue("watchEndpoint.videoId", navigationEndpoint)
        if (videoId.isNotEmpty()) return "$SITE/watch?v=$videoId"
        val canonical = JsonPathUtils.getValue("browseEndpoint.canonicalBaseUrl", navigationEndpoint)
        if (canonical.isNotEmpty()) return siteUrl(canonical)
        val browseId = JsonPathUtils.getValue("browseEndpoint.browseId", navigationEndpoint)
        // Only browse ids starting with "UC" become a /channel/ url; other ids give "".
        if (browseId.startsWith("UC")) return "$SITE/channel/$browseId"
        return ""
    }

    private fun unwrapRedirect(url: String): String {
        // Any url containing "/redirect?" is replaced by its q query value, or kept when q is
        // missing or empty.
        if (!url.contains("/redirect?")) return url
        return VideoIdUtils.queryValue(url, "q").ifEmpty { url }
    }

    // ---------------------------------------------------------------------------------------------
    // Continuation entries

    /**
     * Stores a continuation entry (`{continuationItemRenderer: …}` or the renderer itself) for the
     * next "more" request: `continuationEndpoint.continuationCommand.token` under
     * [YoutubeParamsMap.CONTINUATION_KEY] + [key] and `continuationEndpoint.clickTrackingParams` under
     * [YoutubeParamsMap.TRACKING_KEY] + [key]. The button layout (`button.buttonRenderer.command`) is
     * read when the endpoint layout has no token. Both values are always written, "" when absent.
     */
    fun saveContinuation(json: JSONObject, key: String) {
        // Accepts either the wrapper entry or the renderer itself.
        val renderer = json.optJSONObject("continuationItemRenderer") ?: json
        var token = JsonPathUtils.getValue("continuationEndpoint.continuationCommand.token", renderer)
        var tracking = JsonPathUtils.getValue("continuationEndpoint.clickTrackingParams", renderer)
        // The button layout replaces both values only when the endpoint layout gave no token, so
        // its tracking never pairs with an endpoint token.
        if (token.isEmpty()) {
            token = JsonPathUtils.getValue("button.buttonRenderer.command.continuationCommand.token", renderer)
            tracking = JsonPathUtils.getValue("button.buttonRenderer.command.clickTrackingParams", renderer)
        }
        val params = YoutubeParamsMap.getInstance()
        // Writing "" when nothing is found leaves an empty token, which BaseRequestBuilder treats
        // as no continuation. Example: key "home" writes CONTINUATION_KEY + "home".
        params[YoutubeParamsMap.CONTINUATION_KEY + key] = token
        params[YoutubeParamsMap.TRACKING_KEY + key] = tracking
    }

    /** Drops the token and tracking stored under [key], so that a page without a continuation ends the list. */
    fun clearContinuation(key: String) {
        // Later "more" requests for this key then go out without a continuation, unless
        // prepareParams sets one.
        YoutubeParamsMap.getInstance().remove(YoutubeParamsMap.CONTINUATION_KEY + key)
        YoutubeParamsMap.getInstance().remove(YoutubeParamsMap.TRACKING_KEY + key)
    }

    // ---------------------------------------------------------------------------------------------
    // Playlists

    /**
     * Reads one entry wrapping a playlist or mix renderer (`gridPlaylistRenderer`,
     * `playlistRenderer`, `compactPlaylistRenderer`, `gridRadioRenderer`, `radioRenderer`,
     * `compactRadioRenderer`, also inside `richItemRenderer.content`). Returns null for continuation
     * entries, other renderers and entries without a playlist id.
     */
    fun parsePlaylistItem(json: JSONObject): IPlaylistItem? {
        // Exceptions from unexpected shapes become null, so list parsers skip the entry.
        return try {
            val entry = unwrapRichItem(json)
            val key = PLAYLIST_RENDERERS.firstOrNull { entry.optJSONObject(it) != null } ?: return null
            // A key containing "radio" in any case marks a mix: gridRadioRenderer is a mix,
            // gridPlaylistRenderer a playlist.
            readPlaylist(entry.getJSONObject(key), key.contains("radio", ignoreCase = true))
        } catch (e: Exception) {
            null
        }
    }

    private fun readPlaylist(renderer: JSONObject, isMix: Boolean): PlaylistItem? {
        val id = renderer.optString("playlistId")
        // A renderer without a playlistId gives null.
        if (id.isEmpty()) return null
        val item = PlaylistItem()
        item.id = id
        item.contentType = if (isMix) "mix" else "playlist"
        item.title = textOf(renderer, "title")
        // The thumbnail sources are tried in this order, and the first non-empty text is used.
        val thumbnails = JsonPathUtils.getValue("thumbnail.thumbnails", renderer)
            .ifEmpty { JsonPathUtils.getValue("thumbnailRenderer.playlistVideoThumbnailRenderer.thumbnail.thumbnails", renderer) }
            .ifEmpty { JsonPathUtils.getValue("thumbnailRenderer.playlistCustomThumbnailRenderer.thumbnail.thumbnails", renderer) }
            .ifEmpty { JsonPathUtils.getValue("thumbnails.thumbnails", renderer) }
        item.image = absoluteUrl(parseThumbnail(thumbnails))
        item.desc = textOf(renderer, "descriptionSnippet")

        // A mix opens on its first video; a playlist on its playlist page.
        val watchUrl = JsonPathUtils.getValue("navigationEndpoint.commandMetadata.webCommandMetadata.url", renderer)
        // Example: id "PL1" gives SITE + "/playlist?list=PL1", and a mix without a navigation url
        // falls back to the same form.
        item.url = if (isMix && watchUrl.isNotEmpty()) siteUrl(watchUrl) else "$SITE/playlist?list=$id"
        return item
    }

    // ---------------------------------------------------------------------------------------------
    // Filter / sort menus of channel tabs

    /**
     * Reads a sub-menu items array text (`contentTypeSubMenuItems` or a sort menu's `subMenuItems`).
     * Each entry with a title becomes a [ChannelTabItem]: title, selected, url / browseId / params
     * of its navigation endpoint, continuation token and click tracking params of its reload
     * continuation (sort choices). Empty list for empty or unreadable input.
     */
    fun parseTabItems(items: String?): List<ChannelTabItem> {
        // Null, blank and unparseable text give an empty list.
        if (items.isNullOrBlank()) return emptyList()
        val array = try {
            JSONArray(items)
        } catch (e: Exception) {
            return emptyList()
        }
        val result = ArrayList<ChannelTabItem>()
        for (i in 0 until array.length()) {
            val entry = array.optJSONObject(i) ?: continue
            // Some layouts wrap each choice in its own renderer object.
            val renderer = entry.optJSONObject("channelSubMenuAvatarRenderer")
                ?: entry.optJSONObject("menuServiceItemRenderer")
                ?: entry
            // Entries with neither title nor text are skipped.
            val title = textOf(renderer, "title").ifEmpty { textOf(renderer, "text") }
            if (title.isEmpty()) continue
            val tab = ChannelTabItem()
            tab.title = title
            tab.selected = renderer.optBoolean("selected", false)
            tab.contentType = "tab"
            val navigation = renderer.optJSONObject("navigationEndpoint")
            // Without a navigation endpoint, url, browseId, params and the navigation tracking are
            // not written.
            if (navigation != null) {
                val path = JsonPathUtils.getValue("commandMetadata.webCommandMetadata.url", navigation)
                tab.url = if (path.isNotEmpty()) siteUrl(path) else ""
                tab.browseId = JsonPathUtils.getValue("browseEndpoint.browseId", navigation)
                tab.params = JsonPathUtils.getValue("browseEndpoint.params", navigation)
                tab.clickTrackingParams = navigation.optString("clickTrackingParams")
            }
            val reload = JsonPathUtils.getValue("continuation.reloadContinuationData.continuation", renderer)
            val command = JsonPathUtils.getValue("serviceEndpoint.continuationCommand.token", renderer)
            // The reload continuation wins over the service endpoint's token.
            tab.continuation = reload.ifEmpty { command }
            // Navigation tracking wins; otherwise the reload data, the service endpoint and the
            // renderer's trackingParams are tried in that order.
            if (tab.clickTrackingParams.isEmpty()) {
                tab.clickTrackingParams = JsonPathUtils.getValue("continuation.reloadContinuationData.clickTrackingParams", renderer)
                    .ifEmpty { JsonPathUtils.getValue("serviceEndpoint.clickTrackingParams", renderer) }
                    .ifEmpty { renderer.optString("trackingParams") }
            }
            // Navigation choices take params as their id, and sort choices without params take the
            // continuation token; the id is "" when both are empty.
            tab.id = tab.params.ifEmpty { tab.continuation }
            result.add(tab)
        }
        return result
    }

    // ---------------------------------------------------------------------------------------------
    // Comments

    /**
     * Reads a `commentRenderer` object text into a [CommentItem] for the video at [videoUrl]:
     * author, text ([parseContentRuns]), time, like state and count, reply count, like/dislike
     * actions ([parseCommentAction]), the reply endpoint and, from the action menu, the edit and
     * delete endpoints (myComment = an edit endpoint exists). Unreadable text gives an item with
     * only videoUrl and contentType set.
     */
    fun parseCommentItem(json: String, videoUrl: String): CommentItem {
        // The bean exists before parsing, so callers get an item even from bad text.
        val item = CommentItem()
        item.videoUrl = videoUrl
        item.contentType = "comment"
        val renderer = try {
            JSONObject(json)
        } catch (e: Exception) {
            return item
        }
        // Missing fields become "" through optString.
        item.id = renderer.optString("commentId")
        item.channelName = textOf(renderer, "authorText")
        item.channelImage = absoluteUrl(parseThumbnail(JsonPathUtils.getValue("authorThumbnail.thumbnails", renderer)))
        item.channelId = JsonPathUtils.getValue("authorEndpoint.browseEndpoint.browseId", renderer)
        // The author's page path is appended to SITE as it stands.
        item.channelUrl = SITE + JsonPathUtils.getValue("authorEndpoint.commandMetadata.webCommandMetadata.url", renderer)
        parseContentRuns(JsonPathUtils.getValue("contentText.runs", renderer), item)
        item.publishAt = textOf(renderer, "publishedTimeText")
        item.liked = renderer.optBoolean("isLiked", false)
        // likeCount falls back to the voteCount text object.
        item.likeCount = JsonPathUtils.getValue("likeCount", renderer)
            .ifEmpty { textOf(renderer, "voteCount") }
        // A missing or JSON null replyCount gives ""; a number becomes its text, so 12 gives "12".
        item.replyCount = renderer.opt("replyCount")?.takeUnless { it == JSONObject.NULL }?.toString() ?: ""

        val buttons = JsonPathUtils.getValue("actionButtons.commentActionButtonsRenderer", renderer)
        if (buttons.isNotEmpty()) {
            // The buttons text is parsed back into an object so the like, dislike and reply
            // buttons can be read from it.
            val buttonsObj = JSONObject(buttons)
            item.likeAction = parseCommentAction(buttonsObj.optJSONObject("likeButton"))
            item.dislikeAction = parseCommentAction(buttonsObj.optJSONObject("dislikeButton"))
            // The reply endpoint is looked for with, then without, the dialog level between the
            // dialog endpoint and its renderer.
            val reply = JsonPathUtils.getValue(
                "replyButton.buttonRenderer.navigationEndpoint.createCommentReplyDialogEndpoint.dialog.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint",
                buttonsObj
            ).ifEmpty {
                JsonPathUtils.getValue(
                    "replyButton.buttonRenderer.navigationEndpoint.createCommentReplyDialogEndpoint.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint",
                    buttonsObj
                )
            }
            if (reply.isNotEmpty()) {
                val replyObj = JSONObject(reply)
                item.replyUrl = endpointApiUrl(replyObj)
                item.replyTrackingParams = replyObj.optString("clickTrackingParams")
                item.replyReplyParams = JsonPathUtils.getValue("createCommentReplyEndpoint.createReplyParams", replyObj)
            }
        }

        val menu = renderer.optJSONObject("actionMenu")?.optJSONObject("menuRenderer")?.optJSONArray("items")
        if (menu != null) {
            for (i in 0 until menu.length()) {
                val entry = menu.optJSONObject(i) ?: continue
                // Menu entries are told apart by their icon; other icons are ignored.
                when (JsonPathUtils.getValue("menuNavigationItemRenderer.icon.iconType", entry)) {
                    "EDIT" -> {
                        // Reply edits and top-level comment edits use different dialogs; the reply
                        // form is tried first.
                        val update = JsonPathUtils.getValue(
                            "menuNavigationItemRenderer.navigationEndpoint.updateCommentReplyDialogEndpoint.dialog.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint",
                            entry
                        ).ifEmpty {
                            JsonPathUtils.getValue(
                                "menuNavigationItemRenderer.navigationEndpoint.updateCommentDialogEndpoint.dialog.commentDialogRenderer.submitButton.buttonRenderer.serviceEndpoint",
                                entry
                            )
                        }
                        if (update.isNotEmpty()) {
                            val updateObj = JSONObject(update)
                            item.updateUrl = endpointApiUrl(updateObj)
                            item.updateParams = JsonPathUtils.getValue("updateCommentReplyEndpoint.updateReplyParams", updateObj)
                                .ifEmpty { JsonPathUtils.getValue("updateCommentEndpoint.updateCommentParams", updateObj) }
                            item.updateTrackingParams = updateObj.optString("clickTrackingParams")
                        }
                    }
                    "DELETE" -> {
                        val delete = JsonPathUtils.getValue(
                            "menuNavigationItemRenderer.navigationEndpoint.confirmDialogEndpoint.content.confirmDialogRenderer.confirmButton.buttonRenderer.serviceEndpoint",
                            entry
                        )
                        if (delete.isNotEmpty()) {
                            val deleteObj = JSONObject(delete)
                            item.deleteUrl = endpointApiUrl(deleteObj)
                            item.deleteParams = JsonPathUtils.getValue("performCommentActionEndpoint.action", deleteObj)
                            item.deleteTrackingParams = deleteObj.optString("clickTrackingParams")
                        }
                    }
                }
            }
        }
        // A comment counts as the user's own only when its menu gave an edit endpoint; a delete
        // entry alone does not.
        item.myComment = item.updateUrl.isNotEmpty()
        return item
    }

    /**
     * Writes a comment's text (`contentText.runs` array text) into [item]: the runs joined as plain
     * text into desc, and its first line into title. "" for empty input.
     */
    fun parseContentRuns(runs: String?, item: CommentItem) {
        // Example: text "\nHi\nthere" gives desc "\nHi\nthere" and title "Hi", because blank lines
        // are skipped.
        val text = parseRunsText(runs)
        item.desc = text
        item.title = text.lineSequence().firstOrNull { it.isNotBlank() }?.trim() ?: ""
    }

    /**
     * Reads a comment's like or dislike button (`{toggleButtonRenderer: …}` or the renderer itself)
     * into the request a press sends now: the toggled endpoint when the button is on (undo), else the
     * default endpoint; each directly or inside commandExecutorCommand.commands. Null when there is
     * no button or no action token.
     */
    fun parseCommentAction(button: JSONObject?): ICommentAction? {
        if (button == null) return null
        // Accepts the wrapper or the renderer itself.
        val toggle = button.optJSONObject("toggleButtonRenderer") ?: button
        // The current toggle state picks the endpoint a press sends: isToggled true gives the undo
        // endpoint.
        val key = if (toggle.optBoolean("isToggled", false)) "toggledServiceEndpoint" else "defaultServiceEndpoint"
        val endpoint = toggle.optJSONObject(key) ?: return null
        var action = JsonPathUtils.getValue("performCommentActionEndpoint.action", endpoint)
        var apiUrl = endpointApiUrl(endpoint)
        var tracking = endpoint.optString("clickTrackingParams")
        // Nested commands are searched only when the endpoint has no direct action, and the first
        // command with an action wins.
        if (action.isEmpty()) {
            val commands = endpoint.optJSONObject("commandExecutorCommand")?.optJSONArray("commands")
            if (commands != null) {
                for (i in 0 until commands.length()) {
                    val command = commands.optJSONObject(i) ?: continue
                    val candidate = JsonPathUtils.getValue("performCommentActionEndpoint.action", command)
                    if (candidate.isEmpty()) continue
                    action = candidate
                    // The command's api url and tracking replace the outer ones only when they are
                    // non-empty.
                    apiUrl = endpointApiUrl(command).ifEmpty { apiUrl }
                    tracking = command.optString("clickTrackingParams").ifEmpty { tracking }
                    break
                }
            }
        }
        // Without an action token there is nothing to send, so the button gives null.
        if (action.isEmpty()) return null
        return CommentAction(apiUrl, tracking, action)
    }

    // ---------------------------------------------------------------------------------------------
    // Channels

    /**
     * Reads one entry wrapping a `channelRenderer` (also `gridChannelRenderer`) into a [ChannelItem]
     * with its subscribe state and the subscribe / unsubscribe endpoints (api url, endpoint inner
     * text, click tracking params). Null for other entries and channels without an id.
     */
    fun parseChannelItem(json: JSONObject): IChannelItem? {
        return try {
            // Only channelRenderer or gridChannelRenderer entries are read; channelRenderer wins
            // when both exist.
            val renderer = json.optJSONObject("channelRenderer") ?: json.optJSONObject("gridChannelRenderer") ?: return null
            val id = renderer.optString("channelId")
            if (id.isEmpty()) return null
            val item = ChannelItem()
            item.id = id
            item.contentType = "channel"
            item.title = textOf(renderer, "title")
            item.image = absoluteUrl(parseThumbnail(JsonPathUtils.getValue("thumbnail.thumbnails", renderer)))
            item.desc = textOf(renderer, "descriptionSnippet")
            val path = JsonPathUtils.getValue("navigationEndpoint.commandMetadata.webCommandMetadata.url", renderer)
                .ifEmpty { JsonPathUtils.getValue("navigationEndpoint.browseEndpoint.canonicalBaseUrl", renderer) }
            // Example: with no navigation path, id "UCx" gives SITE + "/channel/UCx".
            item.url = if (path.isNotEmpty()) siteUrl(path) else "$SITE/channel/$id"

            val subscribe = renderer.optJSONObject("subscribeButton")?.optJSONObject("subscribeButtonRenderer")
            if (subscribe != null) {
                // A missing subscribed flag reads as false.
                item.subscribed = subscribe.optBoolean("subscribed", false)
                // The subscribe fields stay unset when JsonPathUtils finds nothing under
                // onSubscribeEndpoints.
                val onSubscribe = JsonPathUtils.getValue("onSubscribeEndpoints", subscribe)
                if (onSubscribe.isNotEmpty()) {
                    item.subscribeUrl = JsonPathUtils.getValue("commandMetadata.webCommandMetadata.apiUrl", onSubscribe)
                    item.subscribeClickParams = JsonPathUtils.getValue("clickTrackingParams", onSubscribe)
                    item.subscribeParam = formatEndpoint(JsonPathUtils.getValue("subscribeEndpoint", onSubscribe))
                }
                // The unsubscribe endpoint sits behind a confirm dialog, or directly in the list.
                var unsubscribe = JsonPathUtils.getValue(
                    "onUnsubscribeEndpoints.signalServiceEndpoint.actions.openPopupAction.popup.confirmDialogRenderer.confirmButton.buttonRenderer.serviceEndpoint",
                    subscribe
                )
                // Without a confirm dialog, this falls back to the first array entry holding an
                // unsubscribeEndpoint.
                if (unsubscribe.isEmpty()) {
                    unsubscribe = findWithKey(subscribe.optJSONArray("onUnsubscribeEndpoints"), "unsubscribeEndpoint")
                }
                if (unsubscribe.isNotEmpty()) {
                    item.unsubscribeUrl = JsonPathUtils.getValue("commandMetadata.webCommandMetadata.apiUrl", unsubscribe)
                    item.unsubscribeClickParams = JsonPathUtils.getValue("clickTrackingParams", unsubscribe)
                    // The unsubscribe fragment goes through formatEndpoint like the subscribe one,
                    // so both merge into a request body the same way.
                    item.unsubscribeParam = formatEndpoint(JsonPathUtils.getValue("unsubscribeEndpoint", unsubscribe))
                }
            }
            item
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns the whole matching object as text so path lookups can run on it; gives "" for a null
     * array or no match.
     */
    private fun findWithKey(array: JSONArray?, key: String): String {
        if (array == null) return ""
        for (i in 0 until array.length()) {
            val obj = array.optJSONObject(i) ?: continue
            if (obj.has(key)) return obj.toString()
        }
        return ""
    }

    // ---------------------------------------------------------------------------------------------
    // Login info

    /**
     * The key/value pairs of every service in `responseContext.serviceTrackingParams` (e.g.
     * "logged_in" -> "1"). A later service's value replaces an earlier one's.
     */
    fun parseLoginInfo(root: JSONObject): Map<String, String> {
        // LinkedHashMap keeps first-seen key order even when a later value replaces an earlier
        // one.
        val result = LinkedHashMap<String, String>()
        // No responseContext or no service list gives an empty map.
        val services = root.optJSONObject("responseContext")?.optJSONArray("serviceTrackingParams") ?: return result
        for (i in 0 until services.length()) {
            val params = services.optJSONObject(i)?.optJSONArray("params") ?: continue
            for (j in 0 until params.length()) {
                val param = params.optJSONObject(j) ?: continue
                val key = param.optString("key")
                // Params without a key are skipped; a missing value is stored as "".
                if (key.isNotEmpty()) result[key] = param.optString("value")
            }
        }
        return result
    }

    // ---------------------------------------------------------------------------------------------
    // Normalise

    /**
     * Rewrites a browse answer in place into the shelf layout the list parsers read:
     * every `shelfRenderer.content` gets a `gridRenderer` when it only has a
     * `horizontalListRenderer` or `expandedShelfContentsRenderer`; the entries of those grids name
     * their renderer as the grid one (`videoRenderer`/`compactVideoRenderer` -> `gridVideoRenderer`,
     * `playlistRenderer`/`compactPlaylistRenderer` -> `gridPlaylistRenderer`); and a shelf's
     * `titleAnnotation` given as runs also gets its `simpleText`.
     */
    fun normalize(root: JSONObject) {
        // An exception stops the walk where it is, and the changes made so far stay.
        try {
            walk(root)
        } catch (e: Exception) {
            // A half-normalised tree still reads as before.
        }
    }

    /**
     * Walks every object and array depth-first, so shelves at any depth are found.
     */
    private fun walk(node: Any?) {
        when (node) {
            is JSONObject -> {
                // A shelf is fixed before its children are walked; the list placed under
                // gridRenderer is then visited under both of its keys.
                node.optJSONObject("shelfRenderer")?.let { normalizeShelf(it) }
                // Keys are copied into a list first, because normalizeShelf adds and removes keys
                // in objects the walk reaches.
                val keys = node.keys().asSequence().toList()
                for (key in keys) walk(node.opt(key))
            }
            is JSONArray -> for (i in 0 until node.length()) walk(node.opt(i))
        }
    }

    private fun normalizeShelf(shelf: JSONObject) {
        val annotation = shelf.optJSONObject("titleAnnotation")
        if (annotation != null && annotation.optString("simpleText").isEmpty()) {
            // Example: runs [{"text":"New"}] also get simpleText "New"; an existing non-empty
            // simpleText is kept.
            annotation.optJSONArray("runs")?.let { annotation.put("simpleText", joinRuns(it)) }
        }
        val content = shelf.optJSONObject("content") ?: return
        // An existing gridRenderer is kept. Otherwise the horizontal list is preferred over the
        // expanded contents, and that same object is put under gridRenderer while its old key
        // stays.
        if (content.optJSONObject("gridRenderer") == null) {
            val list = content.optJSONObject("horizontalListRenderer")
                ?: content.optJSONObject("expandedShelfContentsRenderer")
                ?: return
            content.put("gridRenderer", list)
        }
        // Entries are renamed even when the gridRenderer was already there.
        val items = content.optJSONObject("gridRenderer")?.optJSONArray("items") ?: return
        for (i in 0 until items.length()) {
            val entry = items.optJSONObject(i) ?: continue
            renameRenderer(entry, listOf("videoRenderer", "compactVideoRenderer"), "gridVideoRenderer")
            renameRenderer(entry, listOf("playlistRenderer", "compactPlaylistRenderer"), "gridPlaylistRenderer")
        }
    }

    private fun renameRenderer(entry: JSONObject, from: List<String>, to: String) {
        // An entry already using the grid key is left alone, so running normalize again changes
        // nothing.
        if (entry.has(to)) return
        // Only the first source key found is moved.
        for (key in from) {
            val value = entry.optJSONObject(key) ?: continue
            entry.remove(key)
            entry.put(to, value)
            return
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    /** The content of a `richItemRenderer` wrapper, or the entry itself. */
    private fun unwrapRichItem(json: JSONObject): JSONObject =
        json.optJSONObject("richItemRenderer")?.optJSONObject("content") ?: json

    /** A site path ("/watch?v=…") made absolute; absolute urls stay as they are. */
    private fun siteUrl(path: String): String = when {
        path.startsWith("http") -> path
        path.startsWith("//") -> "https:$path"
        path.startsWith("/") -> SITE + path
        else -> "$SITE/$path"
    }

    /** A protocol-relative image url ("//yt3…") made https; others stay as they are. */
    fun absoluteUrl(url: String): String = if (url.startsWith("//")) "https:$url" else url
}
