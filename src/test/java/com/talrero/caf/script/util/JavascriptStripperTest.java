/*
 * Checks that stripping removes the spaces around = but keeps each newline after i++ and j--.
 */
package com.talrero.caf.script.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JavascriptStripperTest
{
    @Test
    public void keepsLineBreakAfterIncrement()
    {
        assertEquals("i++\nj--\nk=1", new JavascriptStripper().strip("i++\nj--\nk = 1"));
    }
}
