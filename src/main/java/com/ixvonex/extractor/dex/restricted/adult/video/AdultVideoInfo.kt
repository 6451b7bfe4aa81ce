package com.ixvonex.extractor.dex.restricted.adult.video

import android.text.TextUtils
import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.base.http.HotFixRequestMethod
import com.ixvonex.extractor.base.ytb.model.param.IRequestDetailParam
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam
import com.ixvonex.extractor.dex.restricted.adult.model.PlayerScriptInfo
import com.ixvonex.extractor.dex.common.util.HeaderUtils
import com.ixvonex.extractor.dex.restricted.utils.PatternUtils
import com.ixvonex.extractor.dex.common.util.VideoIdUtils
import com.ixvonex.extractor.dex.ytb.parse.HotFixHost
import org.json.JSONObject
import java.io.IOException

class AdultVideoInfo(
    private val detailParam: IRequestDetailParam
) {

    data class PlayerStatus(
        val status: String,
        val playerResponse: String,
        val msg: String,
        val subReason: String = ""
    ) {
        override fun toString(): String =
            "StatusPlayerResponse(status=$status, playerResponse=$playerResponse, msg=$msg, subReason=$subReason)"
    }

    fun parseStatus(playerResponse: String): PlayerStatus {
        return try {
            val obj = JSONObject(playerResponse)
            val status = obj.optJSONObject("playabilityStatus")?.optString("status") ?: "NULL"
            val reason = obj.optJSONObject("playabilityStatus")?.optString("reason") ?: "reason is null"
            PlayerStatus(status, playerResponse, reason)
        } catch (e: Exception) {
            PlayerStatus("NULL", "", playerResponse)
        }
    }

    fun fetchPlayerResponse(): String {
        val videoId = VideoIdUtils.extractVideoId(detailParam.url)
        val scriptInfo = fetchDecryptionCode(detailParam, videoId)
        val infoUrl = buildVideoInfoUrl(detailParam, videoId, scriptInfo?.sts)
        val response = HotFixHost.httpRequest.request(
            HotFixRequest(infoUrl, HotFixRequestMethod.GET).apply { setHeader(HeaderUtils.createHeaders(detailParam)) }
        )
        if (!response.isSuccessful || TextUtils.isEmpty(response.response)) {
            return "adult video get video info error, code: ${response.code}, res: ${response.response}"
        }
        return PatternUtils.parseQuery(response.response).get("player_response")
            ?: return "adult video player response is null"
    }

    private fun fetchDecryptionCode(param: IRequestParam, videoId: String): PlayerScriptInfo? {
        try {
            val response = HotFixHost.httpRequest.request(
                HotFixRequest("https://www.youtube.com/embed/$videoId", HotFixRequestMethod.GET)
                    .apply { setHeader(HeaderUtils.createHeaders(param)) }
            )
            if (!response.isSuccessful || TextUtils.isEmpty(response.response)) {
                return null
            }
            val body = response.response!!
            var scriptUrl: String?
            try {
                // search in "assets": ... "js": ("...")
                scriptUrl = PatternUtils.matchFirstGroup("\"assets\":.+?\"js\":\\s*(\"[^\"]+\")", body)
                    ?.replace("\\", "")
                    ?.replace("\"", "")
            } catch (e: Exception) {
                // search for "jsUrl": ("...base.js")
                try {
                    scriptUrl = PatternUtils.findFirstGroup("\"jsUrl\":\\s*(\"[^\"]+base.js\")", body)
                    if (TextUtils.isEmpty(scriptUrl)) {
                        // search for src=("...base.js")
                        scriptUrl = PatternUtils.findFirstGroup("src=\"*(\"[^\"]+base.js\")", body)
                        if (!TextUtils.isEmpty(scriptUrl)) {
                            scriptUrl = scriptUrl!!
                                .replace("\"", "")
                                .substringAfter("=")
                        }
                    } else {
                        scriptUrl = scriptUrl!!
                            .replace("\"", "")
                            .substringAfter(":")
                    }
                } catch (e1: IOException) {
                    throw RuntimeException("Could load decryption code form restricted video for the Youtube service.", e1)
                }
            }
            scriptUrl = scriptUrl ?: ""
            if (scriptUrl.startsWith("//")) {
                scriptUrl = "https:$scriptUrl"
            }
            // search for "sts": <digits>
            val sts = try {
                PatternUtils.matchFirstGroup("\"sts\"\\s*:\\s*(\\d+)", body) ?: ""
            } catch (e: Exception) {
                ""
            }
            return PlayerScriptInfo(scriptUrl, sts)
        } catch (e1: IOException) {
            throw RuntimeException("Could load decryption code form restricted video for the Youtube service.", e1)
        }
    }

    private fun buildVideoInfoUrl(param: IRequestDetailParam, videoId: String, sts: String?): String {
        val infoUrl = "https://www.youtube.com/get_video_info?video_id=$videoId&eurl=https://youtube.googleapis.com/v/$videoId&sts=${sts ?: ""}&ps=default&gl=${param.country}&hl=${param.language}"
        return if (TextUtils.isEmpty(sts)) {
            infoUrl.replace("&sts=", "")
        } else {
            infoUrl
        }
    }
}
