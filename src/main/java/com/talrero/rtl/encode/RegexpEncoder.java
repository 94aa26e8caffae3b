/*
 * Encode puts a backslash before each character listed in META. Decode drops each backslash and
 * keeps the character after it, so it undoes encode but also turns an escape like \d into a plain
 * 'd'.
 */
package com.talrero.rtl.encode;

/**
 * Escapes the regular expression metacharacters so the text matches literally.
 */
public class RegexpEncoder extends Encoder {

    private static final RegexpEncoder s_encoder = new RegexpEncoder();

    /**
     * Includes the backslash itself, so 'a.b' becomes 'a\.b' and a backslash is doubled.
     */
    private static final String META = "\\^$.|?*+()[]{}";

    public static RegexpEncoder encoder() {
        return s_encoder;
    }

    @Override
    public String encode(String s) {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (META.indexOf(c) >= 0)
                sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }

    @Override
    public String decode(String s) {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A backslash at the end has nothing after it, so it is kept.
            if (c == '\\' && i + 1 < s.length())
                c = s.charAt(++i);
            sb.append(c);
        }
        return sb.toString();
    }
}
