/*
 * Checks that a bracketed value holding commas, set on a PreferenceImpl, reads back as the same
 * single string.
 */
package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PreferenceImplTest {

    @Test
    public void bracketedPlainValueWithCommasIsKept() {
        PreferenceImpl preference = new PreferenceImpl();
        preference.setValue("[1.5,2.5]");
        assertEquals("[1.5,2.5]", preference.getValue());
    }
}
