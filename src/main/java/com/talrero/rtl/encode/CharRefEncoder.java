package com.talrero.rtl.encode;

/**
 * Replaces characters outside printable ASCII with numeric character references (&amp;#NNN;),
 * so the text survives any single-byte encoding of an XML or HTML file.
 */
public class CharRefEncoder extends Encoder {

    private static final CharRefEncoder s_encoder = new CharRefEncoder();

    public static CharRefEncoder encoder() {
        return s_encoder;
    }

    @Override
    public String encode(String s) {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); ) {
            // Works on code points, so U+1F600 becomes the single reference 128512 rather than two
            // surrogate references.
            int cp = s.codePointAt(i);
            // Line feed, carriage return and tab stay literal; DEL (0x7f) and everything above it
            // are encoded.
            if (cp > 0x7e || (cp < 0x20 && cp != '\n' && cp != '\r' && cp != '\t'))
                sb.append("&#").append(cp).append(';');
            else
                sb.appendCodePoint(cp);
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    @Override
    public String decode(String s) {
        // Only numeric references are decoded; named ones stay as they are.
        return decodeReferences(s, new String[0], new char[0]);
    }
}
