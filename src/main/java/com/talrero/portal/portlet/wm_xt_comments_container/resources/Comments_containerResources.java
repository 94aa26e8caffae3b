/*
 * Empty bundle: no runtime message strings are defined for the comments container portlet.
 */
package com.talrero.portal.portlet.wm_xt_comments_container.resources;

import java.util.ListResourceBundle;

public class Comments_containerResources extends ListResourceBundle {

    @Override
    protected Object[][] getContents() {

		return new Object[][] {

	    };
	}

    
}
