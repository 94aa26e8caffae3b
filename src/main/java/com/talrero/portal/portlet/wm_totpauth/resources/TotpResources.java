/*
 * Supplies the TOTP portlet's display text as key-value pairs: an HTML-formatted setup explanation
 * and three error messages keyed by POP codes.
 */
package com.talrero.portal.portlet.wm_totpauth.resources;

import java.util.ListResourceBundle;

/**
 * TOTP authentication resource bundle.
 */
public class TotpResources extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		// The {0} entries are positional placeholders that the caller fills in, for example with a
		// user name or a service reference name.
		return new Object[][] {
			{"totp.default.text","In order to properly configure webMethods Portal to accept Time-Based One-Time Password Authentication, "
								 + "<ul>"
								 + "<li>administrator must create a new role for portal users that will use the TOTP authentication</li>"
								 + "<li>choose a key store that stores the user's TOTP secret</li>"
								 + "</ul>"
								 + "If you have any questions regarding the possible configurations you should visit "
								 + "http://docs.example/Portal/SC9_21/Documentation/Portal/landing.htm to see the compatibility and "
								 + "supported configuration pages.<br />"
			},
			{"POP.012.0001.wm_totpauth", "Verification of the TOTP code failed!"},
			{"POP.012.0002.wm_totpauth","Unable to create TOTP credentials for user: {0}"},
			{"POP.012.0003.wm_totpauth","Unable to obtain OSGI service reference: {0}"}
			
		};
	}
}
