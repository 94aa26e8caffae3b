package com.talrero.portal.system;

/**
 * Defaults of the SAML single sign-on identity provider, used when websso.properties does not name
 * a complete signing keystore. They apply to the bundled keystore config:/security/localhost.p12.
 */
public interface ISAMLSSOConstants
{
	public static final char[] DEFAULT_KEYSTORE_PASSWORD = "changeit".toCharArray();

	/**
	 * This is the same array object as DEFAULT_KEYSTORE_PASSWORD, so writing into either array
	 * changes both.
	 */
	public static final char[] SSO_SIGN_DEFAULT_ALIAS_PWD_VALUE = DEFAULT_KEYSTORE_PASSWORD;
}
