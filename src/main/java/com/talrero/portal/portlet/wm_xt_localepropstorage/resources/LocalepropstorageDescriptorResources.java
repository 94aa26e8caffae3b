/*
 * Supplies the fixed key/value table that ListResourceBundle serves for the portlet descriptor:
 * title, short title, category and description, then for each preference a display name,
 * description, default value and property-editor parameters, and finally the display names of the
 * preference groups. Keys follow javax.portlet.preference.<kind>.<pref> or
 * javax.portlet.preference.propertyeditor.param.<pref>.<param>, so a preference's entries are
 * linked only by the shared segment, such as localeLang.
 */
package com.talrero.portal.portlet.wm_xt_localepropstorage.resources;

import java.util.ListResourceBundle;

/**
 * Locale Specific Property Storage Portlet
 * Resources
 */
public class LocalepropstorageDescriptorResources extends ListResourceBundle {
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object[][] getContents() {
		// ListResourceBundle throws NullPointerException on a null key or value, so empty settings
		// are written as "". The visualStyle titles and values arrays pair by position: "Default
		// Container View" goes with dbo_view.jsp, which is also the default value, and "Custom
		// Container View" goes with dbo_custom_view.jsp. Matched against a whole value, the name
		// pattern needs a first character that is not whitespace and then 0 to 99 characters that
		// are not vertical whitespace, so 1 to 100 characters: "Sales" passes, while " Sales" and
		// "" fail. The description allows at most 255 characters, and parentID's ".+" needs at
		// least one character. The three locale preferences share the same editor settings: dhtml
		// true, style medium, other hooks empty.
		return new Object[][] { { "javax.portlet.title", "Per Property Local Storage" },
				{ "javax.portlet.short-title", "Locale Property Storage" },
				{ "javax.portlet.category", "Dynamic Business Objects" },
				{ "javax.portlet.description", "Locale Property Storage: Per Property Local Storage" },
				{ "javax.portlet.preference.name.visualStyle", "Visual Style" },
				{ "javax.portlet.preference.description.visualStyle", "" },
				{ "javax.portlet.preference.value.visualStyle", "dbo_view.jsp" },
				{ "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", "" },
				{ "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", "" },
				{ "javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String[] {
						"Default Container View", "Custom Container View" } },
				{ "javax.portlet.preference.propertyeditor.param.visualStyle.values", new String[] {
						"dbo_view.jsp", "dbo_custom_view.jsp" } },
				{ "javax.portlet.preference.name.name", "Name" },
				{ "javax.portlet.preference.description.name", "" },
				{ "javax.portlet.preference.value.name", "" },
				{ "javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[^\\s][^\\v]{0,99}" },
				{ "javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg",
						"Name cannot be empty or longer than 100 characters." },
				{ "javax.portlet.preference.name.description", "Description" },
				{ "javax.portlet.preference.description.description", "" },
				{ "javax.portlet.preference.value.description", "" },
				{ "javax.portlet.preference.propertyeditor.param.description.validationRegexp", "[^\\v]{0,255}" },
				{ "javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg",
						"Description cannot be longer than 255 characters." },
				{ "javax.portlet.preference.propertyeditor.param.description.rows", "8" },
				{ "javax.portlet.preference.name.keywords", "Keywords" },
				{ "javax.portlet.preference.description.keywords", "(separate keywords with commas)" },
				{ "javax.portlet.preference.value.keywords", "" },
				{ "javax.portlet.preference.name.parentID", "Parent Folder" },
				{ "javax.portlet.preference.description.parentID", "" },
				{ "javax.portlet.preference.value.parentID", "" },
				{ "javax.portlet.preference.propertyeditor.param.parentID.basetypes", "folder" },
				{ "javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+" },
				{ "javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg",
						"Please select a folder in which to publish." },
				{ "javax.portlet.preference.name.localeLang", "Locale Language" },
				{ "javax.portlet.preference.description.localeLang", "" },
				{ "javax.portlet.preference.value.localeLang", "" },
				{ "javax.portlet.preference.propertyeditor.param.localeLang.validationRegexpMsg", "" },
				{ "javax.portlet.preference.propertyeditor.param.localeLang.validationRegexp", "" },
				{ "javax.portlet.preference.propertyeditor.param.localeLang.dhtml", "true" },
				{ "javax.portlet.preference.propertyeditor.param.localeLang.onkeypress", "" },
				{ "javax.portlet.preference.propertyeditor.param.localeLang.onselect", "" },
				{ "javax.portlet.preference.propertyeditor.param.localeLang.onfocus", "" },
				{ "javax.portlet.preference.propertyeditor.param.localeLang.style", "medium" },
				{ "javax.portlet.preference.propertyeditor.param.localeLang.onenter", "" },
				{ "javax.portlet.preference.propertyeditor.param.localeLang.onblur", "" },
				{ "javax.portlet.preference.propertyeditor.param.localeLang.onchange", "" },
				{ "javax.portlet.preference.name.localePropName", "Locale Property Name" },
				{ "javax.portlet.preference.description.localePropName", "" },
				{ "javax.portlet.preference.value.localePropName", "" },
				{ "javax.portlet.preference.propertyeditor.param.localePropName.validationRegexpMsg", "" },
				{ "javax.portlet.preference.propertyeditor.param.localePropName.validationRegexp", "" },
				{ "javax.portlet.preference.propertyeditor.param.localePropName.dhtml", "true" },
				{ "javax.portlet.preference.propertyeditor.param.localePropName.onkeypress", "" },
				{ "javax.portlet.preference.propertyeditor.param.localePropName.onselect", "" },
				{ "javax.portlet.preference.propertyeditor.param.localePropName.onfocus", "" },
				{ "javax.portlet.preference.propertyeditor.param.localePropName.style", "medium" },
				{ "javax.portlet.preference.propertyeditor.param.localePropName.onenter", "" },
				{ "javax.portlet.preference.propertyeditor.param.localePropName.onblur", "" },
				{ "javax.portlet.preference.propertyeditor.param.localePropName.onchange", "" },
				{ "javax.portlet.preference.name.localePropVal", "Locale Property Value" },
				{ "javax.portlet.preference.description.localePropVal", "" },
				{ "javax.portlet.preference.value.localePropVal", "" },
				{ "javax.portlet.preference.propertyeditor.param.localePropVal.validationRegexpMsg", "" },
				{ "javax.portlet.preference.propertyeditor.param.localePropVal.validationRegexp", "" },
				{ "javax.portlet.preference.propertyeditor.param.localePropVal.dhtml", "true" },
				{ "javax.portlet.preference.propertyeditor.param.localePropVal.onkeypress", "" },
				{ "javax.portlet.preference.propertyeditor.param.localePropVal.onselect", "" },
				{ "javax.portlet.preference.propertyeditor.param.localePropVal.onfocus", "" },
				{ "javax.portlet.preference.propertyeditor.param.localePropVal.style", "medium" },
				{ "javax.portlet.preference.propertyeditor.param.localePropVal.onenter", "" },
				{ "javax.portlet.preference.propertyeditor.param.localePropVal.onblur", "" },
				{ "javax.portlet.preference.propertyeditor.param.localePropVal.onchange", "" },
				{ "javax.portlet.group.name.general", "General" }, { "javax.portlet.group.name.location", "Location" },
				{ "javax.portlet.group.name.publish", "Publish Context" },
				{ "javax.portlet.group.name.instance", "Instance Container" },
				{ "javax.portlet.group.name.localeProps", "Locale Properties" } };
	}
}
