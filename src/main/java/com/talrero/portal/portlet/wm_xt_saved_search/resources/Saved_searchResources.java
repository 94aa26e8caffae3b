/*
 * Supplies an empty ListResourceBundle, so each lookup here resolves only through a parent bundle
 * or fails.
 */
package com.talrero.portal.portlet.wm_xt_saved_search.resources;

import java.util.ListResourceBundle;

public class Saved_searchResources extends ListResourceBundle
{
    protected Object[][] getContents()
    {
        return new Object[][]{
                //##MDLLabelsBegin:* 
                //##MDLLabelsEnd:*
                
        };
    }
    
}
