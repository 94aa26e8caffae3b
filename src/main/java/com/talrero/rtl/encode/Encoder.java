/*
 * Base of the text escapers: subclasses supply encode and decode of a String, and each Writer and
 * char-array overload converts its input to a String and delegates to them. The two static
 * helpers, decodeReferences and unescape, hold the shared reverse logic that the HTML, XML,
 * char-reference, JavaScript and Java encoders call from decode.
 */
package com.talrero.rtl.encode;

import java.io.IOException;
import java.io.Writer;

/**
 * Converts text to and from an escaped form. Each subclass has a shared instance returned by
 * its static <code>encoder()</code> method.
 */
public abstract class Encoder {

    public abstract String encode(String s);

    public abstract String decode(String s);

    public void encode(String s, Writer out) throws IOException {
        // A null text writes nothing rather than passing null to the Writer.
        if (s != null)
            out.write(encode(s));
    }

    public void encode(char[] chars, Writer out) throws IOException {
        if (chars != null)
            encode(new String(chars), out);
    }

    /**
     * Encodes <code>length</code> characters from <code>offset</code>.
     */
    public String encode(char[] chars, int offset, int length) {
        // An offset or length outside the array makes the String constructor throw
        // IndexOutOfBoundsException.
        return encode(new String(chars, offset, length));
    }

    public void encode(char[] chars, int offset, int length, Writer out) throws IOException {
        out.write(encode(chars, offset, length));
    }

    public void decode(char[] chars, int offset, int length, Writer out) throws IOException {
        out.write(decode(new String(chars, offset, length)));
    }

    /**
     * Replaces decimal (&amp;#NN;) and hex (&amp;#xNN;) character references and the named
     * references in <code>names</code>/<code>values</code>; unknown references stay as they are.
     */
    static String decodeReferences(String s, String[] names, char[] values) {
        if (s == null || s.indexOf('&') < 0)
            return s;
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            // A reference needs a ';' at most 10 characters after the '&' with at least one
            // character between them. For example '&#233;' gives semi - i = 5 and decodes to 'é',
            // while a lone '&' or '&;' is copied as is.
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi > i + 1 && semi - i <= 10) {
                String ref = s.substring(i + 1, semi);
                int cp = -1;
                try {
                    // '#x' or '#X' is read as hex, so '#x41' gives 65 ('A'). A bad number leaves
                    // cp at -1, so the named lookup is tried.
                    if (ref.startsWith("#x") || ref.startsWith("#X"))
                        cp = Integer.parseInt(ref.substring(2), 16);
                    else if (ref.startsWith("#"))
                        cp = Integer.parseInt(ref.substring(1));
                } catch (NumberFormatException e) {
                    cp = -1;
                }
                if (cp < 0) {
                    // The named lookup runs only when no numeric value was parsed; if a name
                    // repeats, the last match wins.
                    for (int n = 0; n < names.length; n++) {
                        if (names[n].equals(ref))
                            cp = values[n];
                    }
                }
                // Values above 0x10FFFF fail isValidCodePoint, so only the '&' is copied and
                // scanning resumes at the next character, leaving the rest of the reference as
                // text.
                if (cp >= 0 && Character.isValidCodePoint(cp)) {
                    sb.appendCodePoint(cp);
                    i = semi + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * Resolves backslash escapes (\n \r \t \b \f \\ \' \" \\uXXXX \xXX); an unknown escape
     * keeps the escaped character.
     */
    static String unescape(String s) {
        if (s == null || s.indexOf('\\') < 0)
            return s;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A lone backslash at the end is copied as is.
            if (c != '\\' || i + 1 >= s.length()) {
                sb.append(c);
                continue;
            }
            char n = s.charAt(++i);
            switch (n) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                case 'x':
                    int len = n == 'u' ? 4 : 2;
                    if (i + len < s.length()) {
                        try {
                            sb.append((char) Integer.parseInt(s.substring(i + 1, i + 1 + len), 16));
                            // Skips the digits; the loop's i++ then steps past the last one.
                            i += len;
                            break;
                        } catch (NumberFormatException e) {
                            // not a valid escape: keep the letter
                        }
                    }
                    sb.append(n);
                    break;
                // Also covers \\, \' and \": the escaped character itself is kept.
                default: sb.append(n);
            }
        }
        return sb.toString();
    }
}
