/*
 * Maps the error code for a missing principal to its message text, the single key-value pair in
 * this list resource bundle.
 */
package com.talrero.portal.portlet.wm_principalattributes.resources;

import java.util.ListResourceBundle;

public class PrincipalattributesResources extends ListResourceBundle
{
	protected Object[][] getContents()
	{
		return new Object[][]
		{
		//===== Start Error Code Entries
			    { "POP.012.0001.wm_principalattributes", 		"No principal specified." },																			
		//===== EndError Code Entries
		};
	}
}
