package com.talrero.rtl.encode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Percent-encodes text as UTF-8 for URL paths and query strings; a space becomes %20.
 * Decoding also accepts '+' for a space.
 */
public class URLEncoder extends Encoder {

    private static final URLEncoder s_encoder = new URLEncoder();
    private static final String UTF_8 = "UTF-8";

    public static URLEncoder encoder() {
        return s_encoder;
    }

    @Override
    public String encode(String s) {
        if (s == null)
            return null;
        try {
            // java.net.URLEncoder writes a space as '+' and a literal '+' as %2B, so this replace
            // changes only spaces. It also encodes '/', so the result suits one path segment, not
            // a whole path.
            return java.net.URLEncoder.encode(s, UTF_8).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String decode(String s) {
        if (s == null)
            return null;
        try {
            // URLDecoder turns '+' into a space.
            return URLDecoder.decode(s, UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            // a stray '%' that starts no escape: keep the text as given
            return s;
        }
    }
}
