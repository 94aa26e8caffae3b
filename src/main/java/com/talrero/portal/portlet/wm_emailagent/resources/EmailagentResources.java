/*
 * Serves two e-mail agent message strings by key: a label and a date-and-time pattern string.
 */
package com.talrero.portal.portlet.wm_emailagent.resources;

import java.util.ListResourceBundle;

public class EmailagentResources extends ListResourceBundle {

	@Override
    protected Object[][] getContents() {
	    return new Object[][] 
	    	{
			{"POP.012.0001.wm_emailagent", "Item"},			
			{"POP.012.0002.wm_emailagent", "yyyy-MM-dd HH:mm:ss z"}			
	    };
	}
}
