/*
 * Supplies descriptor strings for the comments container: titles, category, the visualStyle, name,
 * description and parentID preferences with their editor rules, and group and layout labels.
 * Compared with the comment entry descriptor, it declares no userID, userDisplayName, htmlText or
 * text preferences.
 */
package com.talrero.portal.portlet.wm_xt_comments_container.resources;

import java.util.ListResourceBundle;

/**
 * Values are Strings except the two visualStyle arrays, so those keys have to be read with
 * getObject or getStringArray.
 */
public class Comments_containerDescriptorResources extends ListResourceBundle {

    /**
     * The visualStyle default dbo_view.jsp is the first entry of the values array. Titles pair
     * with values by index, so "Default Container View" maps to it.
     */
    @Override
    protected Object[][] getContents() {

		// The name must start with a non-whitespace character and hold 1 to 100 characters without
		// line breaks, so "a" passes while "" or a leading space fails. The description takes up
		// to 255 characters and may be empty. The parentID must be non-empty, and the description
		// editor gets 8 rows.
		return new Object[][] {
			{ "javax.portlet.title","Comments Container"},
			{ "javax.portlet.short-title","Comments Container"},
			{ "javax.portlet.category","Dynamic Business Objects"},
			{ "javax.portlet.description","Comments Container: Comments Container"},
			{ "javax.portlet.preference.name.visualStyle", "Visual Style" },
			{ "javax.portlet.preference.description.visualStyle", "" },
			{ "javax.portlet.preference.value.visualStyle", "dbo_view.jsp"},
			{ "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", ""},
			{ "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", ""},
				{ "javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String[] { "Default Container View", "Custom Container View" } },
				{ "javax.portlet.preference.propertyeditor.param.visualStyle.values", new String[] { "dbo_view.jsp","dbo_custom_view.jsp" } },
			{ "javax.portlet.preference.name.name", "Name" },
			{ "javax.portlet.preference.description.name", "" },
			{ "javax.portlet.preference.value.name", ""},
			{ "javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[^\\s][^\\v]{0,99}" },
				{ "javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg", "Name cannot be empty or longer than 100 characters." },
			{ "javax.portlet.preference.name.description", "Description" },
			{ "javax.portlet.preference.description.description", "" },
			{ "javax.portlet.preference.value.description", ""},
			{ "javax.portlet.preference.propertyeditor.param.description.validationRegexp", "[^\\v]{0,255}" },
				{ "javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", "Description cannot be longer than 255 characters." },
			{ "javax.portlet.preference.propertyeditor.param.description.rows", "8"},
			{ "javax.portlet.preference.name.parentID", "Parent Folder" },
			{ "javax.portlet.preference.description.parentID", "" },
			{ "javax.portlet.preference.value.parentID", ""},
			{ "javax.portlet.preference.propertyeditor.param.parentID.basetypes", "folder" },
			{ "javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+" },
				{ "javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish." },

			{ "javax.portlet.group.name.general", "General" },
			{ "javax.portlet.group.name.location", "Location" },
			{ "javax.portlet.group.name.publish", "Publish Context" },
			{ "javax.portlet.group.name.instance", "Instance Container" },
			{ "javax.portlet.group.name.extended", "Extended" },

			{ "javax.portlet.layout.name.dbo_view", "dbo_view" },
			{ "javax.portlet.layout.name.dbo_custom_view", "dbo_custom_view" }
	
		};
	}
    
}
