/*
 * Supplies the descriptor strings for one portlet as a ListResourceBundle. It covers the title,
 * short title, category and description, plus the label, default and property-editor settings for
 * the cacheAge and helpPage preferences. Each entry is looked up by its javax.portlet.* key
 * through the standard ResourceBundle mechanism.
 */
package com.talrero.portal.portlet.wm_dbdircleartext.resources;

import java.util.ListResourceBundle;

public class DbdircleartextDescriptorResources extends ListResourceBundle
{
	/**
	 * Returns key/value pairs from which ListResourceBundle builds its lookup table; most values
	 * are strings, but the two cacheAge editor params are String arrays.
	 */
	protected Object[][] getContents()
	{
		// The cacheAge titles and values arrays are paired by index, eight entries each: "1 hour"
		// labels "60" and "Forever" labels "-1". Adding or removing an entry in one array needs
		// the same change in the other, and the default "0" matches the first pair, "Do not cache
		// data".
		return new Object[][] {

			// LOCALIZE THIS

			{ "javax.portlet.title", "Database Directory Clear Text Authenticator" },

			{ "javax.portlet.short-title", "Database Directory Clear Text Authenticator" },

			{ "javax.portlet.category", "System" },

			{ "javax.portlet.description", "Database Directory Clear Text Authenticator: Database Directory Clear Text Authenticator" },

			{ "javax.portlet.preference.name.cacheAge", "Cache Age" },

			{ "javax.portlet.preference.description.cacheAge", "" },

			{ "javax.portlet.preference.value.cacheAge", "0" },

			{ "javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp", "" },

			{ "javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg", "" },

			{ "javax.portlet.preference.propertyeditor.param.cacheAge.titles",
					new String[] {
							"Do not cache data",
							"1 minute",
							"10 minutes",
							"15 minutes",
							"20 minutes",
							"30 minutes",
							"1 hour",
							"Forever"
					} },

			{ "javax.portlet.preference.propertyeditor.param.cacheAge.values",
					new String[] {
							"0",
							"1",
							"10",
							"15",
							"20",
							"30",
							"60",
							"-1"
					} },

			{ "javax.portlet.preference.name.helpPage", "Help Page" },

			{ "javax.portlet.preference.description.helpPage", "" },

			{ "javax.portlet.preference.value.helpPage", "" },

			{ "javax.portlet.group.name.properties", "Properties" },

			// DO NOT LOCALIZE BELOW THIS LINE

			{ "javax.portlet.layout.name.default", "default" },

		};
	}
}
