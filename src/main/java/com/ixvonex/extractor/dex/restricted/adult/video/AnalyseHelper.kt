package com.ixvonex.extractor.dex.restricted.adult.video

import com.ixvonex.extractor.base.ytb.model.param.IRequestDetailParam
import com.ixvonex.extractor.dex.common.analyse.model.AnalyseInfo
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stream analysis of a watch answer (VideoDetailParser, `coverAnalyse`).
 *
 * The player response is read from the raw body: a JSON array with `playerResponse`, or an HTML
 * watch page with `ytInitialPlayerResponse`. Its playability status decides:
 * - OK: the stream lists are built from it;
 * - an age/login gate: the age check (AgeCheckFetcher), then the embed path (AdultVideoInfo), each
 *   giving a new player response; the first that is OK is used;
 * - anything else (LIVE_STREAM_OFFLINE, UNPLAYABLE, ERROR...): a failure carrying the status and
 *   the site's reason.
 */
object AnalyseHelper {

    private val AGE_GATED = setOf(
        "LOGIN_REQUIRED",
        "AGE_CHECK_REQUIRED",
        "AGE_VERIFICATION_REQUIRED",
        "CONTENT_CHECK_REQUIRED"
    )

    fun analyse(requestParam: IRequestDetailParam, strResult: String, videoId: String): AnalyseInfo {
        val player = readPlayerResponse(strResult)
        val playability = player?.optJSONObject("playabilityStatus")
        val status = playability?.optString("status").orEmpty().ifEmpty { "NULL" }
        val reason = playability?.optString("reason").orEmpty()

        if (player == null) {
            return failure(status, "no player response in the answer, video $videoId")
        }
        if (status == "OK") {
            return build(player, videoId)
        }
        if (status !in AGE_GATED) {
            return failure(status, reason.ifEmpty { "playability status $status, video $videoId" })
        }

        AdultAnalytics.logBegin(requestParam, status)
        var result = tryFetch {
            val fetcher = AgeCheckFetcher(requestParam, strResult)
            fetcher.parseStatus(fetcher.fetchPlayerResponse())
        }
        if (result.status != "OK") {
            result = tryFetch {
                val info = AdultVideoInfo(requestParam)
                info.parseStatus(info.fetchPlayerResponse())
            }
        }
        if (result.status == "OK") {
            val info = build(JSONObject(result.playerResponse), videoId)
            if (info.isSuccessful) {
                AdultAnalytics.logSuccess(requestParam, status)
                return info
            }
            result = result.copy(status = info.status, msg = info.msg)
        }
        AdultAnalytics.logFailure(requestParam, result.status, result.msg, status)
        return failure(result.status, result.msg)
    }

    /** Runs one fallback; a thrown error becomes a "NULL" status with the error as message. */
    private fun tryFetch(block: () -> AdultVideoInfo.PlayerStatus): AdultVideoInfo.PlayerStatus {
        return try {
            block()
        } catch (e: Exception) {
            AdultVideoInfo.PlayerStatus("NULL", "", e.toString())
        }
    }

    /** The player response in either body shape, or null. */
    private fun readPlayerResponse(strResult: String): JSONObject? {
        val body = strResult.trim()
        return try {
            if (body.startsWith("[")) {
                val text = JsonPathUtils.readPathInArray("playerResponse", JSONArray(body))
                if (text.isEmpty()) null else JSONObject(text)
            } else {
                JsonPathUtils.extractJsonObject(body, "var ytInitialPlayerResponse = ")
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The stream lists of an OK player response: direct urls of the muxed formats and the video
     * adaptive formats in videoList, of the audio adaptive formats in audioList. Formats behind a
     * signature cipher have no direct url and are left out. A response of another video than
     * [videoId] is refused, as is one with neither a direct url nor a manifest.
     */
    private fun build(player: JSONObject, videoId: String): AnalyseInfo {
        val responseId = player.optJSONObject("videoDetails")?.optString("videoId").orEmpty()
        if (videoId.isNotEmpty() && responseId.isNotEmpty() && responseId != videoId) {
            return failure("NULL", "player response is for video $responseId, not $videoId")
        }
        val streamingData = player.optJSONObject("streamingData")
        val videoList = mutableListOf<String>()
        val audioList = mutableListOf<String>()
        streamingData?.optJSONArray("formats")?.let { formats ->
            for (i in 0 until formats.length()) {
                directUrl(formats.optJSONObject(i))?.let { videoList.add(it) }
            }
        }
        streamingData?.optJSONArray("adaptiveFormats")?.let { formats ->
            for (i in 0 until formats.length()) {
                val format = formats.optJSONObject(i)
                val url = directUrl(format) ?: continue
                if (format.optString("mimeType").startsWith("audio/")) audioList.add(url) else videoList.add(url)
            }
        }
        val hasManifest = !streamingData?.optString("hlsManifestUrl").isNullOrEmpty() ||
                !streamingData?.optString("dashManifestUrl").isNullOrEmpty()
        val info = AnalyseInfo()
        info.status = "OK"
        info.videoList = videoList
        info.audioList = audioList
        if (videoList.isNotEmpty() || audioList.isNotEmpty() || hasManifest) {
            info.isSuccessful = true
            info.msg = ""
        } else {
            info.isSuccessful = false
            info.msg = "no direct stream url for video $videoId"
        }
        return info
    }

    private fun directUrl(format: JSONObject?): String? =
        format?.optString("url")?.takeIf { it.isNotEmpty() }

    private fun failure(status: String, msg: String): AnalyseInfo {
        val info = AnalyseInfo()
        info.isSuccessful = false
        info.status = status
        info.msg = msg
        info.videoList = emptyList()
        info.audioList = emptyList()
        return info
    }
}
