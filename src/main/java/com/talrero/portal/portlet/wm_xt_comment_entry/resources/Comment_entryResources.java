/*
 * Empty bundle: the comment entry portlet defines no runtime message strings here.
 */
package com.talrero.portal.portlet.wm_xt_comment_entry.resources;

import java.util.ListResourceBundle;

public class Comment_entryResources extends ListResourceBundle {

    @Override
    protected Object[][] getContents() {

		return new Object[][] {

	    };
	}

    
}
