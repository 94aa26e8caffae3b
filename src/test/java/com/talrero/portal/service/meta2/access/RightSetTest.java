/*
 * Checks that a RightSet with READ_RIGHT and right 31, the sign bit of an int, survives toInt and
 * fromBitMask unchanged.
 */
package com.talrero.portal.service.meta2.access;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RightSetTest
{
    @Test
    public void bitMaskOfToIntKeepsRight31()
    {
        RightSet rights = new RightSet();
        rights.setRight(IAccessRight.READ_RIGHT);
        rights.setRight(31);

        assertEquals(rights, RightSet.fromBitMask(rights.toInt()));
    }
}
