/*
 * Holds English labels for the role portlet's "Title" and "Description" keys.
 */
package com.talrero.portal.portlet.wm_xt_role.resources;

import java.util.ListResourceBundle;

public class Xt_roleResources extends ListResourceBundle {
	@Override
	protected Object[][] getContents() { return contents; }
	private Object[][] contents = 
	{
		{"Title", "Title"},
		{"Description", "Description"}
	};
}
