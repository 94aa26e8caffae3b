/*
 * Has an empty contents table, so a lookup here finds no key and falls back to a parent bundle if
 * one is set.
 */
package com.talrero.portal.portlet.wm_xt_servicedata.resources;

import java.util.ListResourceBundle;

public class ServicedataResources extends ListResourceBundle {

    public ServicedataResources() {
    }

    static final Object[][] m_contents = {
    };

    protected Object[][] getContents() {
        return m_contents;
    }
}
