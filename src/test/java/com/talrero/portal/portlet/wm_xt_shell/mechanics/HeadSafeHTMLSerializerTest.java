package com.talrero.portal.portlet.wm_xt_shell.mechanics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Cleaning of the partial HTML a shell adds to the page head. */
public class HeadSafeHTMLSerializerTest {

    @Test
    public void removesDisallowedTagWithApostropheInUnquotedValue() {
        HeadSafeHTMLSerializer ser = new HeadSafeHTMLSerializer();
        // The apostrophe in the unquoted value must not start a quoted string, and the div is
        // still removed.
        assertEquals("<meta charset=\"utf-8\">", ser.processHTML("<meta charset=\"utf-8\"><div class=it's>"));
        assertEquals(1, ser.getSkippedTags());
    }
}
