package com.talrero.rtl.encode;

/**
 * Escapes text for a JavaScript string literal in either quote style; '&lt;', '&gt;' and '&amp;'
 * become \x escapes so the result is also safe inside an HTML script block.
 */
public class JSEncoder extends Encoder {

    private static final JSEncoder s_encoder = new JSEncoder();

    public static JSEncoder encoder() {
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
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                case '&': sb.append("\\x26"); break;
                // U+2028 and U+2029 end a line in JavaScript source before ES2019, so they must be
                // escaped inside a string literal.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20)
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
