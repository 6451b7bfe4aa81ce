package com.ixvonex.extractor.dex.sign;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvonex.extractor.dex.core.util.AppContext;

public class SignCache {
    private String signature = null;
    private long timestamp = 0;
    private String cachedSign = null;
    private SharedPreferences prefs;

    public SignCache() {
        Context context = AppContext.getContext();
        if (context != null) {
            prefs = context.getSharedPreferences("sign.cache", Context.MODE_PRIVATE);
            cachedSign = prefs.getString("k_sign", "");
            timestamp = prefs.getLong("k_time", 0);
        }
    }

    private boolean isExpired() {
        if (System.currentTimeMillis() - timestamp > SignConfig.getCacheDuration()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean needsRefresh() {
        return false;
    }

    public void saveSign(String sign) {
        signature = sign;
        cachedSign = sign;
        timestamp = System.currentTimeMillis();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("k_sign", cachedSign);
            editor.putLong("k_time", timestamp);
            editor.apply();
        }
    }

    public String getSign() {
        if (!TextUtils.isEmpty(cachedSign)) {
            if (TextUtils.isEmpty(signature)) {
                if (!needsRefresh()) {
                    return cachedSign;
                }
            } else {
                if (isExpired()) {
                    if (!needsRefresh()) {
                        return cachedSign;
                    }
                } else {
                    return signature;
                }
            }
        }
        return null;
    }

    public void clear() {
        signature = null;
        cachedSign = null;
        timestamp = 0;
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("k_sign", "");
            editor.putLong("k_time", 0);
            editor.apply();
        }
    }
}
