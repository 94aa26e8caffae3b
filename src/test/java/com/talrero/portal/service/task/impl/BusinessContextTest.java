package com.talrero.portal.service.task.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Checks BusinessContext: a reserved section survives repeated parse and generate cycles
 * unchanged, empty and null activation stack elements are dropped when joined with colons, and
 * audit context stacks of one, two and three elements are returned as given.
 */
public class BusinessContextTest
{
    @Test
    public void reservedSectionKeepsOneMarkerOverRoundTrips()
    {
        // Each pass parses the previous output. If a marker were added on every pass, the string
        // would grow and no longer equal the input after three rounds.
        String generated = "wm6:a:b:c:IS_61x";
        for (int i = 0; i < 3; i++)
            generated = new BusinessContext(generated).generateBusinessContext();
        assertEquals("wm6:a:b:c:IS_61x", generated);
    }

    @Test
    public void activationStackSkipsEmptyElements()
    {
        BusinessContext context = new BusinessContext();
        // "" and null are skipped, leaving "a" and "b" joined as "a:b".
        context.setActivationStack(new String[] { "", "a", null, "b" });
        assertEquals("a:b", context.getActivationStack());
    }

    @Test
    public void auditContextStackKeepsRootAndCurrent()
    {
        BusinessContext context = new BusinessContext();
        // The same context is reset with stacks of different lengths. Each call must replace the
        // previous stack rather than merge with it.
        context.setAuditContextStack(new String[] { "root", "current" });
        assertArrayEquals(new String[] { "root", "current" }, context.getAuditContextArray());
        context.setAuditContextStack(new String[] { "root", "parent", "current" });
        assertArrayEquals(new String[] { "root", "parent", "current" }, context.getAuditContextArray());
        context.setAuditContextStack(new String[] { "root" });
        assertArrayEquals(new String[] { "root" }, context.getAuditContextArray());
    }
}
