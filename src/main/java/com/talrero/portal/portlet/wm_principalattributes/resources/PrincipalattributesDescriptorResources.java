/*
 * Supplies the descriptor texts for a principal attributes portlet as a list resource bundle:
 * title, short title, category and description, plus name and editor settings for the principalURI
 * and mode preferences.
 */
package com.talrero.portal.portlet.wm_principalattributes.resources;

import java.util.ListResourceBundle;

public class PrincipalattributesDescriptorResources extends ListResourceBundle
{
	/**
	 * The mode titles and values arrays pair up by index, so View shows for view, Edit for edit
	 * and New for new; both must keep the same length and order. These two entries hold String
	 * arrays, so they are read with getStringArray rather than getString.
	 */
	protected Object[][] getContents()
	{
		return new Object[][]
		{
		//===== Start Generated Entries
				// DESCRIPTION AND TITLE
		    	{ "javax.portlet.title", "Displays the core directory attributes for a specified user or group." },
		    	{ "javax.portlet.short-title", "Core Attributes" },
				{ "javax.portlet.category", "Users & Groups" },
		    	{ "javax.portlet.description", "Core Attributes: Displays the core directory attributes for a specified user or group." },
				

				// PREFERENCES
				// Preference: principalURI
				{ "javax.portlet.preference.name.principalURI", "Principal" },
				{ "javax.portlet.preference.description.principalURI", "" },
				{ "javax.portlet.preference.value.principalURI", "" },
				{ "javax.portlet.preference.propertyeditor.param.principalURI.validationRegexp", "" },
				{ "javax.portlet.preference.propertyeditor.param.principalURI.validationRegexpMsg", "" },

				// Preference: mode
				{ "javax.portlet.preference.name.mode", "Mode" },
				{ "javax.portlet.preference.description.mode", "" },
				{ "javax.portlet.preference.value.mode", "" },
				{ "javax.portlet.preference.propertyeditor.param.mode.validationRegexp", "" },
				{ "javax.portlet.preference.propertyeditor.param.mode.validationRegexpMsg", "" },
				{ "javax.portlet.preference.propertyeditor.param.mode.titles", new String[]{ "View", "Edit", "New" } },
				{ "javax.portlet.preference.propertyeditor.param.mode.values", new String[]{ "view", "edit", "new" } },
																			
				
		//===== EndGenerated Entries
		};
	}
}
