/*
 * Supplies the display strings and defaults that describe an HTML-text portlet: its title,
 * category and description, and for each preference a label, a description, a default value and
 * property-editor parameters, plus labels for three preference groups. Callers read entries
 * through the standard ResourceBundle lookups by key.
 */
package com.talrero.portal.portlet.wm_htmltext.resources;

import java.util.ListResourceBundle;

/**
 * Lookup by key and fallback to parent bundles come from ListResourceBundle, so this class only
 * has to provide the key/value pairs.
 */
public class HtmltextDescriptorResources extends ListResourceBundle {

	/**
	 * ListResourceBundle calls this once, on first lookup, and caches the result in a map. Every
	 * key and value must be non-null, or that load fails with a NullPointerException.
	 */
	protected Object[][] getContents() { 
		
		// Most values are Strings, but the cacheAge titles and values entries are String arrays
		// paired by position: "Yes" goes with "-1" and "No" with "0". The default "-1" therefore
		// shows as "Yes". Read those two entries with getStringArray or getObject, because
		// getString throws ClassCastException on an array.
		return new Object[][] {
			{ "javax.portlet.title",						"Displays HTML Text" },
			{ "javax.portlet.short-title",					"HTML Text" },
			{ "javax.portlet.category",						"Drawing" },
			{ "javax.portlet.description",					"HTML Text: Displays HTML Text" },

			{ "javax.portlet.preference.name.HTMLText",					"Text" },
			{ "javax.portlet.preference.description.HTMLText",			"" },
			{ "javax.portlet.preference.value.HTMLText",				"" },
			{ "javax.portlet.preference.propertyeditor.param.HTMLText.height",					"400px" },
			{ "javax.portlet.preference.propertyeditor.param.HTMLText.ignoreLabelReference",					"true" },

			{ "javax.portlet.preference.name.resourceBundleClass",			"Resource Bundle Class Name" },
			{ "javax.portlet.preference.description.resourceBundleClass",	"" },
			{ "javax.portlet.preference.value.resourceBundleClass",			"" },
			{ "javax.portlet.preference.propertyeditor.param.resourceBundleClass.validationRegexp",		"" },
			{ "javax.portlet.preference.propertyeditor.param.resourceBundleClass.validationRegexpMsg",	"" },

			{ "javax.portlet.preference.name.resourceBundleKey",			"Resource Bundle Key" },
			{ "javax.portlet.preference.description.resourceBundleKey",		"" },
			{ "javax.portlet.preference.value.resourceBundleKey",			"" },
			{ "javax.portlet.preference.propertyeditor.param.resourceBundleKey.validationRegexp",		"" },
			{ "javax.portlet.preference.propertyeditor.param.resourceBundleKey.validationRegexpMsg",	"" },

			{ "javax.portlet.preference.name.resourceMsgArgs",				"Resource Message Arguments (CSV)" },
			{ "javax.portlet.preference.description.resourceMsgArgs",		"" },
			{ "javax.portlet.preference.value.resourceMsgArgs",				"" },
			{ "javax.portlet.preference.propertyeditor.param.resourceMsgArgs.validationRegexp",			"" },
			{ "javax.portlet.preference.propertyeditor.param.resourceMsgArgs.validationRegexpMsg",		"" },

			{ "javax.portlet.preference.name.cacheAge",						"Cache Content" },
			{ "javax.portlet.preference.description.cacheAge",				"" },
			{ "javax.portlet.preference.value.cacheAge",					"-1" },
			{ "javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp",				"" },
			{ "javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg",				"" },
			{ "javax.portlet.preference.propertyeditor.param.cacheAge.titles",				new String[] {"Yes", "No"} },
			{ "javax.portlet.preference.propertyeditor.param.cacheAge.values",				new String[] {"-1", "0"} },
	
			{ "javax.portlet.group.name.properties",			"Properties" },
			{ "javax.portlet.group.name.text",					"Writable Text" },
			{ "javax.portlet.group.name.i18nText",				"Readonly Localizable Text" },
		
		};

	}
}

//wMRegenerate
