/*
 * Supplies the descriptor texts for the user-preferences provider portlet as a fixed key/value
 * table. The table holds the title, category and description, and for the visualStyle, name,
 * description, parentID and prefStore preferences it holds a name, a preset value and
 * property-editor settings. It also holds the labels of the portlet's groups and layouts. Keys
 * follow the pattern javax.portlet.preference.<kind>.<property> or
 * javax.portlet.preference.propertyeditor.param.<property>.<setting>, so a preference's rows are
 * tied together only by the shared property name. ListResourceBundle reads the table through
 * getContents and serves each key from it.
 */
package com.talrero.portal.portlet.wm_xt_user_prefs_provider.resources;

import java.util.ListResourceBundle;

/**
 * Descriptor resources (titles, preferences, groups and layouts) of the User_prefs_provider portlet.
 */

public class User_prefs_providerDescriptorResources extends ListResourceBundle
{
     /**
      * ListResourceBundle builds its key map from the returned pairs when it first needs a lookup,
      * and throws NullPointerException if any key or value is null. Every row must be a String key
      * followed by its value. Most values are Strings, but the visualStyle titles and values are
      * String arrays.
      */
     protected Object[][] getContents()
     {
          // The visualStyle titles and values arrays pair by index, so Default Container View
          // stores dbo_view.jsp, which is also the preset value; a new choice must go into both
          // arrays at the same position. Matched against the whole value, the name pattern
          // [^\s][^\v]{0,99} admits 1 to 100 characters whose first is not whitespace and none of
          // which is a line break, so a 100-character name passes and 101 fails. The description
          // pattern allows 0 to 255 such characters, and parentID's .+ rejects an empty folder.
          return new Object[][]
          {
			{ "javax.portlet.title",												"User Preferences Provider" },
			{ "javax.portlet.short-title",											"User Preferences Provider" },
			{ "javax.portlet.category",												"Dynamic Business Objects" },			
			{ "javax.portlet.description",											"User Preferences Provider: User Preferences Provider" },
			{ "javax.portlet.preference.name.visualStyle",							"Visual Style" },
			{ "javax.portlet.preference.description.visualStyle",					"" },
			{ "javax.portlet.preference.value.visualStyle",							"dbo_view.jsp" },
			{ "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", "" },
			{ "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", "" },
			{ "javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String[] { "Default Container View", "Custom Container View" } },
			{ "javax.portlet.preference.propertyeditor.param.visualStyle.values", new String[] { "dbo_view.jsp", "dbo_custom_view.jsp" } },
			{ "javax.portlet.preference.name.name",									"Name" },
			{ "javax.portlet.preference.description.name",							"" },
			{ "javax.portlet.preference.value.name",								"" },
			{ "javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[^\\s][^\\v]{0,99}" },
			{ "javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg", "Name cannot be empty or longer than 100 characters." },
			{ "javax.portlet.preference.name.description",							"Description" },
			{ "javax.portlet.preference.description.description",					"" },
			{ "javax.portlet.preference.value.description",							"" },
			{ "javax.portlet.preference.propertyeditor.param.description.validationRegexp", "[^\\v]{0,255}" },
			{ "javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", "Description cannot be longer than 255 characters." },
			{ "javax.portlet.preference.propertyeditor.param.description.rows",		"8" },
			{ "javax.portlet.preference.name.parentID",								"Parent Folder" },
			{ "javax.portlet.preference.description.parentID",						"" },
			{ "javax.portlet.preference.value.parentID",							"" },
			{ "javax.portlet.preference.propertyeditor.param.parentID.basetypes",	"folder" },
			{ "javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+" },
			{ "javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish." },
			{ "javax.portlet.preference.name.prefStore",							"Preference Store" },
			{ "javax.portlet.preference.description.prefStore",						"" },
			{ "javax.portlet.preference.value.prefStore",							"" },
			{ "javax.portlet.preference.propertyeditor.param.prefStore.validationRegexpMsg", "" },
			{ "javax.portlet.preference.propertyeditor.param.prefStore.validationRegexp", "" },
			{ "javax.portlet.preference.propertyeditor.param.prefStore.onkeypress",	"" },
			{ "javax.portlet.preference.propertyeditor.param.prefStore.onselect",	"" },
			{ "javax.portlet.preference.propertyeditor.param.prefStore.disabled",	"false" },			
			{ "javax.portlet.preference.propertyeditor.param.prefStore.onfocus",	"" },
			{ "javax.portlet.preference.propertyeditor.param.prefStore.style",		"medium" },
			{ "javax.portlet.preference.propertyeditor.param.prefStore.onenter",	"" },
			{ "javax.portlet.preference.propertyeditor.param.prefStore.onblur",		"" },
			{ "javax.portlet.preference.propertyeditor.param.prefStore.onchange",	"" },
			{ "javax.portlet.group.name.general",									"General" },
			{ "javax.portlet.group.name.location",									"Location" },
			{ "javax.portlet.group.name.extended",									"Extended" },
			{ "javax.portlet.layout.name.dbo_view",									"dbo_view" },
			{ "javax.portlet.layout.name.dbo_custom_view",							"dbo_custom_view" },
          };
     }
}
