/*
 * Toggles a video's Watch Later state. The request builder picks the add or remove URL, tracking
 * params and endpoint from the video item, based on its current isWatchLater flag. parseResponse
 * then updates that same item in place. When the reply carries a popup button command, its URL,
 * tracking params and edit endpoint are stored as the item's opposite action, ready for the next
 * toggle. A failed status becomes error -160000, and paging is not supported.
 */
package com.ixvonex.extractor.dex.ytb.parse.watchlater.edit

import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils

import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.IVideoItem
import com.ixvonex.extractor.base.ytb.model.param.IRequestWatchLaterParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser

import org.json.JSONObject

class WatchLaterEditParser : BaseParser<IRequestWatchLaterParam, IVideoItem>() {
    override val requestBuilder = ApiRequestBuilder<IRequestWatchLaterParam> {
        val item = it.videoItem
        // An item whose menu gave no apiUrl still edits the playlist at the site's edit_playlist URL.
        url = (if (item.isWatchLater) item.removeWatchLaterUrl else item.watchLaterUrl)
            .ifEmpty { HotFixYtbUrlDef.URL_EDIT_PLAYLIST }
        // Tracking params and endpoint follow the same flag as the URL, so all three describe one
        // action, either add or remove.
        clickTracking(if (item.isWatchLater) item.removeWatchLaterTrackingParams else item.watchLaterTrackingParams)
        endpoint(if (item.isWatchLater) item.removeWatchLaterEndPoint else item.watchLaterEndPoint)
    }


    override fun parseResponse(request: IRequestWatchLaterParam, response: String): IBaseResponse<IVideoItem> {
        val root = JSONObject(response)
        val status = JsonPathUtils.getString("status", root)

        // Any status value other than STATUS_SUCCEEDED is an error, and that status string becomes
        // the error message.
        if ("STATUS_SUCCEEDED" != status) {
            return errorResponse(-160000, status, root.toString())
        }

        // The popup button's command is read as JSON text and treated as the reverse of the edit
        // just made.
        val popupCommand =
            JsonPathUtils.getString("actions.openPopupAction.popup.notificationActionRenderer.actionButton.buttonRenderer.command", root)
        if (!TextUtils.isEmpty(popupCommand)) {
            val commandObj = JSONObject(popupCommand)
            val clickTrackingParams = JsonPathUtils.getString("clickTrackingParams", commandObj)
            val apiUrl = JsonPathUtils.getString("commandMetadata.webCommandMetadata.apiUrl", commandObj)
            val playlistEditEndpoint =
                JsonPathUtils.getString("playlistEditEndpoint", commandObj).removePrefix("{")
                    .removeSuffix("}")
            val videoItem = request.videoItem
            // The item was in Watch Later, so this call removed it. The flag is cleared and the
            // command is stored as the add action; the else branch mirrors this after an add.
            if (videoItem.isWatchLater) {
                videoItem.apply {
                    isWatchLater = false
                    watchLaterUrl = apiUrl
                    watchLaterTrackingParams = clickTrackingParams
                    watchLaterEndPoint = playlistEditEndpoint
                }
            } else {
                videoItem.apply {
                    isWatchLater = true
                    removeWatchLaterUrl = apiUrl
                    removeWatchLaterTrackingParams = clickTrackingParams
                    removeWatchLaterEndPoint = playlistEditEndpoint
                }
            }
            return SuccessResponse(videoItem)
        } else {
            // No follow-up command in the response: only flip the flag
            return SuccessResponse(
                request.videoItem.apply {
                    // Without a command, the item's stored URLs are left unchanged. The next
                    // toggle reuses them, or falls back to URL_EDIT_PLAYLIST when the chosen one
                    // is empty.
                    isWatchLater = !isWatchLater
                }
            )
        }
    }

    /**
     * An edit yields a single item, so a more request always returns error -160100.
     */
    override fun parseMoreResponse(request: IRequestWatchLaterParam, response: String): IBaseResponse<IVideoItem> {
        return errorResponse(-160100, "no more", "")
    }

    /**
     * Errors carry null data together with the raw response text.
     */
    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<IVideoItem> {
        return ErrorResponse(code, msg, null, response)
    }

}
