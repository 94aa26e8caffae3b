/*
 * Supplies English texts for the shell type: two messages that refuse deletion, each with a {0}
 * placeholder, and column header labels for a custom view.
 */
package com.talrero.portal.portlet.wm_xt_shell.resources;

import java.util.ListResourceBundle;

public class ShellResources extends ListResourceBundle
{
	@Override
	protected Object[][] getContents()
	{     
		return new Object[][] {
		   // Msgs
		   {"POP.012.0001.wm_xt_shell", "Cannot delete \"{0}\" because it is the default system shell."},
		   {"POP.012.0002.wm_xt_shell", "Cannot delete \"{0}\" because it is the base system shell."},
		   
		   // Configuration items
		   {"dbo_custom_view.header.title", "Title"},
		   {"dbo_custom_view.header.description", "Description"}
		};
	}
}
