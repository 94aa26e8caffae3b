package com.talrero.portal.portlet.wm_ruleroleprovider.resources;

import java.util.ListResourceBundle;

/**
 * Error message bundle for this portlet; it holds no entries.
 */
public class RuleroleproviderResources extends ListResourceBundle
{
	protected Object[][] getContents()
	{
		return new Object[][]
		{
		//===== Start Error Code Entries
		//===== EndError Code Entries
		};
	}
}
