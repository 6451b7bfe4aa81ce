/*
 * Builds the account-menu request with click tracking taken from the shared params map, and turns
 * the reply into an account info object. parseResponse reads the menu section items and the active
 * account header from the popup. Name, photo and email come from the header. Channel state comes
 * from parseChannelInfo, which also saves it as JSON in PrefStore under ChannelInfo.PREF_KEY, the
 * same key CreateChannelParser later reads and updates. A missing header gives error -230000, and
 * paging always gives -230100.
 */
package com.ixvonex.extractor.dex.ytb.parse.account

import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IAccountInfo
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.IRequestHomeParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.GsonUtils
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.common.util.PrefStore
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import com.ixvonex.extractor.dex.ytb.parse.bean.account.AccountInfo
import com.ixvonex.extractor.dex.ytb.parse.bean.account.channel.ChannelInfo
import org.json.JSONArray
import org.json.JSONObject

class AccountParser : BaseParser<IRequestHomeParam, IAccountInfo>() {
    /**
     * The endpoint is fixed, and the only request detail added is the account-menu click-tracking
     * value looked up from YoutubeParamsMap.
     */
    override val requestBuilder = ApiRequestBuilder<IRequestHomeParam> {
        url = HotFixYtbUrlDef.URL_YTB_ACCOUNT
        clickTracking(YoutubeParamsMap.getInstance()[YoutubeParamsMap.ACCOUNT_MENU_CLICK_TRACKING])
    }


    override fun parseResponse(
        requestParam: IRequestHomeParam,
        response: String
    ): IBaseResponse<IAccountInfo> {
        val jsonObject = JSONObject(response)
        // The section items are parsed before the header is checked, so parseChannelInfo can write
        // to PrefStore even when this call then returns an error.
        val sectionItems =
            JsonPathUtils.read("actions.openPopupAction.popup.multiPageMenuRenderer.sections.multiPageMenuSectionRenderer.items", jsonObject)
        val channelInfo = parseChannelInfo(sectionItems)
        val accountHeaderStr =
            JsonPathUtils.read("actions.openPopupAction.popup.multiPageMenuRenderer.header.activeAccountHeaderRenderer", jsonObject)
        // An empty header string means the path was not found. The error then carries code -230000
        // and the whole response text for diagnosis.
        return if (TextUtils.isEmpty(accountHeaderStr)) {
            errorResponse(-230000, "activeAccountHeaderRenderer is empty", jsonObject.toString())
        } else {
            with(JSONObject(accountHeaderStr)) {
                val name = JsonPathUtils.read("accountName.simpleText", this)
                val photo = JsonPathUtils.read("accountPhoto.thumbnails.url", this)
                val email = JsonPathUtils.read("email.simpleText", this)
                // The page id comes from the shared params map, not from this response. It is
                // empty when absent.
                val pageId = YoutubeParamsMap.getParams()[YoutubeParamsMap.PAGE_ID] ?: ""
                // Header fields and the channel fields from parseChannelInfo are merged into one
                // AccountInfo. When no ACCOUNT_BOX item was found, the channel fields stay at
                // ChannelInfo defaults.
                SuccessResponse(AccountInfo().apply {
                    this.name = name
                    this.email = email
                    this.photo = photo
                    this.pageId = pageId
                    hasChannel = channelInfo.hasChannel
                    creationToken = channelInfo.creationToken
                    creationSource = channelInfo.creationSource
                    creationClickTrackingParams = channelInfo.creationClickTrackingParams
                    createToken = channelInfo.createToken
                    createClickTrackingParams = channelInfo.createClickTrackingParams
                })
            }
        }
    }

    override fun parseMoreResponse(
        requestParam: IRequestHomeParam,
        response: String
    ): IBaseResponse<IAccountInfo> {
        // Account info has no continuation page.
        return errorResponse(-230100, "no more", "")
    }

    /**
     * Scans the menu items for the first one whose compactLinkRenderer icon type is ACCOUNT_BOX,
     * and derives channel state from that item only.
     */
    private fun parseChannelInfo(sectionItems: String): ChannelInfo {
        if (TextUtils.isEmpty(sectionItems)) {
            return ChannelInfo()
        }
        val array = JSONArray(sectionItems)
        val length = array.length()
        if (length < 0) {
            return ChannelInfo()
        }
        val channelInfo = ChannelInfo()
        for (i in 0 until length) {
            val accountBox = array.optJSONObject(i)
            val iconType = JsonPathUtils.read("compactLinkRenderer.icon.iconType", accountBox)
            if ("ACCOUNT_BOX" != iconType) {
                continue
            }
            val creationToken =
                JsonPathUtils.read("compactLinkRenderer.serviceEndpoint.channelCreationFormEndpoint.channelCreationToken", accountBox)
            val browseId = JsonPathUtils.read("compactLinkRenderer.navigationEndpoint.browseEndpoint.browseId", accountBox)
            // A channel-creation token with no browse id means no channel exists yet. Example:
            // browseId "" and token "abc" give hasChannel false, plus the creation token, source
            // and click tracking. A non-empty browseId, or an empty token, gives hasChannel true.
            if (TextUtils.isEmpty(browseId) && !TextUtils.isEmpty(creationToken)) {
                channelInfo.hasChannel = false
                val creationClickTrackingParams =
                    JsonPathUtils.read("compactLinkRenderer.serviceEndpoint.clickTrackingParams", accountBox)
                val creationSource =
                    JsonPathUtils.read("compactLinkRenderer.serviceEndpoint.channelCreationFormEndpoint.source", accountBox)
                channelInfo.creationToken = creationToken
                channelInfo.creationSource = creationSource
                channelInfo.creationClickTrackingParams = creationClickTrackingParams
            } else {
                channelInfo.hasChannel = true
            }
            // Only the first matching item is persisted and returned, so later ACCOUNT_BOX items
            // are ignored.
            PrefStore.putString(ChannelInfo.PREF_KEY, GsonUtils.toJson(channelInfo))
            return channelInfo
        }
        // Without a match, a default ChannelInfo is returned and nothing is written to PrefStore.
        return channelInfo
    }

    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<IAccountInfo> {
        // Errors carry null data, unlike the other parsers, which supply a default object.
        return ErrorResponse(code, msg, null, response)
    }
}
