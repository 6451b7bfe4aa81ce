/*
 * Fetches the notification inbox and turns the JSON replies into notification items, for both the
 * first page and later pages of a tab. The request builder chooses between an inbox request and a
 * continuation request by isRequestMore. For a continuation it reads the token and tracking params
 * that parseItems stored per tab in the shared YoutubeParamsMap. parseResponse walks every menu
 * section, while parseMoreResponse reads appended continuation items, and both feed the same
 * parseItems, which refreshes the stored token. A first-page parse must therefore run before a
 * "more" request for the same tab can carry a token.
 */
package com.ixvonex.extractor.dex.ytb.parse.notification.list

import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils

import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.notification.INotificationItem
import com.ixvonex.extractor.base.ytb.model.notification.INotificationItemOption
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotificationListParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.BooleanUtils
import com.ixvonex.extractor.dex.common.util.JsonPathUtils.getString
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import com.ixvonex.extractor.dex.ytb.parse.bean.notification.NotificationItem
import com.ixvonex.extractor.dex.ytb.parse.bean.notification.NotificationItemOption

import org.json.JSONArray
import org.json.JSONObject

class NotificationListParser : BaseParser<IRequestNotificationListParam, List<INotificationItem>>() {
    /**
     * The lambda runs per request with the param as it. A more request reads keys built from the
     * tab, e.g. tabTag "x" reads "ctokenx" and the tracking prefix followed by "x", which are the
     * keys parseItems writes for that tab.
     */
    override val requestBuilder = ApiRequestBuilder<IRequestNotificationListParam> {
        url = HotFixYtbUrlDef.URL_NOTIFICATION_MENU
        if (it.isRequestMore) {
            field("ctoken", YoutubeParamsMap.getInstance()["ctoken" + it.tabTag])
            clickTracking(YoutubeParamsMap.getInstance()[YoutubeParamsMap.NOTIFICATION_TRACKING_PREFIX + it.tabTag])
        } else {
            // Without isRequestMore no token is sent, so the request always starts from the first
            // page of the inbox.
            field("notificationsMenuRequestType", "NOTIFICATIONS_MENU_REQUEST_TYPE_INBOX")
        }
    }


    override fun parseResponse(
        requestParam: IRequestNotificationListParam,
        response: String
    ): IBaseResponse<List<INotificationItem>> {
        val jsonObject = JSONObject(response)
        // The sections array comes back from getString as a string and is parsed again with
        // JSONArray below.
        val sectionsStr = getString("actions.openPopupAction.popup.multiPageMenuRenderer.sections", jsonObject)

        if (TextUtils.isEmpty(sectionsStr)) {
            // A missing or empty sections path is an error with code -270000, and the raw reply is
            // attached for diagnosis.
            return errorResponse(-27_0000, "sections is empty", jsonObject.toString())
        }

        val sectionArray = JSONArray(sectionsStr)
        if (sectionArray.length() <= 0) {
            // An empty array gets the same code as a missing path, so only msg tells the two cases
            // apart.
            return errorResponse(-27_0000, "sectionArray is empty", jsonObject.toString())
        }

        val allItems = mutableListOf<INotificationItem>()
        // Sections without items are skipped instead of failing, so a reply whose sections are all
        // empty still yields a success with an empty list.
        for (i in 0 until sectionArray.length()) {
            val sectionObject = sectionArray.optJSONObject(i)
            val itemsStr = getString("multiPageMenuNotificationSectionRenderer.items", sectionObject)
            if (TextUtils.isEmpty(itemsStr)) {
                continue
            }

            val itemArray = JSONArray(itemsStr)
            if (itemArray.length() <= 0) {
                continue
            }

            // Every section is parsed with the same tabTag, so the token left in the map comes
            // from the last updating entry of the last non-empty section.
            allItems.addAll(parseItems(requestParam.tabTag, itemArray))
        }

        return SuccessResponse(allItems)
    }

    override fun parseMoreResponse(
        requestParam: IRequestNotificationListParam,
        response: String
    ): IBaseResponse<List<INotificationItem>> {
        // This reads the same token the builder sent. If the tab has no stored token, the reply is
        // not parsed and an empty success is returned.
        val ctoken = YoutubeParamsMap.getInstance()["ctoken" + requestParam.tabTag]
        if (TextUtils.isEmpty(ctoken)) {
            return SuccessResponse(emptyList())
        }

        val jsonObject = JSONObject(response)
        val itemsStr = getString("actions.appendContinuationItemsAction.continuationItems", jsonObject)
        if (TextUtils.isEmpty(itemsStr)) {
            // Unlike a first page with empty sections, an empty continuation list is an error,
            // with code -270100.
            return errorResponse(-27_0100, "items is empty", jsonObject.toString())
        }

        val itemArray = JSONArray(itemsStr)
        if (itemArray.length() <= 0) {
            return errorResponse(-27_0100, "itemArray is empty", jsonObject.toString())
        }

        // parseItems overwrites the tab's stored token again, so the next more request pages
        // further.
        return SuccessResponse(parseItems(requestParam.tabTag, itemArray))
    }

    @Suppress("ComplexMethod")
    private fun parseItems(tabTag: String, array: JSONArray): List<INotificationItem> {
        val items = mutableListOf<INotificationItem>()
        for (i in 0 until array.length()) {
            val itemObject = array.optJSONObject(i)
            if (itemObject.has("notificationRenderer")) {
                val avatarStr = getString("notificationRenderer.thumbnail.thumbnails", itemObject)
                val imageStr = getString("notificationRenderer.videoThumbnail.thumbnails", itemObject)
                val message = getString("notificationRenderer.shortMessage.simpleText", itemObject)
                val time = getString("notificationRenderer.sentTimeText.simpleText", itemObject)
                val type: String
                // The type is chosen by where the video id is found: a watchEndpoint id gives
                // "video", and otherwise the id is read from the comments command and the type is
                // "comment".
                var videoId = getString("notificationRenderer.navigationEndpoint.watchEndpoint.videoId", itemObject)
                if (TextUtils.isEmpty(videoId)) {
                    type = "comment"
                    videoId = getString("notificationRenderer.navigationEndpoint.getCommentsFromInboxCommand.videoId", itemObject)
                } else {
                    type = "video"
                }

                if (TextUtils.isEmpty(videoId)) {
                    // With no video id on either path the notification is dropped, and this
                    // continue also skips the map update at the end of the loop for this entry.
                    continue
                }

                // The read flag stays a string here and is converted by BooleanUtils.toBoolean
                // with false as the default.
                val isRead = getString("notificationRenderer.read", itemObject)
                val recordUrl =
                    getString("notificationRenderer.recordClickEndpoint.commandMetadata.webCommandMetadata.apiUrl", itemObject)
                val endpointTrackingParams =
                    getString("notificationRenderer.recordClickEndpoint.clickTrackingParams", itemObject)
                val recordEndpoint =
                    getString(
                        "notificationRenderer.recordClickEndpoint.recordNotificationInteractionsEndpoint.serializedInteractionsRequest",
                        itemObject
                    )
                val linkedCommentUrl =
                    getString("notificationRenderer.navigationEndpoint.commandMetadata.webCommandMetadata.apiUrl", itemObject)
                val linkedCommentTrackingParams = getString("notificationRenderer.navigationEndpoint.clickTrackingParams", itemObject)
                val linkedCommentId =
                    getString("notificationRenderer.navigationEndpoint.getCommentsFromInboxCommand.linkedCommentId", itemObject)
                val id = getString("notificationRenderer.notificationId", itemObject)

                val optionListStr = getString("notificationRenderer.contextualMenu.menuRenderer.items", itemObject)
                // parseOptions returns an empty list when the contextual menu path is empty.
                val optionList = parseOptions(optionListStr)

                items.add(
                    NotificationItem().apply {
                        this.type = type
                        this.id = id
                        this.avatar = ItemParser.parseThumbnail(avatarStr)
                        this.image = ItemParser.parseThumbnail(imageStr)
                        this.desc = message
                        this.sentTime = time
                        this.videoId = videoId
                        // The URL is built from videoId for both types, so a comment notification
                        // links to its video's watch page.
                        this.videoUrl = "https://www.youtube.com/watch?v=$videoId"
                        this.isRead = BooleanUtils.toBoolean(isRead, false)
                        this.recordUrl = recordUrl
                        this.clickTrackingParams = endpointTrackingParams
                        this.recordEndpoint = recordEndpoint
                        this.linkedCommentUrl = linkedCommentUrl
                        this.linkedCommentTrackingParams = linkedCommentTrackingParams
                        this.linkedCommentId = linkedCommentId
                        this.optionList = optionList
                    }
                )
            }

            // Remember the continuation of this tab for loading the next page
            val continuationTrackingParams =
                getString("continuationItemRenderer.continuationEndpoint.clickTrackingParams", itemObject)
            val continuationToken =
                getString("continuationItemRenderer.continuationEndpoint.getNotificationMenuEndpoint.ctoken", itemObject)
            // This runs for every entry, including notification entries, so each entry overwrites
            // both values and the last entry in the array decides what remains. Both are keyed
            // per tab, so parsing one tab leaves another tab's token alone.
            YoutubeParamsMap.getInstance().put(YoutubeParamsMap.NOTIFICATION_TRACKING_PREFIX + tabTag, continuationTrackingParams)
            YoutubeParamsMap.getInstance().put("ctoken" + tabTag, continuationToken)
        }
        return items
    }

    /**
     * Each menu entry becomes one option, with its title joined from runs by
     * ItemParser.parseRunsText. An empty menu string or an empty array gives a new empty list.
     */
    private fun parseOptions(optionListStr: String): List<INotificationItemOption> {
        if (TextUtils.isEmpty(optionListStr)) {
            return mutableListOf()
        }

        val jsonArray = JSONArray(optionListStr)
        if (jsonArray.length() <= 0) {
            return mutableListOf()
        }

        val optionList = mutableListOf<INotificationItemOption>()
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.optJSONObject(i)
            val title = ItemParser.parseRunsText(getString("menuServiceItemRenderer.text.runs", jsonObject))
            val iconType = getString("menuServiceItemRenderer.icon.iconType", jsonObject)
            val optionTrackingParams = getString("menuServiceItemRenderer.serviceEndpoint.clickTrackingParams", jsonObject)
            val optionUrl = getString("menuServiceItemRenderer.serviceEndpoint.commandMetadata.webCommandMetadata.apiUrl", jsonObject)
            val serializedOptOut =
                getString("menuServiceItemRenderer.serviceEndpoint.notificationOptOutEndpoint.serializedOptOut", jsonObject)
            var endpoint =
                getString(
                    "menuServiceItemRenderer.serviceEndpoint.notificationOptOutEndpoint.serializedRecordInteractionsRequest",
                    jsonObject
                )
            // The opt-out endpoint's serialized request wins, and the record-interactions request
            // is only the fallback. NotificationStopParser later sends this value as
            // serializedRecordInteractionsRequest.
            if (TextUtils.isEmpty(endpoint)) {
                endpoint = getString("menuServiceItemRenderer.serviceEndpoint.recordNotificationInteractionsEndpoint.serializedInteractionsRequest", jsonObject)
            }

            optionList.add(
                NotificationItemOption().apply {
                    this.title = title
                    this.iconType = iconType
                    this.clickTrackingParams = optionTrackingParams
                    this.optionUrl = optionUrl
                    // serializedOptOut is read only from the opt-out endpoint, so an option built
                    // from the fallback endpoint keeps whatever getString returned for that path.
                    this.serializedOptOut = serializedOptOut
                    this.endpoint = endpoint
                }
            )
        }
        return optionList
    }

    override fun errorResponse(
        code: Int,
        msg: String,
        response: String
    ): IBaseResponse<List<INotificationItem>> {
        // Errors carry an empty list rather than null, so callers always get a list.
        return ErrorResponse(code, msg, emptyList(), response)
    }
}
