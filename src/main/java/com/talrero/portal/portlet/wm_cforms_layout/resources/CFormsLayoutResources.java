/*
 * Resource bundle with the composite form layout's one localized message: a recursive-use error
 * that takes the form name as its {0} argument.
 */
package com.talrero.portal.portlet.wm_cforms_layout.resources;

import java.util.ListResourceBundle;

public class CFormsLayoutResources extends ListResourceBundle
{
    protected Object[][] getContents()
    {
        return new Object[][] {
            // Unique key                            String
            { "POP.012.0001.wm_cforms_layout",             "Recursive use of Composite Form for \"{0}\"." }, 
        };
    }
}
