/*
 * Resource bundle with no entries: getContents hands back a static empty array, so this bundle
 * itself resolves no key.
 */
package com.talrero.portal.portlet.wm_xt_ldapqueryprovider.resources;

import java.util.ListResourceBundle;

/**
 * Java resource bundle for wm_xt_ldapqueryprovider
 * 
 */
public class LdapqueryproviderResources extends ListResourceBundle {

	protected Object[][] getContents() {
		return OBJECTS;
	}

	private static final Object[][] OBJECTS = {};
}
