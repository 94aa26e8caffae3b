/*
 * Per-char escaper whose decode is Encoder.unescape, which reads back each escape written here, so
 * decode(encode(s)) returns s.
 */
package com.talrero.rtl.encode;

/**
 * Escapes text for a Java string literal: backslash, quotes, control characters and characters
 * outside ASCII (as \\uXXXX).
 */
public class JavaEncoder extends Encoder {

    private static final JavaEncoder s_encoder = new JavaEncoder();

    public static JavaEncoder encoder() {
        return s_encoder;
    }

    @Override
    public String encode(String s) {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                // \b and \f use the short forms that Java also accepts in literals.
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c > 0x7e)
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String decode(String s) {
        return unescape(s);
    }
}
