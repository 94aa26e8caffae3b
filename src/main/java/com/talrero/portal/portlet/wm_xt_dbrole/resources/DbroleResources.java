/*
 * Resource bundle supplying one keyed message that reports a failed SQL query.
 */
package com.talrero.portal.portlet.wm_xt_dbrole.resources;

public class DbroleResources extends java.util.ListResourceBundle
{
	@Override
	protected Object[][] getContents() 
	{
		// Callers must substitute the query text for {0} themselves.
		return new Object[][]
		{
			{ "POP.012.0001.wm_xt_dbrole", "An error occured executing the SQL query: \"{0}\".  Please type a valid query and try again." },
		};
	}
}
