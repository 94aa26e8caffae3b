/*
 * Resource bundle holding one entry, whose key and value are both empty strings.
 */
package com.talrero.portal.portlet.wm_xt_staticrole.resources;

import java.util.ListResourceBundle;

public class StaticroleResources extends ListResourceBundle
{
    protected Object[][] getContents()
    {
        return new Object [][]{
        {"", ""}
        };
    }
}
