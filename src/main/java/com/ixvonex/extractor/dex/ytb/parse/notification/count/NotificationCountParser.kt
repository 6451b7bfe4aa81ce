/*
 * Fetches the unseen-notification count. The request builder always sets the same fixed URL and
 * reads nothing from the request parameter. parseResponse pulls the count out of the JSON reply
 * and wraps it in a SuccessResponse. Error results, including the "more" case, carry 0 as their
 * data.
 */
package com.ixvonex.extractor.dex.ytb.parse.notification.count

import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.ApiRequestBuilder
import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotificationCountParam
import com.ixvonex.extractor.dex.common.response.ErrorResponse
import com.ixvonex.extractor.dex.common.response.SuccessResponse
import com.ixvonex.extractor.dex.common.util.BooleanUtils
import com.ixvonex.extractor.dex.common.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseParser
import org.json.JSONObject

class NotificationCountParser : BaseParser<IRequestNotificationCountParam, Int>() {
    override val requestBuilder = ApiRequestBuilder<IRequestNotificationCountParam> { url = HotFixYtbUrlDef.URL_UNSEEN_COUNT }

    override fun parseResponse(requestParam: IRequestNotificationCountParam, response: String): IBaseResponse<Int> {
        // The value at actions.updateNotificationsUnseenCountAction.unseenCount is read as a
        // string and passed to BooleanUtils.toInt with 0 as its second argument.
        // JSONObject(response) throws if the reply is not a JSON object.
        return SuccessResponse(BooleanUtils.toInt(JsonPathUtils.getString("actions.updateNotificationsUnseenCountAction.unseenCount",JSONObject(response)), 0))
    }

    /**
     * A "more" request is answered with error -400100, carrying a count of 0 and an empty response string.
     */
    override fun parseMoreResponse(requestParam: IRequestNotificationCountParam, response: String): IBaseResponse<Int> = errorResponse(-400100,"no more","")

    /**
     * Every error built here sets its data to 0, so callers always get an Int even on failure.
     */
    override fun errorResponse(code: Int, msg: String, response: String): IBaseResponse<Int> = ErrorResponse(code,msg,0,response)

}
