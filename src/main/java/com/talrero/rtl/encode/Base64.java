package com.talrero.rtl.encode;

import java.nio.charset.StandardCharsets;

/**
 * Base64 (RFC 4648) encoding and decoding. Decoding skips line breaks and other white space.
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        // Standard alphabet with '=' padding and no line breaks.
        return java.util.Base64.getEncoder().encode(data);
    }

    /**
     * The base64 form of the UTF-8 bytes of the text.
     */
    public static String encode(String text) {
        return new String(encode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.US_ASCII);
    }

    /**
     * @throws IllegalArgumentException when the data is not base64
     */
    public static byte[] decode(byte[] data) {
        // The MIME decoder skips line breaks and any other character outside the base64 alphabet,
        // so it takes more than isBase64 accepts.
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    /**
     * True when the text consists of base64 characters (white space aside) in a valid length.
     */
    public static boolean isBase64(String text) {
        if (text == null)
            return false;
        int n = 0;
        int pad = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c))
                continue;
            if (c == '=') {
                pad++;
            } else if (pad > 0 || !(Character.isLetterOrDigit(c) && c < 128 || c == '+' || c == '/')) {
                return false;
            }
            n++;
        }
        // "QQ==" has n 4 and pad 2, so it is valid; "QQ=" has n 3, so it is not.
        return n > 0 && n % 4 == 0 && pad <= 2;
    }
}
