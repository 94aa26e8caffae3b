/*
 * Encoding works one char at a time, so surrogate pairs and all other characters pass unchanged.
 * Decoding goes through decodeReferences with the named table below, plus numeric references.
 */
package com.talrero.rtl.encode;

/**
 * Escapes text for HTML element content and attribute values (&amp; &lt; &gt; &quot; and
 * &#39;).
 */
public class HTMLEncoder extends Encoder {

    private static final HTMLEncoder s_encoder = new HTMLEncoder();

    /**
     * Paired with VALUES by index. Decode also accepts apos and nbsp, which encode never produces.
     */
    private static final String[] NAMES = { "amp", "lt", "gt", "quot", "apos", "nbsp" };
    private static final char[] VALUES = { '&', '<', '>', '"', '\'', '\u00a0' };

    public static HTMLEncoder encoder() {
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
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                // Numeric form, so the XML tables can also decode the output.
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String decode(String s) {
        return decodeReferences(s, NAMES, VALUES);
    }
}
