/*
 * Adapts Base64 to the Encoder API. Encode turns text into UTF-8 bytes, then base64, then ASCII
 * text; decode reverses this, and the MIME decoder skips white space.
 */
package com.talrero.rtl.encode;

import java.nio.charset.StandardCharsets;

/**
 * Base64 form of the UTF-8 bytes of a text.
 */
public class BASE64Encoder extends Encoder {

    private static final BASE64Encoder s_encoder = new BASE64Encoder();

    public static BASE64Encoder encoder() {
        return s_encoder;
    }

    @Override
    public String encode(String s) {
        if (s == null)
            return null;
        return new String(Base64.encode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.US_ASCII);
    }

    @Override
    public String decode(String s) {
        if (s == null)
            return null;
        // Input that is not base64 throws IllegalArgumentException from Base64.decode.
        return new String(Base64.decode(s.getBytes(StandardCharsets.US_ASCII)), StandardCharsets.UTF_8);
    }
}
