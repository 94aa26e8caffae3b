/*
 * Message texts for the realm code; the first pattern names each new provider config after its
 * realm.
 */
package com.talrero.portal.portlet.wm_securityrealm.resources;

import java.util.ListResourceBundle;

public class SecurityrealmResources extends ListResourceBundle {

	@Override
	protected Object[][] getContents() {
		// {0} receives the realm name when the provider config is created.
		Object[][] resources =  {
			{"POP.012.0001.wm_securityrealm", "{0} Policy Provider Config"},
			{"POP.012.0001.wm_securityrealm.titles", "Type,Name,Description,Date Modified,&nbsp;"}
		};

		return resources;
	}

}
