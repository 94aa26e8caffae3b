/*
 * Checks encodeToQName escapes. A character above U+00FF becomes a middle dot, u and four hex
 * digits. A space becomes a middle dot and 20.
 */
package com.talrero.rtl.util.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Names encoded by encodeToQName. */
public class XMLUtilTest
{
    @Test
    public void charsAboveLatin1AreEscapedWithFourHexDigits()
    {
        assertEquals("_\u00b7u4e2d\u00b7u6587", XMLUtil.encodeToQName("\u4e2d\u6587"));
        assertEquals("a\u00b7u0100\u00b720b", XMLUtil.encodeToQName("a\u0100 b"));
    }
}
