/*
 * Carries one message's bundle class, key, arguments and locale, plus a not-found policy flag, and
 * gives its text in localized, system or default form.
 */
package com.talrero.portal.service.global;

import java.util.Locale;
import java.util.ResourceBundle;

public interface IMessageInfo {

	public boolean getNotFoundPolicy();
	public void setNotFoundPolicy(boolean expectException);

	public Class<?> getResourceBundleClass();

	public String getMessageKey();
	public Object[] getMessageArgs();

	/**
	 * Returns the resource bundle for this message's locale.
	 */
	public ResourceBundle getResourceBundle();
	public ResourceBundle getSystemResourceBundle();

	public Locale getLocale();
	public String getLocalizedMessage(boolean useDefault);
	public String getSystemMessage(boolean useDefault);
	public String getDefaultMessage(boolean useDefault);
}
