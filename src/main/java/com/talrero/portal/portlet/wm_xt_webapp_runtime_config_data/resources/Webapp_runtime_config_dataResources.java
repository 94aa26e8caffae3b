/*
 * Supplies no entries of its own, since the contents array is empty, so lookups against it alone
 * find nothing.
 */
package com.talrero.portal.portlet.wm_xt_webapp_runtime_config_data.resources;

import java.util.ListResourceBundle;

public class Webapp_runtime_config_dataResources extends ListResourceBundle {

	protected Object[][] getContents() {
		return contents;
	}

	private final static Object[][] contents = { /*--passthrough resource bundle--*/ };

}
