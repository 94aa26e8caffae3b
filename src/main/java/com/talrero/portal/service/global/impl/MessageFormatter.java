/*
 * Turns resource-bundle keys into display strings in three ways: a plain lookup that returns the
 * raw pattern, MessageFormat substitution with arguments, and date formatting through a cache of
 * SimpleDateFormat objects keyed by pattern and locale. When a lookup or format fails, the text
 * comes from an IMessageInfo that the component's provider builds for a fixed POP.004 key.
 * isSystemMessage picks that object's system or localized text. The argument and date methods hand
 * off to the plain format method when there is nothing to substitute or no bundle. Two helpers
 * build a StaticMessageInfo locally when the failing key is their own error key, which stops
 * endless lookups.
 */
package com.talrero.portal.service.global.impl;

import com.zallador.g11n.util.wmResourceBundle;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageFormatter;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.ObjectUtil;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = IMessageFormatter.class, property = { "name:String=messageFormatter" }, immediate = true)
public class MessageFormatter extends BaseComponent implements IMessageFormatter {
    private Logger logger = LoggerFactory.getLogger(getClass());
    
	// formatDate compares a bundle's locale to this value and treats a match like a null locale,
	// falling back to the portal system locale.
	protected static final Locale EMPTY_LOCALE = new Locale("", "", "");
	protected static final int DEFAULT_BUFFER_SIZE = 100;
	// Entries are only added, never removed, so one formatter lives per distinct pattern and
	// locale. The synchronized map guards the map itself, not the formatters it holds.
	protected Map<String, DateFormat> m_dateFormatCache = Collections.synchronizedMap(new HashMap<String, DateFormat>(64));
    
    @Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	// Returns the pattern without substituting any arguments. For a null bundle the not-found
	// message is returned, and if building it throws, the exception's own message is returned
	// instead. If that message is null, the second try fails on the null bundle and the call ends
	// in the notFoundPolicy branch.
	public String format(boolean isSystemMessage, ResourceBundle resourceBundle, String messageKey, boolean notFoundPolicy) {
		try {
			IMessageInfo messageInfo = null;
			if(resourceBundle == null) {
				messageInfo = getResourceBundleNotFoundMessage(messageKey);
			}
			if (messageInfo != null) {
				return isSystemMessage ?
					messageInfo.getSystemMessage(true) :
					messageInfo.getLocalizedMessage(true);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return e.getMessage();
		}
		
		try {
			Object obj = resourceBundle.getObject(messageKey);
			if (obj != null) {
				String messagePattern = (obj instanceof String) ?
									    (String)obj :
									    obj.toString();
				return messagePattern;
			}
		} catch (MissingResourceException muffled) {
		} catch (Exception muffled) {
		}
		
		// A missing key or any lookup error lands here. With notFoundPolicy false the caller gets
		// null rather than an error text.
		if(notFoundPolicy) {
			IMessageInfo messageInfo = getMessageKeyNotFoundMessage(resourceBundle, messageKey);
			return isSystemMessage ?
				   messageInfo.getSystemMessage(true) :
				   messageInfo.getLocalizedMessage(true); 
		}
		
		return null;
	}
	
	@Override
	public String format(boolean isSystemMessage, ResourceBundle resourceBundle, String messageKey, Object[] messageArgs, Locale locale, boolean notFoundPolicy) {
		// With no arguments or no bundle the plain path runs, so a pattern such as "Hello {0}"
		// comes back with the placeholder left in.
		if ((messageArgs == null)
		||  (messageArgs.length == 0)
		||  (resourceBundle == null)) {
			return format(isSystemMessage, resourceBundle, messageKey, notFoundPolicy);
		}
		
		try {
			Object obj = resourceBundle.getObject(messageKey);
			// ResourceBundle.getObject throws MissingResourceException for an unknown key rather
			// than returning null. That case reaches the catch below and yields the general format
			// message, not the key-not-found one.
			if (obj == null) {
				IMessageInfo messageInfo = getMessageKeyNotFoundMessage(resourceBundle, messageKey);
				return isSystemMessage ?
					   messageInfo.getSystemMessage(true) :
					   messageInfo.getLocalizedMessage(true);
			}
			
			String messagePattern = (obj instanceof String) ?
								    (String)obj :
								    obj.toString();
			MessageFormat formatter = new MessageFormat(messagePattern, locale);
			StringBuffer sb = new StringBuffer(DEFAULT_BUFFER_SIZE);
			formatter.format(messageArgs, sb, null);
			return sb.toString();
		} catch (Exception e) {
			// Any failure here, including a malformed pattern rejected by the MessageFormat
			// constructor, is reported as POP.004.0004 for this key.
			IMessageInfo messageInfo = getGeneralFormatMessage(messageKey);
			return isSystemMessage ?
				   messageInfo.getSystemMessage(true) :
				   messageInfo.getLocalizedMessage(true);
			}
	}
	
	@Override
	public String formatDate(boolean isSystemMessage, ResourceBundle resourceBundle, String messageKey, java.util.Date date, boolean notFoundPolicy) {
		if (resourceBundle == null) {
			return format(isSystemMessage, resourceBundle, messageKey, notFoundPolicy);
		}
		
		// The date is formatted in the bundle's own locale when it has a real one. Otherwise the
		// portal system locale from the global provider is used.
		Locale locale = resourceBundle.getLocale();
		if ((locale == null) 
		|| (locale.equals(EMPTY_LOCALE))) {
			locale = getGlobalProvider().getPortalSystemLocale();
		}

		try {
			Object obj = resourceBundle.getObject(messageKey);
			if (obj == null) {
				// This re-runs the plain lookup, so notFoundPolicy decides between an error text
				// and null.
				return format(isSystemMessage, resourceBundle, messageKey, notFoundPolicy);
			}
			
			String dateFormat = (obj instanceof String) ?
						           (String)obj :
						           obj.toString();
			// The key joins pattern and locale, e.g. "dd/MM/yyyy" with en_US gives
			// "dd/MM/yyyyen_US". The cached SimpleDateFormat objects are shared by every caller,
			// so each one is locked while it formats.
			String cacheKey = dateFormat + locale;
			DateFormat formatter = m_dateFormatCache.get(cacheKey);
			if (formatter == null) {
				formatter = new SimpleDateFormat(dateFormat, locale);
				m_dateFormatCache.put(cacheKey, formatter);
			}
			synchronized (formatter) {
				return formatter.format(date);
			}
		} catch (Exception e) {
			IMessageInfo messageInfo = getGeneralFormatMessage(messageKey);
			return isSystemMessage ?
				   messageInfo.getSystemMessage(true) :
				   messageInfo.getLocalizedMessage(true);
		}
	}

	public IMessageInfo getResourceBundleNotFoundMessage(String key) {
		IGlobalProvider globalProvider = (IGlobalProvider)getComponentProvider();
		// The missing key becomes the single argument of the POP.004.0001 message.
		return globalProvider.getMessageInfo(Service.class, "POP.004.0001", new Object[] {key});
	}
	
	// The message names the bundle's class. For a wmResourceBundle the class of its private
	// m_WrappedBundle field is reported instead. A null bundle or a refused field read leaves an
	// empty string as the second argument.
	public IMessageInfo getMessageKeyNotFoundMessage(ResourceBundle resourceBundle, String messageKey) {
		// NOTE: DO NOT ATTEMPT TO LOOK UP POP.004.0002 IF WE WERE TRYING TO FIND POP.004.0002!
		if ("POP.004.0002".equals(messageKey)) {
			// The key and message are joined with no separator, so callers see "POP.004.0002Error
			// message not found".
			return new StaticMessageInfo("POP.004.0002", "Error message not found", null);
		}
		
		IGlobalProvider globalProvider = (IGlobalProvider)getComponentProvider();
		String resourceBundleClass = null;
		if (resourceBundle != null) {
		    if (resourceBundle instanceof wmResourceBundle) {
		        try {
                    resourceBundleClass = ObjectUtil.getPrivilegedProperty(resourceBundle, "m_WrappedBundle").getClass().getName();
                }
                catch (IllegalAccessException muffled) {
                }
		    }
		    else {
                resourceBundleClass = resourceBundle.getClass().getName();		        
		    }
		}
		return globalProvider.getMessageInfo(Service.class, "POP.004.0002", new Object[] {messageKey, resourceBundleClass != null ? resourceBundleClass : ""});
	}
	
	public IMessageInfo getSourceObjectNotFoundMessage(String key) {
		IGlobalProvider globalProvider = (IGlobalProvider)getComponentProvider();
		return globalProvider.getMessageInfo(Service.class, "POP.004.0003", new Object[] {key});
	}
	
	public IMessageInfo getGeneralFormatMessage(String key) {
		// NOTE: DO NOT ATTEMPT TO LOOK UP POP.004.0004 IF WE WERE TRYING TO FORMAT POP.004.0004!
		if ("POP.004.0004".equals(key)) {
			return new StaticMessageInfo("POP.004.0004", "Error message not found", null);
		}
		
		IGlobalProvider globalProvider = (IGlobalProvider)getComponentProvider();
		return globalProvider.getMessageInfo(Service.class, "POP.004.0004", new Object[] {key});
	}
	
	// Each getter formats m_message at most once and stores the result in the inherited field.
	// Every getter prefixes the key whatever includeMessageKeyPrefix says.
	protected static class StaticMessageInfo extends MessageInfo {
		
		private String m_message;
		
		public StaticMessageInfo(String messageKey, String message, Object[] messageArgs) {
			super(null, messageKey, messageArgs);
			
			m_message = message;
		}
		
		@Override
		public String getLocalizedMessage(boolean includeMessageKeyPrefix) {
			if (m_localizedMessage == null) {
				if (m_messageArgs != null) {
					// The static MessageFormat.format uses the JVM default locale, because this
					// object has no locale of its own.
					m_localizedMessage = MessageFormat.format(m_message, m_messageArgs);
				} else {
					m_localizedMessage = m_message;	
				}
			}
			return m_messageKey+ m_localizedMessage;
		}
		
		@Override
		public String getSystemMessage(boolean includeMessageKeyPrefix) {
			if (m_systemMessage == null) {
				if (m_messageArgs != null) {
					m_systemMessage = MessageFormat.format(m_message, m_messageArgs);
				} else {
					m_systemMessage = m_message;	
				}
			}
			return m_messageKey + m_systemMessage;
		}
		
		@Override
        public String getDefaultMessage(boolean includeMessageKeyPrefix) {
			if (m_defaultMessage == null) {
				if (m_messageArgs != null) {
					m_defaultMessage = MessageFormat.format(m_message, m_messageArgs);
				} else {
					m_defaultMessage = m_message;	
				}
			}
			return m_messageKey + m_defaultMessage;
        }
	}
}
