package com.evlevan.common.vending.licensing.util;

/**
 * Stand-in for the Base64 utility of the licensing library (outside code): only the encoder the
 * app calls, giving standard Base64 with padding on one line.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * Encodes source as standard Base64 ("+" and "/", "=" padding), without line breaks.
     */
    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
