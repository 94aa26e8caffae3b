/*
 * Empty ListResourceBundle; with no entries, lookups fall through to a parent bundle or throw
 * MissingResourceException.
 */
package com.talrero.portal.portlet.wm_xt_localepropstorage.resources;

import java.util.ListResourceBundle;

/**
 * Localization Property Storage Portlet
 * Resources
 */
public class LocalepropstorageResources extends ListResourceBundle {
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object[][] getContents() {
		return new Object[][] {};
	}
}
