package com.talrero.portal.portlet.wm_xt_ldapdirsvc.resources;

import java.util.ListResourceBundle;

/**
 * Message texts of the LDAP directory service, keyed by message identifier.
 */
public class Xt_ldapdirsvcResources extends ListResourceBundle
{

	/**
	 * Override to provide the contents to the parent class.
	 * @return the array of objects
	 */
	// Overridden parent class method
	protected Object[][] getContents() {
		// Keys share the POP.012 prefix with a running number; entries with {0}, {1}, {2} are
		// formatting patterns whose arguments are supplied in that order by the caller, so
		// argument order must match the placeholders.
		return new Object[][] {
				// Please use the prefix POP.012.
				
				{"POP.012.0001.wm_xt_ldapdirsvc", "This directory service does not support creating Users or Groups"},
				{"POP.012.0002.wm_xt_ldapdirsvc", "This directory service does not support deleting Users or Groups"},
				{"POP.012.0003.wm_xt_ldapdirsvc", "This directory service does not support modifying User or Group memberships"},
				{"POP.012.0004.wm_xt_ldapdirsvc", "No valid \"{0}\" found for the principal \"{1}\" from \"{2}\" directory service. Please check if ID attribute is valid in the Directory Services Configuration"},
				{"POP.012.0005.wm_xt_ldapdirsvc", "Unable to locate \"{0}\" directory service.  It might have been disabled."},
				{"POP.012.0006.wm_xt_ldapdirsvc", "Failed to encrypt password for directory service"},
				{"POP.012.0007.wm_xt_ldapdirsvc", "Unable to create ldap connection ({0})"},
				{"POP.012.0008.wm_xt_ldapdirsvc", "This directory service does not support server side sorting: ({0})"}
				
			};
	}

}
