/*
 * Checks that a view subclass with no name list exposes its getter values through getProperties,
 * keyed by property name.
 */
package com.talrero.portal.service.view.impl;

import static org.junit.Assert.*;

import com.talrero.portal.system.IURI;

import org.junit.Test;

/** The default view: properties read through its bean getters. */
public class BaseViewTest
{
    public static class NamedView extends BaseView
    {
        public IURI getURI() { return null; }

        public String getName() { return "n"; }
    }

    @Test
    public void propertiesOfViewWithoutNameListComeFromGetters() throws Exception
    {
        // getName should appear under the key "name" with its value "n".
        assertEquals("n", new NamedView().getProperties().get("name"));
    }
}
