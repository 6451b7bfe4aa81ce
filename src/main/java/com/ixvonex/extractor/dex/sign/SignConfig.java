/*
 * Holds the fixed refresh timing of the sign function as constants behind static getters; the
 * private constructor keeps the class from being instantiated.
 */
package com.ixvonex.extractor.dex.sign;

/**
 * Timing of the sign function refresh.
 */
public final class SignConfig {
    /** Refresh period while the app is in the foreground (the background period is 30 min). */
    private static final long REFRESH_INTERVAL_MS = 10 * 60 * 1000L;
    /** Age after which a saved sign function counts as expired. */
    private static final long CACHE_DURATION_MS = 6 * 60 * 60 * 1000L;

    private SignConfig() {
    }

    /**
     * 10 * 60 * 1000 = 600,000 ms.
     */
    public static long getRefreshInterval() {
        return REFRESH_INTERVAL_MS;
    }

    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms.
     */
    public static long getCacheDuration() {
        return CACHE_DURATION_MS;
    }
}
