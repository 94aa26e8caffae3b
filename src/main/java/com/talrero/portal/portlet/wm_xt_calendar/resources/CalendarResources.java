/*
 * An empty resource bundle, so every key lookup falls to any parent bundle or fails.
 */
package com.talrero.portal.portlet.wm_xt_calendar.resources;

import java.util.ListResourceBundle;

public class CalendarResources extends ListResourceBundle
{
	protected Object[][] getContents()
	{
		return new Object[][]
		{
		};
	}
}
