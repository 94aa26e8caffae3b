/*
 * Checks that processHTML decodes numeric and named character references in an href before judging
 * its scheme. A value that decodes to javascript: loses the href. A value that decodes to http
 * keeps its href with the reference still encoded.
 */
package com.talrero.rtl.markup.html.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScriptSafeHTMLSerializerTest {

    @Test
    public void numericReferencesInUrlSchemesAreDecoded() {
        // decimal reference without ';' followed by a letter a-f, and an upper-case hex reference
        assertEquals("<a>x</a>", ScriptSafeHTMLSerializer.processHTML("<a href=\"&#106avascript:x\">x</a>"));
        // Hex 6A is the letter j, so this value reads javascript:x.
        assertEquals("<a>x</a>", ScriptSafeHTMLSerializer.processHTML("<a href=\"&#X6A;avascript:x\">x</a>"));
        // Decimal 104 is h, so the scheme reads http and the href stays.
        assertEquals("<a href=\"&#104ttp://example.com/\">x</a>",
            ScriptSafeHTMLSerializer.processHTML("<a href=\"&#104ttp://example.com/\">x</a>"));
    }

    @Test
    public void namedReferencesInUrlSchemesAreDecoded() {
        assertEquals("<a>x</a>", ScriptSafeHTMLSerializer.processHTML("<a href=\"javascript&colon;x\">x</a>"));
        // &Tab; decodes to a tab inside the scheme name, and this value is still removed as
        // javascript.
        assertEquals("<a>x</a>", ScriptSafeHTMLSerializer.processHTML("<a href=\"java&Tab;script:x\">x</a>"));
        assertEquals("<a href=\"http&colon;//example.com/\">x</a>",
            ScriptSafeHTMLSerializer.processHTML("<a href=\"http&colon;//example.com/\">x</a>"));
    }
}
