/*
 * Fetches the site's root page for the request's country and captures the cookies it sets.
 * prepareParams installs headers built by HeaderUtils from the request parameters, buildRequest
 * makes a GET to the root URL with the country as the gl query value, and onResponse folds the
 * set-cookie header into one name=value string that it hands to CookieManager.CookieHolder before
 * returning null.
 */
package com.ixvonex.extractor.dex.ytb.parse.web.config

import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.base.http.HotFixRequestMethod
import com.ixvonex.extractor.base.http.HotFixResponse
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam
import com.ixvonex.extractor.dex.common.util.HeaderUtils
import com.ixvonex.extractor.dex.ytb.parse.BaseRequestBuilder
import com.ixvonex.extractor.dex.ytb.parse.RequestBuilder
import com.ixvonex.extractor.dex.ytb.parse.cookie.CookieManager

class YtbCookieParser : BaseRequestBuilder<IRequestParam>(), RequestBuilder<IRequestParam> {
    private fun parseCookieFromResponse(response: HotFixResponse) {
        val header = response.header
        if (header != null) {
            var setCookies = header["set-cookie"]

            if (setCookies != null) {

                // Collect the name=value pairs in order; a later pair replaces an earlier one of the same name
                val cookies = setCookies.split("; ")
                val map = LinkedHashMap<String, String>()
                for (cookie in cookies) {
                    if (cookie.contains("=")) {


                        val i = cookie.indexOf("=")
                        // Splitting at the first '=' keeps any later '=' in the value: 'x=a=b'
                        // gives key 'x' and value 'a=b'. Pieces without '=', such as a bare
                        // 'Secure', are dropped by the check above.
                        var key = cookie.substring(0, i)
                        var value = cookie.substring(i + 1)

                        map[key] = value
                    }
                }

                // LinkedHashMap keeps a key at its first position when the key is replaced, so
                // 'a=1; b=2; a=3' joins to 'a=3; b=2'.
                val cookieStr = StringBuilder()
                for (elem in map.entries) {
                    if (cookieStr.isNotEmpty()) {
                        cookieStr.append("; ")
                    }
                    cookieStr.append(elem.key).append("=").append(elem.value)
                }
                CookieManager.CookieHolder.setCookie(cookieStr.toString())
            }
        }
    }

    override fun onResponse(requestParam: IRequestParam, response: HotFixResponse): HotFixResponse? {
        parseCookieFromResponse (response)
        return null
    }

    override fun prepareParams(requestParam: IRequestParam) {
        setSpecialHeader(HeaderUtils.createHeaders(requestParam))
    }

    override fun buildRequest(requestParam: IRequestParam): HotFixRequest {
        val url = "https://www.youtube.com?gl=" + requestParam.country
        return HotFixRequest(url, HotFixRequestMethod.GET)
    }
}
