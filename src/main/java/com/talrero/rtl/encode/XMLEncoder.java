/*
 * Escapes the five XML special characters and decodes through decodeReferences with the same name
 * table, so numeric references are also read.
 */
package com.talrero.rtl.encode;

/**
 * Escapes the XML special characters (&amp; &lt; &gt; &quot; &apos;) for element text and
 * attribute values.
 */
public class XMLEncoder extends Encoder {

    private static final XMLEncoder s_encoder = new XMLEncoder();

    /**
     * Package-visible and paired with VALUES by index.
     */
    static final String[] NAMES = { "amp", "lt", "gt", "quot", "apos" };
    static final char[] VALUES = { '&', '<', '>', '"', '\'' };

    public static XMLEncoder encoder() {
        return s_encoder;
    }

    @Override
    public String encode(String s) {
        if (s == null)
            return null;
        // Created only at the first character that needs escaping, after copying the untouched
        // prefix, so text without special characters is returned as the same String object. For
        // example, with "a<b" the builder starts at i = 1 with "a", then gets "&lt;" and "b",
        // giving "a&lt;b".
        StringBuilder sb = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            String rep;
            switch (c) {
                case '&': rep = "&amp;"; break;
                case '<': rep = "&lt;"; break;
                case '>': rep = "&gt;"; break;
                case '"': rep = "&quot;"; break;
                case '\'': rep = "&apos;"; break;
                default: rep = null;
            }
            if (rep != null && sb == null)
                sb = new StringBuilder(s.length() + 16).append(s, 0, i);
            if (sb != null) {
                if (rep != null)
                    sb.append(rep);
                else
                    sb.append(c);
            }
        }
        return sb == null ? s : sb.toString();
    }

    @Override
    public String decode(String s) {
        return decodeReferences(s, NAMES, VALUES);
    }
}
