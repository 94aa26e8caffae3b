package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.system.PortalSystem;

import java.util.Locale;

/**
 * Deprecated. It only hands the locale to the global provider.
 */
@Deprecated
public class ThingNameInfoHelper
{

	/**
	 * Constructs the locale language with country, delegating to the global provider.
	 */
	public static String getLocaleLanguageWithCountry(Locale locale)
	{
		// Looks the provider up on every call.
		IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
		return gp.getLocaleLanguageWithCountry(locale);
	}
}
