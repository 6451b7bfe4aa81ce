/*
 * Turns a channel page's HTML, or a continuation JSON reply, into channel info with its video
 * list, and keeps each tab's paging token in the shared YoutubeParamsMap. parseResponse pulls the
 * ytInitialData JSON out of the page, reads the header and the first tab with section contents,
 * and builds a FullChannelInfo. parseMoreResponse reads a continuation reply and builds a
 * BasicChannelInfo that holds only metadata and videos. Both clear the tab's token first and then
 * let the two save helpers store a new one when a continuation entry turns up. hasMoreVideo in
 * both info classes reads that token when the object is built, so the info must be constructed
 * after the list is parsed.
 */
package com.ixvonex.extractor.dex.ytb.parse.channel

import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.IChannelInfo
import com.ixvonex.extractor.base.ytb.model.IVideoItem
import com.ixvonex.extractor.base.ytb.model.param.IRequestChannelParam
import com.ixvonex.extractor.dex.common.response.ApiResponse
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.BooleanUtils
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.ItemParser
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import com.ixvonex.extractor.dex.ytb.parse.bean.VideoItem
import org.json.JSONArray
import org.json.JSONObject

/**
 * Paging state is keyed by the request's tabTag, so two tabs of one channel keep separate tokens
 * and click params.
 */
class ChannelInfoParser : BaseParser<IRequestChannelParam, IChannelInfo>() {
    /**
     * The builder gets the channel URL and the tab tag from each request param through these two
     * lambdas.
     */
    override val requestBuilder = ChannelRequestBuilder<IRequestChannelParam>({ it.channelUrl }, { it.tabTag })


    /**
     * Wraps a failure code and message with an empty ChannelErrorBody and the raw text that could
     * not be used, so callers get both the reason and the input.
     */
    override fun errorResponse(
        code: Int,
        msg: String,
        response: String
    ): ApiResponse<IChannelInfo> {
        return ErrorResponse<IChannelInfo>(
            code,
            msg,
            ChannelErrorBody(),
            response
        )
    }

    override fun parseResponse(
        param: IRequestChannelParam,
        response: String
    ): IBaseResponse<IChannelInfo> {
        // A null result falls through to the "no response" error at the end, which carries the
        // whole HTML rather than extracted JSON.
        val initialDataJson = JsonPathUtils.getJsonStringFromHtml(
            response,
            "var ytInitialData = "
        )
        // A token an earlier page of this tab left must not outlive a page without one.
        YoutubeParamsMap.getInstance().remove(YoutubeParamsMap.TOKEN_KEY_PREFIX + param.tabTag)
        if (initialDataJson != null) {
            val result = JSONObject(initialDataJson)
            val basicTabsPath = "contents.twoColumnBrowseResultsRenderer.tabs"
            // An empty string from getValue is treated as no tab list and leads to the "tabs is
            // empty" error.
            val tabs = JsonPathUtils.getValue(basicTabsPath, result)
            if (!TextUtils.isEmpty(tabs)) {
                val tabArray = JSONArray(tabs)
                if (tabArray.length() > 0) {
                    val headerPath = "header.c4TabbedHeaderRenderer"
                    // The header text must be a JSON object, because the JSONObject constructor
                    // throws JSONException on anything else; its id, title and avatar are copied
                    // into every video parsed from this page.
                    val item = JsonPathUtils.getValue(headerPath, result)
                    val objContent = JSONObject(item)
                    val id = objContent.optString("channelId")
                    val title = objContent.optString("title")
                    val image =
                        ItemParser.parseThumbnail(JsonPathUtils.getValue("avatar.thumbnails", objContent))

                    // Set on every tab visited, so it ends as the URL of the tab where the loop
                    // breaks, or of the last tab if none has section contents; with a first tab
                    // that has no contents and a second that does, it holds the second tab's path.
                    var uploadUrl = ""
                    val videoList = arrayListOf<VideoItem>()
                    for (index in 0 until tabArray.length()) {
                        val objTab = tabArray.getJSONObject(index)
                        uploadUrl =
                            JsonPathUtils.getValue("tabRenderer.endpoint.commandMetadata.webCommandMetadata.url", objTab)
                        val contentPath = "tabRenderer.content.sectionListRenderer.contents"
                        val tabContentArray = JsonPathUtils.getValue(contentPath, objTab)
                        if (!TextUtils.isEmpty(tabContentArray)) {
                            val tabContent = JSONArray(tabContentArray)
                            if (tabContent.length() > 0) {
                                for (indexSectionList in 0 until tabContent.length()) {
                                    val objSectionList: JSONObject =
                                        tabContent.getJSONObject(indexSectionList)
                                    val itemSectionPath = "itemSectionRenderer.contents"
                                    val contents = JsonPathUtils.getValue(itemSectionPath, objSectionList)

                                    if (!TextUtils.isEmpty(contents)) {
                                        val itemArray = JSONArray(contents)
                                        if (itemArray.length() > 0) {
                                            for (indexItem in 0 until itemArray.length()) {
                                                val objItemList = itemArray.getJSONObject(indexItem)

                                                // Only the first element of the grid's continuations
                                                // is stored for paging.
                                                val gridRendererPath = "gridRenderer.continuations"
                                                val gridContinuations =
                                                    JsonPathUtils.getValue(gridRendererPath, objItemList)

                                                if (!TextUtils.isEmpty(gridContinuations)) {
                                                    val gridArray = JSONArray(gridContinuations)
                                                    saveNextContinuation(
                                                        gridArray.getJSONObject(0),
                                                        param.tabTag
                                                    )
                                                }

                                                // Grid items are tried first; a shelf's horizontal
                                                // list is the fallback when the grid path yields
                                                // nothing.
                                                var children =
                                                    JsonPathUtils.getValue("gridRenderer.items", objItemList)

                                                if (TextUtils.isEmpty(children)) {
                                                    children = JsonPathUtils.getValue(
                                                        "shelfRenderer.content.horizontalListRenderer.items",
                                                        objItemList
                                                    )
                                                }

                                                if (!TextUtils.isEmpty(children)) {
                                                    val childArray = JSONArray(children)
                                                    if (childArray.length() > 0) {
                                                        for (indexVideo in 0 until childArray.length()) {
                                                            val objVideo =
                                                                childArray.getJSONObject(indexVideo)

                                                            // A continuation entry sits among the videos and
                                                            // carries the next page's token instead of a video,
                                                            // so it is stored rather than parsed.
                                                            if (objVideo.has("continuationItemRenderer")) {
                                                                saveContinuationItem(
                                                                    objVideo,
                                                                    param.tabTag
                                                                )
                                                            } else {
                                                                // Entries for which parseVideoItem returns null are
                                                                // skipped without an error, so the list can be
                                                                // shorter than the item array.
                                                                val video = ItemParser.parseVideoItem(objVideo)
                                                                if (video != null) {

                                                                    val menu = JsonPathUtils.getValue(
                                                                        "gridVideoRenderer.menu.menuRenderer.items",
                                                                        objVideo
                                                                    )

                                                                    video.channelName = title
                                                                    video.channelUrl =
                                                                        "https://www.youtube.com/channel/$id"
                                                                    video.channelId = id
                                                                    video.channelImage = image
                                                                    // Menu parsing runs after the channel fields are set
                                                                    // and gets the raw menu items text, which may be
                                                                    // empty.
                                                                    ItemParser.parseMenu(video, menu)

                                                                    videoList.add(video)
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Only the first tab that has section contents is read
                                break
                            }
                        }
                    }

                    // These header fields are read after the tab loop and do not depend on which
                    // tab was parsed.
                    val bannerPath = "banner.thumbnails"
                    val banner = JsonPathUtils.getValue(bannerPath, objContent)
                    val bannerImage = ItemParser.parseThumbnail(banner)

                    val subscribeCount = JsonPathUtils.getValue("subscriberCountText.simpleText", objContent)
                    val subscribePath =
                        "subscribeButton.subscribeButtonRenderer.subscribed"
                    // false is passed as the fallback, so a missing or unreadable subscribed flag
                    // counts as not subscribed.
                    val subscribe = BooleanUtils.parseBoolean(JsonPathUtils.getValue(subscribePath, objContent), false)

                    // URL, endpoint and click params are three sibling paths under
                    // onSubscribeEndpoints, each read as text; the endpoint text is formatted
                    // later in FullChannelInfo.
                    val subscribeUrl =
                        "subscribeButton.subscribeButtonRenderer.onSubscribeEndpoints.commandMetadata.webCommandMetadata.apiUrl"
                    val subscribeUrlValue = JsonPathUtils.getValue(subscribeUrl, objContent)
                    val subscribeParam =
                        "subscribeButton.subscribeButtonRenderer.onSubscribeEndpoints.subscribeEndpoint"
                    val subscribeParamValue = JsonPathUtils.getValue(subscribeParam, objContent)
                    val subscribeClick =
                        "subscribeButton.subscribeButtonRenderer.onSubscribeEndpoints.clickTrackingParams"
                    val subscribeClickValue = JsonPathUtils.getValue(subscribeClick, objContent)

                    // The unsubscribe data sits inside the confirmation dialog's confirm button;
                    // its service endpoint is parsed once and the three values are read relative
                    // to it.
                    val unSubscribeParam =
                        "subscribeButton.subscribeButtonRenderer.onUnsubscribeEndpoints.signalServiceEndpoint.actions.openPopupAction.popup.confirmDialogRenderer.confirmButton.buttonRenderer.serviceEndpoint"
                    val unSubscribeParamValue = JsonPathUtils.getValue(unSubscribeParam, objContent)
                    var unSubscribeUrlValue = ""
                    var unSubscribeEndpoint = ""
                    var unSubscribeClickValue = ""
                    // When that endpoint is absent, the three unsubscribe values stay empty
                    // strings rather than null.
                    if (!TextUtils.isEmpty(unSubscribeParamValue)) {
                        val objUnSubscribe = JSONObject(unSubscribeParamValue)
                        unSubscribeUrlValue = JsonPathUtils.getValue(
                            "commandMetadata.webCommandMetadata.apiUrl",
                            objUnSubscribe
                        )
                        unSubscribeEndpoint = JsonPathUtils.getValue("unsubscribeEndpoint", objUnSubscribe)
                        unSubscribeClickValue = JsonPathUtils.getValue("clickTrackingParams", objUnSubscribe)
                    }
                    // RSS URL and description come from the page's top-level metadata, not from
                    // the header.
                    val rssUrl = JsonPathUtils.getValue("metadata.channelMetadataRenderer.rssUrl", result)
                    val descContent =
                        JsonPathUtils.getValue("metadata.channelMetadataRenderer.description", result)
                    // The arguments must match FullChannelInfo's constructor order; apart from
                    // param, the list and the Boolean all are Strings, so swapping two of them
                    // would still compile.
                    return SuccessResponse(
                        FullChannelInfo(
                            bannerImage,
                            param,
                            videoList,
                            subscribeCount,
                            subscribe,
                            subscribeUrlValue,
                            subscribeParamValue,
                            subscribeClickValue,
                            unSubscribeUrlValue,
                            unSubscribeEndpoint,
                            unSubscribeClickValue,
                            id,
                            uploadUrl,
                            image,
                            title,
                            descContent,
                            rssUrl
                        )
                    )
                }
                // All three failures of the first page share code -240000 and differ only in
                // message; the last one carries the whole response because no JSON was extracted.
                return errorResponse(-240000, "tabArray is empty", initialDataJson)
            }
            return errorResponse(-240000, "tabs is empty", initialDataJson)
        }
        return errorResponse(-240000, "no response", response)
    }

    override fun parseMoreResponse(
        param: IRequestChannelParam,
        response: String
    ): IBaseResponse<IChannelInfo> {
        // A continuation reply is plain JSON, so it is parsed directly without HTML extraction;
        // text that is not a JSON object makes this constructor throw JSONException.
        val objContent = JSONObject(response)
        // Cleared before parsing for the same reason as in parseResponse: if this page has no
        // continuation entry, hasMoreVideo ends up false.
        YoutubeParamsMap.getInstance().remove(YoutubeParamsMap.TOKEN_KEY_PREFIX + param.tabTag)
        val listPath = "onResponseReceivedActions.appendContinuationItemsAction.continuationItems"
        val item = JsonPathUtils.getValue(listPath, objContent)
        // Failures of a continuation page use code -240100 and attach the reply re-serialised as
        // JSON text.
        if (TextUtils.isEmpty(item)) {
            return errorResponse(-240100, "items is empty", objContent.toString())
        }
        val itemArray = JSONArray(item)
        if (itemArray.length() > 0) {
            // Channel metadata is read once per page from channelMetadataRenderer and copied onto
            // every video below; the id comes from externalId.
            val contentPath = "metadata.channelMetadataRenderer"
            val content = JsonPathUtils.getValue(contentPath, objContent)
            val itemContent = JSONObject(content)
            val rssUrl = itemContent.optString("rssUrl")
            val id = itemContent.optString("externalId")
            val title = itemContent.optString("title")
            val url = itemContent.optString("channelUrl")
            val description = itemContent.optString("description")
            val itemImage = JsonPathUtils.getValue("avatar.thumbnails", itemContent)
            val image = ItemParser.parseThumbnail(itemImage)

            val videoList = arrayListOf<VideoItem>()
            for (i in 0 until itemArray.length()) {
                val objItem = itemArray.getJSONObject(i)

                // Unlike the first page, items here sit directly in the continuation list, with no
                // tab, section or grid nesting.
                if (objItem.has("continuationItemRenderer")) {
                    saveContinuationItem(objItem, param.tabTag)
                } else {
                    val video = ItemParser.parseVideoItem(objItem)
                    if (null != video) {

                        val menu = JsonPathUtils.getValue(
                            "gridVideoRenderer.menu.menuRenderer.items",
                            objItem
                        )

                        video.channelName = title
                        video.channelUrl = url
                        video.channelId = id
                        video.channelImage = image
                        ItemParser.parseMenu(video, menu)
                        videoList.add(video)
                    }
                }
            }

            // Only metadata and videos are returned; banner, counts and subscribe fields come back
            // empty or false.
            return SuccessResponse(
                BasicChannelInfo(
                    param,
                    videoList,
                    id,
                    url,
                    image,
                    title,
                    description,
                    rssUrl
                )
            )
        }
        return errorResponse(
            -240100,
            "itemArray is empty",
            objContent.toString()
        )
    }


    // Stores the paging token and click params of the tab for the next page request
    fun saveNextContinuation(nextData: JSONObject?, tag: String) {
        // nextData may be null; the values come from the nextContinuationData shape found under
        // grid continuations.
        val continuationPath = "nextContinuationData.continuation"
        val continuation = JsonPathUtils.getValue(continuationPath, nextData)
        val clickParamsPath = "nextContinuationData.clickTrackingParams"
        val clickParams = JsonPathUtils.getValue(clickParamsPath, nextData)
        // Token and click params use the same tab tag with different prefixes, so each tab pages
        // on its own; the token key is the one hasMoreVideo checks.
        YoutubeParamsMap.getInstance().put(YoutubeParamsMap.TOKEN_KEY_PREFIX + tag, continuation)
        YoutubeParamsMap.getInstance().put(YoutubeParamsMap.CLICK_PARAMS_KEY_PREFIX + tag, clickParams)
    }

    // Stores the paging token and click params of the tab for the next page request
    private fun saveContinuationItem(entry: JSONObject, tag: String) {
        // Same storage as saveNextContinuation, but reading the continuationItemRenderer shape
        // that appears inside item lists.
        val tokenPath = "continuationItemRenderer.continuationEndpoint.continuationCommand.token"
        val token = JsonPathUtils.getValue(tokenPath, entry)
        val clickPath = "continuationItemRenderer.continuationEndpoint.clickTrackingParams"
        val clickParams = JsonPathUtils.getValue(clickPath, entry)
        YoutubeParamsMap.getInstance().put(YoutubeParamsMap.TOKEN_KEY_PREFIX + tag, token)
        YoutubeParamsMap.getInstance().put(YoutubeParamsMap.CLICK_PARAMS_KEY_PREFIX + tag, clickParams)
    }


    /**
     * Full result of a channel's first page, holding header, subscribe and tab data; videoCount
     * and contentType are always empty.
     */
    class FullChannelInfo(
        bannerUrl: String,
        param: IRequestChannelParam,
        videos: List<IVideoItem>,
        subscriberCountText: String,
        subscribe: Boolean,
        subscribeUrl: String,
        subscribeParam: String,
        subscribeClickParams: String,
        unSubscribeUrl: String,
        unSubscribeParam: String,
        unSubscribeClickParams: String,
        channelId: String,
        uploadUrl: String,
        imageUrl: String,
        channelTitle: String,
        descContent: String,
        rssUrl: String
    ) : IChannelInfo {
        override var banner: String = bannerUrl
        /**
         * Evaluated once at construction: true when a token for this tab is stored at that moment,
         * which after the clear at the start of parsing means this page supplied one.
         */
        override var hasMoreVideo: Boolean = !TextUtils.isEmpty(
            YoutubeParamsMap.getInstance().get(YoutubeParamsMap.TOKEN_KEY_PREFIX + param.tabTag)
        )
        override var videoList: List<IVideoItem> = videos
        override var subscriberCount: String = subscriberCountText
        override var videoCount: String = ""
        override var isSubscribed: Boolean = subscribe
        override var subscribeUrl: String = subscribeUrl
        /**
         * Only the endpoint params are passed through formatEndpoint. Click tracking params and API
         * URLs are kept as read.
         */
        override var subscribeParam: String = ItemParser.formatEndpoint(subscribeParam)
        override var subscribeClickParams: String = subscribeClickParams
        override var unsubscribeUrl: String = unSubscribeUrl
        override var unsubscribeParam: String = ItemParser.formatEndpoint(unSubscribeParam)
        override var unsubscribeClickParams: String = unSubscribeClickParams
        override var id: String = channelId
        /** The tab's page path (it starts with "/") after the host; no check for an empty value. */
        override var url: String = "https://www.youtube.com/${uploadUrl.removePrefix("/")}"
        override var image: String = imageUrl
        override var title: String = channelTitle
        override var desc: String = descContent
        override var contentType: String = ""
        override var feedUrl: String = rssUrl
    }

    /**
     * Result of a continuation page: id, URL, image, title, description and feed from channel
     * metadata, plus the videos; every banner, count and subscribe field is empty or false.
     */
    class BasicChannelInfo(
        param: IRequestChannelParam,
        videos: List<IVideoItem>,
        channelId: String,
        channelUrl: String,
        channelImageUrl: String,
        channelTitle: String,
        descContent: String,
        rssUrl: String
    ) : IChannelInfo {
        override var banner: String = ""
        /**
         * Same check as in FullChannelInfo; since parseMoreResponse cleared the token first, this
         * is true only if the page just parsed stored a new one.
         */
        override var hasMoreVideo: Boolean = !TextUtils.isEmpty(
            YoutubeParamsMap.getInstance().get(YoutubeParamsMap.TOKEN_KEY_PREFIX + param.tabTag)
        )
        override var videoList: List<IVideoItem> = videos
        override var subscriberCount: String = ""
        override var videoCount: String = ""
        override var isSubscribed: Boolean = false
        override var subscribeUrl: String = ""
        override var subscribeParam: String = ""
        override var subscribeClickParams: String = ""
        override var unsubscribeUrl: String = ""
        override var unsubscribeParam: String = ""
        override var unsubscribeClickParams: String = ""
        override var id: String = channelId
        /**
         * Taken as given from the metadata, unlike FullChannelInfo.url, which is built from a tab
         * path.
         */
        override var url: String = channelUrl
        override var image: String = channelImageUrl
        override var title: String = channelTitle
        override var desc: String = descContent
        override var contentType: String = ""
        override var feedUrl: String = rssUrl
    }

}
