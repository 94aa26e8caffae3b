/*
 * Maps the rules portlet's message keys to English texts, where {0} and {1} mark arguments filled
 * in when a message is formatted, plus one description entry.
 */
package com.talrero.portal.portlet.wm_xt_portalrules.resources;

import java.util.ListResourceBundle;

/**
 * wm_xt_portalrules RB
 */
public class PortalrulesResources extends ListResourceBundle {

	protected Object [][]getContents() {
		return contents;
	}

	private Object contents[][] = new Object[][] {
        
		{"POP.012.0001.wm_xt_portalrules", "Unknown rule thing: {0}"},
		{"POP.012.0002.wm_xt_portalrules", "Unable to resolve user id: {0}"},
		{"POP.012.0003.wm_xt_portalrules", "Deprecated method {0} is not valid on wm_xt_portalrules"},
		{"POP.012.0004.wm_xt_portalrules", "Web application is not deployed or available {0}. Cannot evaluate {1}"},
		{"isDescendant.description", "compares whether a resource is a descedant"}
	};	
		
}
