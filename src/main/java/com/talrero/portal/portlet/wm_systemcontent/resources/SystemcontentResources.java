/*
 * Maps two message codes to ready-made HTML error fragments, each a div with class
 * portlet-msg-error wrapping an h3 heading, served through ListResourceBundle key lookup.
 */
package com.talrero.portal.portlet.wm_systemcontent.resources;

import java.util.ListResourceBundle;

public class SystemcontentResources extends ListResourceBundle
{
    public SystemcontentResources() 
    {
    }

    protected Object[][] getContents() 
    {
        return new Object[][]
        {
            {"POP.012.0001.wm_systemcontent",         "<div class=\"portlet-msg-error\"><h3>This is a restricted page not intended to be viewed.</h3></div>" },
            {"POP.012.0002.wm_systemcontent",         "<div class=\"portlet-msg-error\"><h3>Attempted redirect to a restricted host.  </h3></div>" }
        };
    }
}
