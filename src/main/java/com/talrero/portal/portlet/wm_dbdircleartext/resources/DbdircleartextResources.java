/*
 * Empty ListResourceBundle: getContents returns no pairs, so no key is found here.
 */
package com.talrero.portal.portlet.wm_dbdircleartext.resources;

import java.util.ListResourceBundle;

public class DbdircleartextResources extends ListResourceBundle
{
	protected Object[][] getContents()
	{
		return new Object[][] {

		};
	}
}
