/*
 * Supplies the descriptor texts for the rule role provider as a list resource bundle: title,
 * category and description, a cacheAge preference with its choices, a properties group, an
 * editRule layout and labels for the updateRule and cancel actions.
 */
package com.talrero.portal.portlet.wm_ruleroleprovider.resources;

import java.util.ListResourceBundle;

public class RuleroleproviderDescriptorResources extends ListResourceBundle
{
	/**
	 * The cacheAge titles and values pair up by index: 1 minute stores 1, 1 hour stores 60 and
	 * Forever stores -1, while the default value 0 matches Do not cache data. Both arrays must
	 * keep the same length and order.
	 */
	protected Object[][] getContents()
	{
		return new Object[][]
		{
		//===== Start Generated Entries
				// DESCRIPTION AND TITLE
		    	{ "javax.portlet.title", "Provides roles based on rules" },
		    	{ "javax.portlet.short-title", "Rule Role Provider" },
		    	{ "javax.portlet.category", "RuleProvider" },
		    	{ "javax.portlet.description", "Rule Role Provider: Provides roles based on rules" },
		    	

				// PREFERENCES
				// Preference: cacheAge
				{ "javax.portlet.preference.name.cacheAge", "Cache Age" },
				{ "javax.portlet.preference.description.cacheAge", "" },
				{ "javax.portlet.preference.value.cacheAge", "0" },
				{ "javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp", "" },
				{ "javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg", "" },
				{ "javax.portlet.preference.propertyeditor.param.cacheAge.titles", new String[]{ "Do not cache data", "1 minute", "10 minutes", "15 minutes", "20 minutes", "30 minutes", "1 hour", "Forever" } },
				{ "javax.portlet.preference.propertyeditor.param.cacheAge.values", new String[]{ "0", "1", "10", "15", "20", "30", "60", "-1" } },

				// GROUP NAMES AND TITLES
				{ "javax.portlet.group.name.properties", "Properties" },

				// LAYOUT NAMES AND TITLES
				{ "javax.portlet.layout.name.editRule", "Edit Rule" },
																			
				
				// ACTION
				// ACTION NAMES AND TITLES
				{ "javax.portlet.method.name.updateRule", "Update Rule" },
				{ "javax.portlet.method.name.cancel", "cancel" },
				
				
		//===== EndGenerated Entries
		};
	}
}
