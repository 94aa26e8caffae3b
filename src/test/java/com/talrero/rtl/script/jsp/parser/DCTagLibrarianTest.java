/*
 * Checks that printAttributeValue turns a String attribute value into a quoted Java literal with
 * every quote and backslash escaped. So say "hi" c:\temp is written as "say \"hi\" c:\\temp".
 */
package com.talrero.rtl.script.jsp.parser;

import static org.junit.Assert.assertEquals;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagInfo;

import org.junit.Test;

public class DCTagLibrarianTest {

    @Test
    public void stringAttributeWithQuoteAndBackslashIsEscapedInTheLiteral() {
        TagInfo info = new TagInfo("t", "T", "empty", null, null, null,
            new TagAttributeInfo[] { new TagAttributeInfo("a", false, "java.lang.String", false) });
        assertEquals("\"say \\\"hi\\\" c:\\\\temp\"",
            new DCTagLibrarian().printAttributeValue(info, "a", "say \"hi\" c:\\temp"));
    }
}
