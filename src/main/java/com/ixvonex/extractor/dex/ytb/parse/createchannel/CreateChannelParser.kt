/*
 * Drives channel creation in two requests, and the createToken on the param chooses the step. With
 * no createToken, it fetches the creation form from the creation token, source and click tracking.
 * The create token and click tracking are then read from the personal-account tile, merged into
 * the ChannelInfo kept in PrefStore, and a follow-up request is made through
 * YtbRequestParser.requestCreateChannel, whose result becomes this call's result. With a
 * createToken, it posts to create_channel and reports accountStateToken.hasChannel, marking the
 * stored info as having a channel when true.
 */
package com.ixvonex.extractor.dex.ytb.parse.createchannel

import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import android.text.TextUtils
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.account.IRequestCreateChannelParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.BooleanUtils
import com.ixvonex.extractor.dex.common.util.GsonUtils
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.common.util.PrefStore
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import com.ixvonex.extractor.dex.ytb.parse.HotFixHost
import com.ixvonex.extractor.dex.ytb.parse.YtbRequestParser
import com.ixvonex.extractor.dex.ytb.parse.channel.request.CreateChannelRequestParam
import com.ixvonex.extractor.dex.ytb.parse.bean.account.channel.ChannelInfo
import org.json.JSONObject

class CreateChannelParser : BaseParser<IRequestCreateChannelParam, Boolean>() {
    /**
     * The emptiness test on createToken must match the one in parseResponse, so that each response
     * is parsed by the handler for the endpoint that produced it.
     */
    override val requestBuilder = ApiRequestBuilder<IRequestCreateChannelParam> {
        if (TextUtils.isEmpty(it.createToken)) {
            url = "/youtubei/v1/channel/get_channel_creation_form"
            clickTracking(it.creationClickTrackingParams)
            field("channelCreationToken", it.creationToken)
            field("source", it.creationSource)
        } else {
            url = "/youtubei/v1/channel/create_channel"
            clickTracking(it.createClickTrackingParams)
            field("channelCreationToken", it.createToken)
        }
    }


    override fun parseResponse(
        requestParam: IRequestCreateChannelParam,
        response: String
    ): IBaseResponse<Boolean> {
        val jsonObject = JSONObject(response)
        // An empty createToken means the response came from get_channel_creation_form.
        return if (TextUtils.isEmpty(requestParam.createToken)) {
            createChannel(jsonObject, requestParam)
        } else {
            parseHasChannel(jsonObject)
        }
    }

    override fun parseMoreResponse(
        requestParam: IRequestCreateChannelParam,
        response: String
    ): IBaseResponse<Boolean> {
        // Channel creation has no continuation page.
        return errorResponse(-330100, "no more", "")
    }

    //解析createToken，再次请求
    private fun createChannel(
        jsonObject: JSONObject,
        requestParam: IRequestCreateChannelParam
    ): IBaseResponse<Boolean> {
        // The serviceEndpoint sits under the warm-welcome popup's next button and the
        // personal-account tile's select button. That endpoint holds both the click tracking and
        // the token used for the actual creation.
        val serviceEndpointStr = JsonPathUtils.read(
            "actions.openPopupAction.popup.channelWarmWelcomeRenderer.nextButton.buttonRenderer.command.commandExecutorCommand.commands.openPopupAction.popup.channelWarmWelcomeContRenderer.personalAccountTile.selectButton.buttonRenderer.serviceEndpoint",
            jsonObject
        )
        // Without that endpoint there is no create token, so the flow stops with -330000 and the
        // response text.
        if (TextUtils.isEmpty(serviceEndpointStr)) {
            return errorResponse(-330000, "serviceEndpoint is empty", jsonObject.toString())
        }
        with(JSONObject(serviceEndpointStr)) {
            val clickTrackingParams = JsonPathUtils.read("clickTrackingParams", this)
            val channelCreationToken =
                JsonPathUtils.read("channelCreationServiceEndpoint.channelCreationToken", this)
            // Stored info from AccountParser or an earlier run is preferred. Only when the
            // preference is empty is a ChannelInfo built from the request's creation fields.
            val channelInfoStr = PrefStore.getString(ChannelInfo.PREF_KEY)
            val channelInfo = if (!TextUtils.isEmpty(channelInfoStr)) {
                GsonUtils.fromJson(channelInfoStr, ChannelInfo::class.java)
            } else {
                ChannelInfo().apply {
                    creationToken = requestParam.creationToken
                    creationSource = requestParam.creationSource
                    creationClickTrackingParams = requestParam.creationClickTrackingParams
                }
            }
            // Only the create fields are overwritten, and the merged info is stored before the
            // follow-up request is made.
            channelInfo.createClickTrackingParams = clickTrackingParams
            channelInfo.createToken = channelCreationToken
            PrefStore.putString(ChannelInfo.PREF_KEY, GsonUtils.toJson(channelInfo))

            // HotFixHost supplies the log, getter and httpRequest for the nested parser, and its
            // response is returned unchanged.
            return with(HotFixHost) {
                YtbRequestParser(log, getter, httpRequest).requestCreateChannel(
                    CreateChannelRequestParam(
                        requestParam
                    )
                )
            }
        }
    }

    private fun parseHasChannel(jsonObject: JSONObject): IBaseResponse<Boolean> {
        // The flag is read as text and converted, with false passed as the fallback.
        val hasChannel = BooleanUtils.toBoolean(JsonPathUtils.read("accountStateToken.hasChannel", jsonObject), false)
        // The stored channel info now says the account has a channel; the create tokens are spent.
        if (hasChannel) {
            val channelInfo = ChannelInfo.channelInfo()
            channelInfo.hasChannel = true
            channelInfo.createToken = ""
            channelInfo.createClickTrackingParams = ""
            PrefStore.putString(ChannelInfo.PREF_KEY, GsonUtils.toJson(channelInfo))
        }
        // A false result is still a success response, and the stored info is then left unchanged.
        return SuccessResponse(hasChannel)
    }

    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<Boolean> {
        // Errors report false as the data, so callers can treat any failure as "no channel".
        return ErrorResponse(code, msg, false, response)
    }

}
