/*
 * Supplies the English UI labels for the pseudo-portlet, including long and short forms of the
 * more text.
 */
package com.talrero.portal.portlet.wm_psuedoportlet.resources;

import java.util.ListResourceBundle;

public class PsuedoportletResources extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		return new Object[][] {
				{"modified", "Modified"},
				{"ui.more", "More..."},
				{"ui.more.short", "..."}
		};
	}
}
