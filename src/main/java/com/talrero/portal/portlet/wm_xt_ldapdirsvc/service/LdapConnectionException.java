package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.portal.system.PortalRuntimeException;

import java.util.ResourceBundle;

public class LdapConnectionException extends PortalRuntimeException {

	private static final long serialVersionUID = 9038211218987005238L;

	/**
	 * Creates a LDAP connection exception with the specified resource bundle and message.
	 * 
	 * @param resourceBundleClass specified resource bundle class
	 * @param messageKey          the message bundle key which identifies the message to be taken
	 *                            from the properties file.
	 * @param messageArgs         the arguments to be taken to be inserted into the message.
	 */
	public LdapConnectionException(Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Object[] messageArgs) {
		// The raw Class cast adapts the bounded type to the parent constructor, which takes an
		// unparameterised Class.
		super((Class) resourceBundleClass, messageKey, messageArgs);
	}
}
