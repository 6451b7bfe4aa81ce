/*
 * Receives a sign parser's outcome: the sign function source, or an error code for a parse or
 * network failure.
 */
package com.ixvonex.extractor.dex.sign;

/**
 * How a sign parser reports: the sign function's JS source, a parse error or a network error
 * (each with the parser's error code).
 */
public interface SignCallback {
    void onSuccess(String result);

    void onError(int errorCode);

    void onNetError(int errorCode);
}
