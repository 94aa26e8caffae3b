/*
 * An empty message bundle, so any key absent from a parent bundle throws MissingResourceException.
 */
package com.talrero.portal.portlet.wm_principaltabsex.resources;

import java.util.ListResourceBundle;

public class PrincipalTabsExResources extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		return new Object[][] {	
		};
	}
}
