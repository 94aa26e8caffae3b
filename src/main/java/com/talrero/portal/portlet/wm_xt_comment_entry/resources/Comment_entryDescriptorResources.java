/*
 * Supplies the descriptor strings for the comment entry object: titles, category, editable
 * preferences with labels, defaults and editor validation rules, plus group and layout names. Keys
 * follow javax.portlet.preference.<kind>.<property>, so a property's label, default value and
 * editor parameters are linked only by sharing the same property segment.
 */
package com.talrero.portal.portlet.wm_xt_comment_entry.resources;

import java.util.ListResourceBundle;

/**
 * ListResourceBundle builds its lookup map from getContents on first use, so a duplicated key
 * keeps only its later value. Most values are Strings, but the two visualStyle entries are String
 * arrays.
 */
public class Comment_entryDescriptorResources extends ListResourceBundle {

    /**
     * The name rule "[^\\s][^\\v]{0,99}" needs a non-whitespace first character plus at most 99
     * more without line breaks, so "" and " x" fail while a 100-character line passes. Description
     * allows 0 to 255 such characters, so empty passes. The parentID rule ".+" rejects only an
     * empty selection.
     */
    @Override
    protected Object[][] getContents() {

		// The visualStyle titles and values pair by index, so "Custom Container View" selects
		// dbo_custom_view.jsp, and the default dbo_view.jsp is the first value.
		return new Object[][] {
			{ "javax.portlet.title","Comment Entry"},
			{ "javax.portlet.short-title","Comment Entry"},
			{ "javax.portlet.category","Dynamic Business Objects"},
			{ "javax.portlet.description","Comment Entry: Comment Entry"},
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
			{ "javax.portlet.preference.name.userID", "User ID" },
			{ "javax.portlet.preference.description.userID", ""},
			{ "javax.portlet.preference.value.userID", ""},
			{ "javax.portlet.preference.name.userDisplayName", "User Display Name" },
			{ "javax.portlet.preference.description.userDisplayName", ""},
			{ "javax.portlet.preference.value.userDisplayName", ""},
			{ "javax.portlet.preference.name.htmlText", "Is HTML Text" },
			{ "javax.portlet.preference.description.htmlText", ""},
			{ "javax.portlet.preference.value.htmlText", ""},
			{ "javax.portlet.preference.name.text", "Text" },
			{ "javax.portlet.preference.description.text", ""},
			{ "javax.portlet.preference.value.text", ""},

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
