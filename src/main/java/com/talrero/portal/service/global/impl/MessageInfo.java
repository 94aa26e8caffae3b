/*
 * Holds a message key, its arguments and the class that names the resource bundles, and turns them
 * into text on demand. Each of the three message getters asks the global provider's resource
 * loader for a bundle in its own locale, then hands that bundle, the key and the arguments to the
 * provider's message formatter. Bundles, the user locale and formatted texts are kept in fields
 * after their first lookup, so later calls reuse them. Two instances are equal when their keys and
 * bundle class names match, whatever their arguments.
 */
package com.talrero.portal.service.global.impl;

import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageFormatter;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.service.global.IResourceLoader;
import com.talrero.portal.system.PortalSystem;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This holds a message key and its arguments and resolves them lazily against three bundles: the
 * user locale, the portal system locale and the default locale.
 */
public class MessageInfo implements IMessageInfo {

    /**
     * Passed to the resource loader to select which bundles are loaded for each locale.
     */
    protected Class<?> m_resourceBundleClass;
    protected String m_messageKey;
    protected Object[] m_messageArgs;
    
    protected ResourceBundle m_resourceBundle;
    protected ResourceBundle m_systemResourceBundle;
    protected ResourceBundle m_defaultResourceBundle;
    protected Locale m_locale;
    
    /**
     * Passed to the formatter on every format call; when true, a missing key yields an explanatory
     * "key not found" message instead of null.
     */
    protected boolean m_notFoundPolicy = true;
    
    /**
     * Caches for the three formatted texts; null means not yet formatted, so if the formatter
     * returns null the text is requested again on the next call.
     */
    protected transient String m_localizedMessage;
    protected transient String m_systemMessage;
    protected transient String m_defaultMessage;
    
    protected static final String GENERAL_EXCEPTION_KEY = "POP.001.0002";
    
    /**
     * Nothing is resolved here; bundles, locale and text are fetched only when a getter first
     * needs them.
     */
    public MessageInfo(Class<?> resourceBundleClass, String messageKey, Object[] messageArgs) {
        m_resourceBundleClass = resourceBundleClass;
        m_messageKey = messageKey;
        m_messageArgs = messageArgs;
    }
    
    public boolean getNotFoundPolicy() {
        return m_notFoundPolicy;
    }
    
    public void setNotFoundPolicy(boolean notFoundPolicy) {
        m_notFoundPolicy = notFoundPolicy;
    }
    
    public Class<?> getResourceBundleClass() {
        return m_resourceBundleClass;
    }
    
    public String getMessageKey() {
        return m_messageKey;
    }
    
    public Object[] getMessageArgs() {
        return m_messageArgs;
    }
    
    public ResourceBundle getResourceBundle() {
        // Each bundle and locale is fetched once and cached; the user locale is fixed at the first
        // call, not re-read later.
        if (m_resourceBundle == null) {
            IResourceLoader resourceLoader = getGlobalProvider().getResourceLoader();
            m_resourceBundle = resourceLoader.getResourceBundle(m_resourceBundleClass, getLocale());
        }
        return m_resourceBundle;
    }
    
    /**
     * Uses the portal system locale as it stands at the first call, independent of the user locale
     * held in m_locale.
     */
    public ResourceBundle getSystemResourceBundle() {
        if (m_systemResourceBundle == null) {
            IResourceLoader resourceLoader = getGlobalProvider().getResourceLoader();
            m_systemResourceBundle = resourceLoader.getResourceBundle(m_resourceBundleClass, getGlobalProvider().getPortalSystemLocale());
        }
        return m_systemResourceBundle;
    }
    
    public ResourceBundle getDefaultResourceBundle() {
        if (m_defaultResourceBundle == null) {
            IResourceLoader resourceLoader = getGlobalProvider().getResourceLoader();
            m_defaultResourceBundle = resourceLoader.getResourceBundle(m_resourceBundleClass, getGlobalProvider().getDefaultLocale());
        }
        return m_defaultResourceBundle;
    }
    
    /**
     * The user locale is read from the global provider once and reused for both the bundle lookup
     * and MessageFormat.
     */
    public Locale getLocale() {
        if (m_locale == null) {
            m_locale = getGlobalProvider().getUserLocale();
        }
        return m_locale;
    }
    
    @Override
	public String getLocalizedMessage(boolean includeMessageKeyPrefix) {
        // Formatted text is cached on first use, so changing the arguments or notFoundPolicy
        // afterwards has no effect on text already produced.
        if (m_localizedMessage == null) {
            IMessageFormatter messageFormatter = getGlobalProvider().getMessageFormatter();
            m_localizedMessage = messageFormatter.format(false, getResourceBundle(), m_messageKey, m_messageArgs, getLocale(), m_notFoundPolicy);
        }
        // With the prefix, key "POP.001.0002" and text "Failed" become "[POP.001.0002] Failed".
        return includeMessageKeyPrefix ? (getMessageKeyPrefix() + m_localizedMessage) : m_localizedMessage;
    }
    
    @Override
    public String getSystemMessage(boolean includeMessageKeyPrefix) {
        if (m_systemMessage == null) {
            IMessageFormatter messageFormatter = getGlobalProvider().getMessageFormatter();
            // The system message is formatted with the portal system locale, so numbers and dates
            // in the arguments follow that locale rather than the user's.
            m_systemMessage = messageFormatter.format(true, getSystemResourceBundle(), m_messageKey, m_messageArgs, getGlobalProvider().getPortalSystemLocale(), m_notFoundPolicy);
        }
        return includeMessageKeyPrefix ? (getMessageKeyPrefix() + m_systemMessage) : m_systemMessage;
    }
    
    @Override
    public String getDefaultMessage(boolean includeMessageKeyPrefix) {
        if (m_defaultMessage == null) {
            IMessageFormatter messageFormatter = getGlobalProvider().getMessageFormatter();
            // The default message is formatted as a system message, but in the default locale.
            m_defaultMessage = messageFormatter.format(true, getDefaultResourceBundle(), m_messageKey, m_messageArgs, getGlobalProvider().getDefaultLocale(), m_notFoundPolicy);
        }
        return includeMessageKeyPrefix ? (getMessageKeyPrefix() + m_defaultMessage) : m_defaultMessage;
    }
    
    /**
     * Looked up on each call rather than stored, so every resolution goes through whatever
     * provider PortalSystem currently returns.
     */
    protected IGlobalProvider getGlobalProvider() {
        return PortalSystem.getComponentProvider(IGlobalProvider.class);
    }
    
    protected String getMessageKeyPrefix() {
        return '[' + m_messageKey + "] ";
    }
    
    @Override
	public boolean equals(Object obj) {
        // Arguments are ignored, so messages with the same key and bundle class but different
        // arguments compare equal.
        if (obj instanceof IMessageInfo) {
            return getMessageKey().equals(((IMessageInfo)obj).getMessageKey()) 
            && getResourceBundleClass().getName().equals(((IMessageInfo)obj).getResourceBundleClass().getName());
        } else {
            return false;
        }
    }
    
    @Override
	public int hashCode() {
        // Hashing the key alone stays consistent with equals, since equal instances always share a
        // key.
        return getMessageKey().hashCode();
    }
}
