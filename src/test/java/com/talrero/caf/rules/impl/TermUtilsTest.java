/*
 * Checks that TermUtils can compare a NaN Double with an Integer without throwing, and finds the
 * two not equal.
 */
package com.talrero.caf.rules.impl;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class TermUtilsTest
{
    @Test
    public void nanComparesWithoutException()
    {
        Double nan = Double.valueOf(0.0 / 0.0);

        TermUtils.compare(nan, Integer.valueOf(1));
        assertFalse(TermUtils.areEqual(nan, Integer.valueOf(1)));
    }
}
