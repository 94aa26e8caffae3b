/*
 * Supplies the descriptor texts for the user-preference-type portlet. The table holds the title,
 * category and description, and names, presets and property-editor settings for the visualStyle,
 * name, description and parentID preferences and for the type's own defaultValue and
 * preferenceType properties. It also holds the labels for five groups and two layouts. The
 * preferenceType preset, choice, matches the initial field value in User_prefs_typeThing, and both
 * extended properties get the same editor settings. ListResourceBundle reads the table through
 * getContents.
 */
package com.talrero.portal.portlet.wm_xt_user_prefs_type.resources;

import java.util.ListResourceBundle;

/**
 * Descriptor resources (titles, preferences, groups and layouts) of the User_prefs_type portlet.
 */

public class User_prefs_typeDescriptorResources extends ListResourceBundle
{
     /**
      * Each row is a String key and its value; ListResourceBundle builds its lookup from these on
      * first use and throws NullPointerException there if a key or value is null. An editable
      * property needs its own name, description, value and editor-parameter rows under one
      * property name, as defaultValue and preferenceType show.
      */
     protected Object[][] getContents()
     {
          // The visualStyle titles and values pair by index, so Custom Container View stores
          // dbo_custom_view.jsp; the layout names dbo_view and dbo_custom_view are those file
          // names without .jsp. Matched against the whole value, the name pattern accepts 1 to 100
          // characters that start with a non-whitespace character and hold no line break, so a
          // 101-character name fails. The description pattern allows up to 255 such characters.
          // parentID, with basetypes set to folder, must be at least one character. The
          // defaultValue and preferenceType editors have disabled set to false and use the medium
          // style.
          return new Object[][]
          {
			{ "javax.portlet.title",												"User Preference Type" },
			{ "javax.portlet.short-title",											"User Preference Type" },
			{ "javax.portlet.category",												"Dynamic Business Objects" },			
			{ "javax.portlet.description",											"User Preference Type: User Preference Type" },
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
			{ "javax.portlet.preference.name.defaultValue",							"Default Value" },
			{ "javax.portlet.preference.description.defaultValue",					"" },
			{ "javax.portlet.preference.value.defaultValue",						"" },
			{ "javax.portlet.preference.propertyeditor.param.defaultValue.validationRegexpMsg", "" },
			{ "javax.portlet.preference.propertyeditor.param.defaultValue.validationRegexp", "" },
			{ "javax.portlet.preference.propertyeditor.param.defaultValue.onkeypress",	"" },
			{ "javax.portlet.preference.propertyeditor.param.defaultValue.onselect",	"" },
			{ "javax.portlet.preference.propertyeditor.param.defaultValue.disabled",	"false" },			
			{ "javax.portlet.preference.propertyeditor.param.defaultValue.onfocus",	"" },
			{ "javax.portlet.preference.propertyeditor.param.defaultValue.style",		"medium" },
			{ "javax.portlet.preference.propertyeditor.param.defaultValue.onenter",	"" },
			{ "javax.portlet.preference.propertyeditor.param.defaultValue.onblur",	"" },
			{ "javax.portlet.preference.propertyeditor.param.defaultValue.onchange",	"" },
			{ "javax.portlet.preference.name.preferenceType",						"Preference Type" },
			{ "javax.portlet.preference.description.preferenceType",				"" },
			{ "javax.portlet.preference.value.preferenceType",						"choice" },
			{ "javax.portlet.preference.propertyeditor.param.preferenceType.validationRegexpMsg", "" },
			{ "javax.portlet.preference.propertyeditor.param.preferenceType.validationRegexp", "" },
			{ "javax.portlet.preference.propertyeditor.param.preferenceType.onkeypress", "" },
			{ "javax.portlet.preference.propertyeditor.param.preferenceType.onselect", "" },
			{ "javax.portlet.preference.propertyeditor.param.preferenceType.disabled",	"false" },			
			{ "javax.portlet.preference.propertyeditor.param.preferenceType.onfocus",	"" },
			{ "javax.portlet.preference.propertyeditor.param.preferenceType.style",	"medium" },
			{ "javax.portlet.preference.propertyeditor.param.preferenceType.onenter",	"" },
			{ "javax.portlet.preference.propertyeditor.param.preferenceType.onblur",	"" },
			{ "javax.portlet.preference.propertyeditor.param.preferenceType.onchange", "" },
			{ "javax.portlet.group.name.general",									"General" },
			{ "javax.portlet.group.name.location",									"Location" },
			{ "javax.portlet.group.name.publish",									"Publish Context" },
			{ "javax.portlet.group.name.instance",									"Instance Container" },
			{ "javax.portlet.group.name.extended",									"Extended" },
			{ "javax.portlet.layout.name.dbo_view",									"dbo_view" },
			{ "javax.portlet.layout.name.dbo_custom_view",							"dbo_custom_view" },
          };
     }
}
