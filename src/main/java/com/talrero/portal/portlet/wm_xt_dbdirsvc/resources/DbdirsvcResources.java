/*
 * Supplies the English texts for the directory service's message keys, which callers pass to
 * PortalException together with this class; numbered placeholders such as {0} are filled from the
 * caller's arguments.
 */
package com.talrero.portal.portlet.wm_xt_dbdirsvc.resources;

import java.util.ListResourceBundle;

//////////////////////////////////////////////////////////////////////////
// Resources
//////////////////////////////////////////////////////////////////////////
public class DbdirsvcResources extends ListResourceBundle {

	/**
	 * ListResourceBundle calls this to build its lookup table, and every key and value in it must
	 * be non-null.
	 */
	protected Object[][] getContents() {
		// For example, full.name with arguments A and B yields "A B", and POP.012.0007 with the
		// argument Datasource yields "Datasource is required".
		return new Object[][] {
			{"POP.012.0001.wm_xt_dbdirsvc", "Directory could not authenticate this user"},
			{"POP.012.0002.wm_xt_dbdirsvc", "This directory service does not support creating Users or Groups"},
			{"POP.012.0003.wm_xt_dbdirsvc", "This directory service does not support deleting Users or Groups"},
			{"POP.012.0004.wm_xt_dbdirsvc", "This directory service does not support modifying User or Group memberships"},
			{"POP.012.0005.wm_xt_dbdirsvc", "Directory could not load principal data, \"{0}\" attribute is missing"},
			{"POP.012.0006.wm_xt_dbdirsvc", "An error occured executing the SQL query: \"{0}\".  Please type a valid query and try again."},
			{"POP.012.0007.wm_xt_dbdirsvc", "{0} is required"},
			{"POP.012.0008.wm_xt_dbdirsvc", "{0} \"{1}\" is invalid. It is missing required field \"{2}\""},
			{"POP.012.0009.wm_xt_dbdirsvc", "{0} \"{1}\" is invalid. It does not implement case-insensitive lookup for uid attribute"},
			{"POP.012.0010.wm_xt_dbdirsvc", "Directory could not load principal \"{0}\""},
			{"POP.012.0011.wm_xt_dbdirsvc", "This directory service does not support the Role principal type"},
			{"full.name", "{0} {1}"},
		};
	}
}
