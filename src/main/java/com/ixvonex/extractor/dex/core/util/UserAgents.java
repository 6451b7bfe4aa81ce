package com.ixvonex.extractor.dex.core.util;

import android.text.TextUtils;

import com.ixvonex.extractor.dex.common.util.PrefStore;

import java.util.Random;

/**
 * Desktop browser user agents for page requests.
 */
public final class UserAgents {
    /** The key the sign manager keeps its user agent under. */
    private static final String SIGN_UA_KEY = "sign_ua_key";

    private static final String[] PLATFORMS = {
            "Windows NT 10.0; Win64; x64",
            "Macintosh; Intel Mac OS X 10_15_7",
            "X11; Linux x86_64"
    };
    private static final int CHROME_MIN = 116;
    private static final int CHROME_MAX = 124;
    private static final Random RANDOM = new Random();
    private static volatile String sessionAgent;

    private UserAgents() {
    }

    /**
     * The user agent of this installation: the stored one when there is one, else one made for
     * this process.
     */
    public static String getUserAgent() {
        String stored = PrefStore.getString(SIGN_UA_KEY);
        if (!TextUtils.isEmpty(stored)) {
            return stored;
        }
        String agent = sessionAgent;
        if (agent == null) {
            synchronized (UserAgents.class) {
                if (sessionAgent == null) {
                    sessionAgent = createUserAgent();
                }
                agent = sessionAgent;
            }
        }
        return agent;
    }

    /** A new desktop Chrome user agent, platform and major version picked at random. */
    public static String createUserAgent() {
        String platform = PLATFORMS[RANDOM.nextInt(PLATFORMS.length)];
        int chrome = CHROME_MIN + RANDOM.nextInt(CHROME_MAX - CHROME_MIN + 1);
        return "Mozilla/5.0 (" + platform + ") AppleWebKit/537.36 (KHTML, like Gecko) Chrome/"
                + chrome + ".0.0.0 Safari/537.36";
    }
}
