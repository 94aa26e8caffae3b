package com.talrero.portal.system;

import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageInfo;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message text for the localizable exceptions of this package: through the global provider once it
 * is registered, before that straight from the resource bundle class.
 */
final class PortalMessage
{
	private PortalMessage()
	{
	}

	static IMessageInfo getMessageInfo(Class<? extends ResourceBundle> bundleClass, String key, Object[] args)
	{
		// Null before the global provider is registered. Callers then use format instead.
		IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
		return gp == null ? null : gp.getMessageInfo(bundleClass, key, args);
	}

	/**
	 * Formats the bundle text for the key; the key itself stands in when the bundle lacks it.
	 */
	static String format(Class<? extends ResourceBundle> bundleClass, String key, Object[] args)
	{
		String pattern = key;
		if (bundleClass != null && key != null) {
			try {
				// Loaded through the bundle class's own class loader, so bundles outside this
				// class's loader are found. The default locale is used.
				pattern = ResourceBundle.getBundle(bundleClass.getName(), java.util.Locale.getDefault(),
						bundleClass.getClassLoader()).getString(key);
			} catch (MissingResourceException e) {
				pattern = key;
			}
		}
		// Without arguments the pattern is returned unformatted, so quotes and braces in it stay
		// as written.
		if (pattern == null || args == null || args.length == 0)
			return pattern;
		return MessageFormat.format(pattern, args);
	}
}
