/*
 * Empty resource bundle: getContents yields no entries.
 */
package com.talrero.portal.portlet.wm_cforms_submit.resources;

import java.util.ListResourceBundle;

public class CFormsSubmitResources extends ListResourceBundle
{

    protected Object[][] getContents()
    {
        return new Object[0][0];
    }

}
