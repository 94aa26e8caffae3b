/*
 * Checks that page markup whose portlet carries a wiring element parses into page data, and that
 * the wired property named in that wiring can then be looked up on the portlet.
 */
package com.talrero.portal.mech.storage.page.impl;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletData;

/** A page is parsed before the portal system is available, as the portlet branch allows. */
public class PageParserHandlerTest {

    @Test
    public void wiringIsParsedWithoutPortalSystem() throws Exception {
        // The markup nests page, row, column and portlet, with a single wiring inside the portlet.
        PageData page = PageParserHandler.parse("<page><row><column><portlet uri=\"a.portlet\">"
                + "<wiring name=\"in\" portlet=\"b.portlet\" property=\"out\"/>"
                + "</portlet></column></row></page>");
        // Walks to the first row, first column and first item, then casts that item to portlet
        // data.
        PortletData portlet = (PortletData) page.getRowsTyped().get(0).getColumnsTyped().get(0)
                .getItemsTyped().get(0);
        assertNotNull(portlet.getWiredProperty("in"));
    }
}
