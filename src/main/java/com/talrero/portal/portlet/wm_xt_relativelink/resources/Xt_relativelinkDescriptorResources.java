/*
 * Supplies the English display strings and defaults for the Relative Link portlet's preferences,
 * as key/value pairs keyed by javax.portlet names. Each preference follows one key pattern: name,
 * description and default value, plus optional property-editor parameters such as a validation
 * pattern with its message, or parallel titles and values arrays for a choice list. The group
 * entries name the sections General, Location, Extended and Link.
 */
package com.talrero.portal.portlet.wm_xt_relativelink.resources;

import java.util.ListResourceBundle;

/**
 * This class contains descriptor resources for the Relative Link portlet.
 */
public class Xt_relativelinkDescriptorResources extends ListResourceBundle {

	/**
	 * ListResourceBundle builds its lookup table from this array, so each row must be a key
	 * followed by a non-null value; a null key or value makes the bundle throw
	 * NullPointerException when it is loaded.
	 */
	@Override
	protected Object[][] getContents() {
		// In the name pattern the first character must not be whitespace and up to 99 more may
		// follow, none of them vertical whitespace such as a line break, so a full match is 1 to
		// 100 characters, as its message says; the description pattern allows 0 to 255 such
		// characters, and the parentID and URL patterns require at least one character. The titles
		// and values arrays pair by position, so the empty linkTarget value is shown as Default
		// and _blank as a new, unique window.
		return new Object[][] { /** General **/
		{ "javax.portlet.title", "Relative Link" },
			{ "javax.portlet.short-title", "Relative Link" },
			{ "javax.portlet.category", "Dynamic Business Objects" },
			{ "javax.portlet.description", "Relative Link: Relative Link" },
			{ "javax.portlet.preference.name.visualStyle", "Visual Style" },
			{ "javax.portlet.preference.description.visualStyle", "" },
			{ "javax.portlet.preference.value.visualStyle",
			    "/ui/include/dbo_view.jsp" },
			{ "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp",
			    "" },
			{ "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg",
			    "" },
			{ "javax.portlet.preference.propertyeditor.param.visualStyle.titles",
			    new String[] { "Detailed Standard View" } },
			{ "javax.portlet.preference.propertyeditor.param.visualStyle.values",
			    new String[] { "/ui/include/dbo_view.jsp" } },

			/** Name **/
			{ "javax.portlet.preference.name.name", "Name" },
			{ "javax.portlet.preference.description.name", "" },
			{ "javax.portlet.preference.value.name", "" },
			{ "javax.portlet.preference.propertyeditor.param.name.validationRegexp",
			    "[^\\s][^\\v]{0,99}" },
			{ "javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg",
			    "Name cannot be empty or longer than 100 characters." },

			/** Description **/
			{ "javax.portlet.preference.name.description", "Description" },
			{ "javax.portlet.preference.description.description", "" },
			{ "javax.portlet.preference.value.description", "" },
			{ "javax.portlet.preference.propertyeditor.param.description.validationRegexp",
			    "[^\\v]{0,255}" },
			{ "javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg",
			    "Description cannot be longer than 255 characters." },

			/** Keywords **/
			{ "javax.portlet.preference.name.keywords", "Keywords" },
			{ "javax.portlet.preference.description.keywords",
			    "(separate keywords with commas)" },
			{ "javax.portlet.preference.value.keywords", "" },

			/** Parent folder **/
			{ "javax.portlet.preference.name.parentID", "Parent Folder" },
			{ "javax.portlet.preference.description.parentID", "" },
			{ "javax.portlet.preference.value.parentID", "" },
			{ "javax.portlet.preference.propertyeditor.param.parentID.validationRegexp",
			    ".+" },
			{ "javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg",
			    "Please select a folder in which to publish." },

			/** URL **/
			{ "javax.portlet.preference.name.URL", "URL" },
			{ "javax.portlet.preference.description.URL", "" },
			{ "javax.portlet.preference.value.URL", "" },
			{ "javax.portlet.preference.propertyeditor.param.URL.validationRegexp",
			    ".+" },
			{ "javax.portlet.preference.propertyeditor.param.URL.validationRegexpMsg",
			    "Please enter a URL." },

			/** Link Target **/
			{ "javax.portlet.preference.name.linkTarget", "Link Target" },
			{ "javax.portlet.preference.description.linkTarget", "" },
			{ "javax.portlet.preference.value.linkTarget", "" },
			{ "javax.portlet.preference.propertyeditor.param.linkTarget.values",
			    new String[] { "", "_self", "_blank", "portal-link" } },
			{ "javax.portlet.preference.propertyeditor.param.linkTarget.titles",
			    new String[] { "Default", "Link opens in the current window",
			        "Link opens in a new, unique window",
			        "Link opens in a new, shared window" } },
			{ "javax.portlet.preference.propertyeditor.param.linkTarget.style",
			    "medium" },

			/** Open In New Tab **/
			{ "javax.portlet.preference.name.newtab", "Open In New Tab" },
			{ "javax.portlet.preference.description.newtab", "" },
			{ "javax.portlet.preference.value.newtab", "false" },

			/** Groups **/
			{ "javax.portlet.group.name.general", "General" },
			{ "javax.portlet.group.name.location", "Location" },
			{ "javax.portlet.group.name.extended", "Extended" },
			{ "javax.portlet.group.name.link", "Link" } };
	}
}
