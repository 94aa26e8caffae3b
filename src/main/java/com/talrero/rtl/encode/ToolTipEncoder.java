package com.talrero.rtl.encode;

/**
 * Escapes text for a title (tool tip) attribute: HTML escaping, with line breaks kept as
 * &amp;#10; references.
 */
public class ToolTipEncoder extends Encoder {

    private static final ToolTipEncoder s_encoder = new ToolTipEncoder();

    public static ToolTipEncoder encoder() {
        return s_encoder;
    }

    @Override
    public String encode(String s) {
        if (s == null)
            return null;
        // CR LF and a lone CR become LF first, so every line break turns into exactly one &#10;.
        String html = HTMLEncoder.encoder().encode(s.replace("\r\n", "\n").replace('\r', '\n'));
        return html.replace("\n", "&#10;");
    }

    @Override
    public String decode(String s) {
        // A &#10; decodes to LF, never back to CR LF.
        return HTMLEncoder.encoder().decode(s);
    }
}
