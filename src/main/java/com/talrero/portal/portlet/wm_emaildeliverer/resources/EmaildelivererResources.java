/*
 * Supplies the email deliverer portlet's two text entries: a name under a code-style key and a
 * notice that the portlet shows no UI.
 */
package com.talrero.portal.portlet.wm_emaildeliverer.resources;

import java.util.ListResourceBundle;

public class EmaildelivererResources extends ListResourceBundle
{
    protected Object[][] getContents()
    {
        return new Object[][] { { "POP.012.0001.wm_emaildeliverer", "Nondisclosed Portal Event Subscribers" }, { "default.no_ui", "This portlet does not have any UI to display" } };
    }
}
