package com.ixvonex.extractor.dex.sign;

import android.text.TextUtils;

import com.ixvonex.extractor.base.http.HotFixRequest;
import com.ixvonex.extractor.base.http.HotFixRequestMethod;
import com.ixvonex.extractor.base.http.HotFixResponse;
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixHttpRequest;
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixLog;
import com.ixvonex.extractor.dex.core.util.AppContext;
import com.ixvonex.extractor.dex.core.util.AppInfoProvider;
import com.ixvonex.extractor.dex.common.util.JsonPathUtils;
import com.ixvonex.extractor.dex.core.util.QueryEncoder;

import java.util.HashMap;
import java.util.Map;

public class ServiceSignParser implements SignParser {

    private String serviceUrl = "";
    private String signPath = "vapi/jsserver/jsserver/get_youtube_info";
    private String videoId = "nBKu4w_NtoY";
    private HostProvider hostProvider = null;
    private SignCallback callback;

    public ServiceSignParser(HostProvider provider, SignCallback callback) {
        hostProvider = provider;
        this.callback = callback;
    }

    @Override
    public void setId(String id) {
        videoId = id;
    }

    @Override
    public String getId() {
        return videoId;
    }

    @Override
    public void fetchSignFunction(IHotFixHttpRequest http, String userAgent, IHotFixLog log) {
        if (http == null) {
            return;
        }
        serviceUrl = hostProvider.getMainHost() == null ? null : hostProvider.getMainHost() + signPath;

        if (TextUtils.isEmpty(serviceUrl)) {
            return;
        }

        HotFixRequest signRequest = new HotFixRequest(serviceUrl, HotFixRequestMethod.POST);
        signRequest.setHeader(buildHeaders(userAgent));
        signRequest.setRequestBody(buildRequestBody(videoId));
        final HotFixResponse signResponse = http.request(signRequest);

        if (signResponse == null || signResponse.getCode() >= 400) {
            callback.onNetError(31000);
            return;
        }

        String signStr = signResponse.getResponse();
        if (TextUtils.isEmpty(signStr)) {
            callback.onError(21000);
            return;
        }

        //解密
        String decodeSignFunction = hostProvider.aesDecode(signStr, "AES_KEY_PLACEHOLDER", "AES_KEY_PLACEHOLDER");
        if (TextUtils.isEmpty(decodeSignFunction)) {
            callback.onError(21000);
            return;
        }
        decodeSignFunction = decodeSignFunction.replace("window.vidmate_sign_func=function", "function vidmate_sign_decode");

        callback.onSuccess(decodeSignFunction);
    }

    private Map<String, String> buildHeaders(String userAgent) {
        Map<String, String> headers = new HashMap<>();
        if (JsonPathUtils.isValid(userAgent)) {
            headers.put("user-agent", userAgent);
        } else {
            headers.put("user-agent",
                    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36");
        }
        return headers;
    }

    private HotFixRequest.HotFixRequestBody buildRequestBody(String id) {
        HotFixRequest.HotFixRequestBody body = new HotFixRequest.HotFixRequestBody();
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("video_id", id);
        AppInfoProvider.AppInfo appInfo = AppInfoProvider.getAppInfo(AppContext.getContext(), AppContext.getContext().getPackageName());
        bodyParams.put("appver", appInfo != null ? appInfo.getVersionName() : "1.000");
        bodyParams.put("tag", "141");
        body.setBodyParams(QueryEncoder.encode(bodyParams));
        return body;
    }

    @Override
    public String getName() {
        return "ServiceSignParser";
    }
}
