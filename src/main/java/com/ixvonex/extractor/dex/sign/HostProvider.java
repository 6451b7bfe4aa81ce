/*
 * Lets the sign service parser ask its host for a decoder and for the server address it calls.
 */
package com.ixvonex.extractor.dex.sign;

/**
 * What the sign service parser needs from the host: its decoder and its server address (ending
 * in "/"). Either may give null when the host has none.
 */
public interface HostProvider {
    String aesDecode(String source, String secKey, String ivKey);

    String getMainHost();
}
