package com.talrero.portal.portlet.wm_xt_user_prefs_provider.resources;

import java.util.ListResourceBundle;

/**
 * Resource bundle of the User_prefs_provider portlet; it has no entries.
 */

public class User_prefs_providerResources extends ListResourceBundle
{
	/**
	 * The bundle has no entries, so every lookup falls through to a parent bundle or fails with
	 * MissingResourceException.
	 */
	protected Object[][] getContents()
	{
		return new Object[][]
		{
			// Empty.
		};
	}
}
