/*
 * Supplies message text for code that runs without a login context, so every lookup uses the JVM
 * default locale rather than a user's. The bundle is loaded on first use from the bundle class
 * name and kept in the inherited m_resourceBundle field, and the system and default bundle getters
 * return that same object. Each of the three message getters formats its text once through a fresh
 * MessageFormatter and stores it in its own inherited field. It adds the key prefix on each call
 * when asked.
 */
package com.talrero.portal.service.global.impl;

import com.talrero.portal.service.global.IMessageFormatter;

import java.util.Locale;
import java.util.ResourceBundle;

public class NonPortalMessageInfo extends MessageInfo {
	/**
	 * Constructor for NonPortalMessageInfo.
	 * 
	 * @param a_resourceBundleClass
	 * @param a_messageKey
	 * @param a_messageArgs
	 */
	public NonPortalMessageInfo(Class<? extends ResourceBundle> a_resourceBundleClass, String a_messageKey, Object[] a_messageArgs) {
		super(a_resourceBundleClass, a_messageKey, a_messageArgs);
	}

	/**
	 * @return the JVM default locale
	 */
	@Override
	public Locale getLocale() {
		return Locale.getDefault();
	}

	/**
	 * @see com.talrero.portal.service.global.impl.MessageInfo#getResourceBundle()
	 * override getResourceBundle w/o login context
	 */
	@Override
	public ResourceBundle getResourceBundle() {
		// The bundle is loaded once, so later calls keep the locale that was the JVM default at
		// that first load, even though getLocale reads the default again on each call.
		if (m_resourceBundle == null)
			m_resourceBundle = ResourceBundle.getBundle(m_resourceBundleClass.getName(), getLocale());
		return m_resourceBundle;
	}

	/**
	 * @see com.talrero.portal.service.global.IMessageInfo#getSystemResourceBundle()
	 */
	@Override
	public ResourceBundle getSystemResourceBundle() {
		return getResourceBundle(); // same thing essentially, no user specifics
	}

	/**
	 * @see com.talrero.portal.service.global.IMessageInfo#getDefaultResourceBundle()
	 */
	@Override
	public ResourceBundle getDefaultResourceBundle() {
		return getResourceBundle(); // same thing essentially, no user specifics
	}

	/**
	 * @see com.talrero.portal.service.global.impl.MessageInfo#getSystemMessage(boolean)
	 */
	@Override
	public String getSystemMessage(boolean includeMessageKeyPrefix) {
		// If the formatter returns null, the field stays null and formatting runs again on the
		// next call.
		if (m_systemMessage == null) {
			IMessageFormatter messageFormatter = new MessageFormatter();
			m_systemMessage = messageFormatter.format(
					true, // system language
					getSystemResourceBundle(), 
					m_messageKey, 
					m_messageArgs, 
					getLocale(),
					m_notFoundPolicy); 
		}

		// The prefix is not cached but prepended on each call, so one cached text serves both the
		// prefixed and the plain form.
		return (includeMessageKeyPrefix 
											? getMessageKeyPrefix() + m_systemMessage 
											: m_systemMessage);
	}

	/**
	 * @see com.talrero.portal.service.global.impl.MessageInfo#getLocalizedMessage(boolean)
	 */
	@Override
	public String getLocalizedMessage(boolean includeMessageKeyPrefix) {
		if (m_localizedMessage == null) {
			IMessageFormatter messageFormatter = new MessageFormatter();
			m_localizedMessage = messageFormatter.format(
					false, // user's language
					getResourceBundle(), 
					m_messageKey, 
					m_messageArgs, 
					getLocale(),
					m_notFoundPolicy); 
		}

		return (includeMessageKeyPrefix 
											? getMessageKeyPrefix() + m_localizedMessage 
											: m_localizedMessage);
	}

	/**
	 * @see com.talrero.portal.service.global.impl.MessageInfo#getDefaultMessage(boolean)
	 */
	@Override
	public String getDefaultMessage(boolean includeMessageKeyPrefix) {
		// This uses the same bundle and system-language flag as getSystemMessage, so both give the
		// same text, yet each is formatted and cached separately.
		if (m_defaultMessage == null) {
			IMessageFormatter messageFormatter = new MessageFormatter();
			m_defaultMessage = messageFormatter.format(
					true, // system language
					getDefaultResourceBundle(), 
					m_messageKey, 
					m_messageArgs, 
					getLocale(),
					m_notFoundPolicy); 
		}

		return (includeMessageKeyPrefix 
											? getMessageKeyPrefix() + m_defaultMessage 
											: m_defaultMessage);
	}

}
