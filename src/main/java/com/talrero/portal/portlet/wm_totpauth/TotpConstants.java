/*
 * Holds the string keys shared by the TOTP module, among them the directory attribute that stores
 * each user's secret and the login page alias.
 */
package com.talrero.portal.portlet.wm_totpauth;

public final class TotpConstants
{
	public static final String EMPTY_STRING = "";

	public static final String TOTP_CONFIG_FOLDER = "totp.folder.portlets.admin";
	public static final String TOTPADMINPORTLET_TYPE_NAME = "wm_totpauth___totpadminportlet";
	public static final String ATTR_TOTP_SECRET = "totp_secret";
	public static final String LOGIN_TOTP_PAGE = "login.totp";

	private TotpConstants() {
	}

}
