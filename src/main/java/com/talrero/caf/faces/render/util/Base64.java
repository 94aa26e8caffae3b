package com.talrero.caf.faces.render.util;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Base64 (RFC 4648, standard alphabet, padded) encoding. Decoding ignores line breaks and other
 * whitespace (MIME style input).
 */
public class Base64
{
    private static final Pattern BASE64 = Pattern.compile("^[A-Za-z0-9+/\\s]*={0,2}\\s*$");

    public static byte[] encode(byte[] data)
    {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static String encode(String text)
    {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decode(byte[] data)
    {
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    /**
     * Whether the text is well-formed Base64 (whitespace allowed, length a multiple of four once
     * whitespace is removed).
     */
    public static boolean isBase64(String text)
    {
        if (text == null || !BASE64.matcher(text).matches())
            return false;
        String compact = text.replaceAll("\\s", "");
        return !compact.isEmpty() && compact.length() % 4 == 0;
    }
}
