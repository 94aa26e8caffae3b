/*
 * Supplies the access right entry portlet's descriptor texts as key/value pairs. These cover its
 * title and category, the name, description and default value of each preference, the property
 * editor settings that govern how each preference is edited and checked, and the labels of the
 * General, Location and Access Right groups.
 */
package com.talrero.portal.portlet.wm_xt_access_right.resources;

import java.util.ListResourceBundle;

/**
 * Most values are strings, but the visualStyle titles and values are string arrays read in
 * parallel by index. So Default Container View pairs with dbo_view.jsp, which is also the default
 * value, and Custom Container View pairs with dbo_custom_view.jsp.
 */
public class Access_rightDescriptorResources extends ListResourceBundle {
	/**
	 * ListResourceBundle reads this to fill its lookup table, and each inner array holds exactly
	 * one key and one value.
	 */
	protected Object[][] getContents() {
		// The patterns bound each field. Matched against the whole value, name needs a first
		// character that is not whitespace and up to 99 more without vertical whitespace, so 1 to
		// 100 characters. Description allows 0 to 255 such characters, and parentID needs at least
		// one character. The anchored accessRightID pattern accepts an empty value, or an optional
		// minus followed by 1 to 10 digits, so -42 passes and an 11-digit number fails. That field
		// is read-only but not disabled.
		return new Object[][] {

			// Define the title, short-title, category, and description of the portlet
			{"javax.portlet.title", "Access Right Entry"},
			{"javax.portlet.short-title", "Access Right Entry"},
			{"javax.portlet.category", "Dynamic Business Objects"},
			{"javax.portlet.description", "Access Right Entry: Access Right Entry"},

			//*****************************************************************************************
			// Define the Portlet Preferences
			//*****************************************************************************************

			/* ************* General Group ************* */
			// visual style
			{"javax.portlet.preference.name.visualStyle", "Visual Style"},
			{"javax.portlet.preference.description.visualStyle", ""},
			{"javax.portlet.preference.value.visualStyle", "dbo_view.jsp"},

			{"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", ""},
			{"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", ""}, // error message
			{"javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String[] {
				"Default Container View",
				"Custom Container View"
			}},
			{"javax.portlet.preference.propertyeditor.param.visualStyle.values", new String[] {
				"dbo_view.jsp",
				"dbo_custom_view.jsp"
			}},

			// name
			{"javax.portlet.preference.name.name", "Name"},
			{"javax.portlet.preference.description.name", ""},
			{"javax.portlet.preference.value.name", ""},
			{"javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[^\\s][^\\v]{0,99}"},
			{"javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg", "Name cannot be empty or longer than 100 characters."},

			// description
			{"javax.portlet.preference.name.description", "Description"},
			{"javax.portlet.preference.description.description", ""},
			{"javax.portlet.preference.value.description", ""},
			{"javax.portlet.preference.propertyeditor.param.description.validationRegexp", "[^\\v]{0,255}"},
			{"javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", "Description cannot be longer than 255 characters."},
			{"javax.portlet.preference.propertyeditor.param.description.rows", "8"},

			// keywords
			{"javax.portlet.preference.name.keywords", "Keywords"},
			{"javax.portlet.preference.description.keywords", "(separate keywords with commas)"},
			{"javax.portlet.preference.value.keywords", ""},

			/* ************ Location Group ************ */
			// parent ID
			{"javax.portlet.preference.name.parentID", "Parent Folder"},
			{"javax.portlet.preference.description.parentID", ""},
			{"javax.portlet.preference.value.parentID", ""},
			{"javax.portlet.preference.propertyeditor.param.parentID.basetypes", "folder"},
			{"javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+"},
			{"javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish."},

			/* ************ accessRight Group ************ */
			// id
			{"javax.portlet.preference.name.accessRightID", "ID"},
			{"javax.portlet.preference.description.accessRightID", ""},
			{"javax.portlet.preference.value.accessRightID", ""},
			{"javax.portlet.preference.propertyeditor.param.accessRightID.validationRegexpMsg", "Value must be an integer"},
			{"javax.portlet.preference.propertyeditor.param.accessRightID.validationRegexp", "(^$)|(^-?\\d{1,10}$)"},
			{"javax.portlet.preference.propertyeditor.param.accessRightID.onkeypress", ""},
			{"javax.portlet.preference.propertyeditor.param.accessRightID.onselect", ""},
			{"javax.portlet.preference.propertyeditor.param.accessRightID.disabled", "false"},
			{"javax.portlet.preference.propertyeditor.param.accessRightID.onfocus", ""},
			{"javax.portlet.preference.propertyeditor.param.accessRightID.style", "medium"},
			{"javax.portlet.preference.propertyeditor.param.accessRightID.onenter", ""},
			{"javax.portlet.preference.propertyeditor.param.accessRightID.onblur", ""},
			{"javax.portlet.preference.propertyeditor.param.accessRightID.onchange", ""},
			{"javax.portlet.preference.propertyeditor.param.accessRightID.readOnly", "true"},

			// Groups
			{"javax.portlet.group.name.general", "General"},
			{"javax.portlet.group.name.location", "Location"},
			{"javax.portlet.group.name.accessRight", "Access Right"},
		};
	}
}
