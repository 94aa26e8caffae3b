package com.talrero.portal.portlet.wm_xt_user_prefs_type.resources;

import java.util.ListResourceBundle;

/**
 * Resource bundle of the User_prefs_type portlet; it has no entries.
 */

public class User_prefs_typeResources extends ListResourceBundle
{
	/**
	 * The bundle has no entries, so any key lookup must be resolved by a parent bundle.
	 */
	protected Object[][] getContents()
	{
		return new Object[][]
		{
			// Empty.
		};
	}
}
