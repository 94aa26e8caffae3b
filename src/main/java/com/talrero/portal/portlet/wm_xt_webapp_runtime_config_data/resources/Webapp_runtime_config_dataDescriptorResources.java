/*
 * Supplies the portlet descriptor text as key/value pairs. It holds the title, short title,
 * category and description, then for each preference its display name, help text, default value
 * and property-editor parameters, followed by group and layout names. Keys follow two patterns:
 * javax.portlet.preference.<kind>.<pref>, where kind is name, description or value, and
 * javax.portlet.preference.propertyeditor.param.<pref>.<param>. Most values are strings, but the
 * visualStyle titles and values are string arrays. The one method hands back the static table, and
 * ResourceBundle lookups resolve keys against it.
 */
package com.talrero.portal.portlet.wm_xt_webapp_runtime_config_data.resources;

import java.util.ListResourceBundle;

/**
 * Keys in a ListResourceBundle are expected to be unique strings, since a repeated key would let
 * one entry replace the other. Some values are String[] rather than String, so those keys have to
 * be read with getStringArray or getObject. Calling getString on them fails with a
 * ClassCastException.
 */
public class Webapp_runtime_config_dataDescriptorResources extends ListResourceBundle {

	/**
	 * Returns the shared static table itself, not a copy, and ListResourceBundle reads these pairs
	 * to answer key lookups.
	 */
	protected Object[][] getContents() {
		return contents;
	}

	/**
	 * The visualStyle titles and values arrays are parallel: index 0 pairs Default Container View
	 * with dbo_view.jsp, which is also the default value, and index 1 pairs Custom Container View
	 * with dbo_custom_view.jsp. The layout names reuse these file names without .jsp. The name
	 * pattern needs one non-whitespace first character plus up to 99 more that are not vertical
	 * whitespace, so 1 to 100 characters: "Report" passes, while "" and " Report" fail. The
	 * description pattern allows 0 to 255 such characters, and parentID's .+ rejects only an empty
	 * value, showing its message.
	 */
	private final static Object[][] contents = { { "javax.portlet.title", "Web Application Runtime Configuration Data" }, { "javax.portlet.short-title", "WebApp Runtime Config Data" }, { "javax.portlet.category", "Dynamic Business Objects" }, { "javax.portlet.description", "WebApp Runtime Config Data: Web Application Runtime Configuration Data" }, { "javax.portlet.preference.name.visualStyle", "Visual Style" }, { "javax.portlet.preference.description.visualStyle", "" }, { "javax.portlet.preference.value.visualStyle", "dbo_view.jsp" }, { "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", "" }, { "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", "" }, { "javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String[] { "Default Container View", "Custom Container View" } }, { "javax.portlet.preference.propertyeditor.param.visualStyle.values", new String[] { "dbo_view.jsp", "dbo_custom_view.jsp" } }, 

	{ "javax.portlet.preference.name.name", "Name" }, { "javax.portlet.preference.description.name", "" }, { "javax.portlet.preference.value.name", "" }, { "javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[^\\s][^\\v]{0,99}" }, { "javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg", "Name cannot be empty or longer than 100 characters." }, 

	{ "javax.portlet.preference.name.description", "Description" }, { "javax.portlet.preference.description.description", "" }, { "javax.portlet.preference.value.description", "" }, { "javax.portlet.preference.propertyeditor.param.description.validationRegexp", "[^\\v]{0,255}" }, { "javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", "Description cannot be longer than 255 characters." }, { "javax.portlet.preference.propertyeditor.param.description.rows", "8" }, 

	{ "javax.portlet.preference.name.keywords", "Keywords" }, { "javax.portlet.preference.description.keywords", "(separate keywords with commas)" }, { "javax.portlet.preference.value.keywords", "" },

	{ "javax.portlet.preference.name.parentID", "Parent Folder" }, { "javax.portlet.preference.description.parentID", "" }, { "javax.portlet.preference.value.parentID", "" }, { "javax.portlet.preference.propertyeditor.param.parentID.basetypes", "folder" }, { "javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+" }, { "javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish." }, 
	
	{ "javax.portlet.preference.name.componentClassName", "Component Class Name" }, { "javax.portlet.preference.description.componentClassName", "" }, { "javax.portlet.preference.value.componentClassName", "com.talrero.portal.webapp.config.impl.CafAppConfig" }, { "javax.portlet.preference.propertyeditor.param.componentClassName.validationRegexpMsg", "" }, { "javax.portlet.preference.propertyeditor.param.componentClassName.validationRegexp", "" }, { "javax.portlet.preference.propertyeditor.param.componentClassName.onkeypress", "" }, { "javax.portlet.preference.propertyeditor.param.componentClassName.onselect", "" }, { "javax.portlet.preference.propertyeditor.param.componentClassName.disabled", "false" }, { "javax.portlet.preference.propertyeditor.param.componentClassName.onfocus", "" }, { "javax.portlet.preference.propertyeditor.param.componentClassName.style", "medium" }, { "javax.portlet.preference.propertyeditor.param.componentClassName.onenter", "" }, { "javax.portlet.preference.propertyeditor.param.componentClassName.onblur", "" }, { "javax.portlet.preference.propertyeditor.param.componentClassName.onchange", "" }, 

	{ "javax.portlet.preference.name.enabled", "Enabled" }, { "javax.portlet.preference.description.enabled", "" }, { "javax.portlet.preference.value.enabled", "true" }, { "javax.portlet.preference.propertyeditor.param.enabled.validationRegexpMsg", "" }, { "javax.portlet.preference.propertyeditor.param.enabled.validationRegexp", "" }, { "javax.portlet.preference.propertyeditor.param.enabled.disabled", "false" }, { "javax.portlet.preference.propertyeditor.param.enabled.onclick", "" }, { "javax.portlet.preference.propertyeditor.param.enabled.style", "none" }, { "javax.portlet.preference.propertyeditor.param.enabled.onchange", "" }, 

	{ "javax.portlet.preference.name.configXml", "Configuration XML" }, { "javax.portlet.preference.description.configXml", "" }, { "javax.portlet.preference.value.configXml", "" }, { "javax.portlet.preference.propertyeditor.param.configXml.validationRegexpMsg", "" }, { "javax.portlet.preference.propertyeditor.param.configXml.validationRegexp", "" }, { "javax.portlet.preference.propertyeditor.param.configXml.onkeypress", "" }, { "javax.portlet.preference.propertyeditor.param.configXml.onselect", "" }, { "javax.portlet.preference.propertyeditor.param.configXml.disabled", "false" }, { "javax.portlet.preference.propertyeditor.param.configXml.onfocus", "" }, { "javax.portlet.preference.propertyeditor.param.configXml.style", "medium" }, { "javax.portlet.preference.propertyeditor.param.configXml.onenter", "" }, { "javax.portlet.preference.propertyeditor.param.configXml.onblur", "" }, { "javax.portlet.preference.propertyeditor.param.configXml.onchange", "" }, 

	{ "javax.portlet.preference.name.configFile", "Config File" }, { "javax.portlet.preference.description.configFile", "" }, { "javax.portlet.preference.value.configFile", "" }, { "javax.portlet.preference.propertyeditor.param.configFile.validationRegexpMsg", "" }, { "javax.portlet.preference.propertyeditor.param.configFile.validationRegexp", "" }, { "javax.portlet.preference.propertyeditor.param.configFile.onkeypress", "" }, { "javax.portlet.preference.propertyeditor.param.configFile.onselect", "" }, { "javax.portlet.preference.propertyeditor.param.configFile.disabled", "false" }, { "javax.portlet.preference.propertyeditor.param.configFile.onfocus", "" }, { "javax.portlet.preference.propertyeditor.param.configFile.style", "medium" }, { "javax.portlet.preference.propertyeditor.param.configFile.onenter", "" }, { "javax.portlet.preference.propertyeditor.param.configFile.onblur", "" }, { "javax.portlet.preference.propertyeditor.param.configFile.onchange", "" }, 

	{ "javax.portlet.preference.name.fileContentSource", "Original Content Source" }, { "javax.portlet.preference.description.fileContentSource", "" }, { "javax.portlet.preference.value.fileContentSource", "" }, { "javax.portlet.preference.propertyeditor.param.fileContentSource.validationRegexpMsg", "" }, { "javax.portlet.preference.propertyeditor.param.fileContentSource.validationRegexp", "" }, { "javax.portlet.preference.propertyeditor.param.fileContentSource.onkeypress", "" }, { "javax.portlet.preference.propertyeditor.param.fileContentSource.onselect", "" }, { "javax.portlet.preference.propertyeditor.param.fileContentSource.disabled", "false" }, { "javax.portlet.preference.propertyeditor.param.fileContentSource.onfocus", "" }, { "javax.portlet.preference.propertyeditor.param.fileContentSource.style", "medium" }, { "javax.portlet.preference.propertyeditor.param.fileContentSource.onenter", "" }, { "javax.portlet.preference.propertyeditor.param.fileContentSource.onblur", "" }, { "javax.portlet.preference.propertyeditor.param.fileContentSource.onchange", "" }, 

	{ "javax.portlet.group.name.general", "General" }, { "javax.portlet.group.name.location", "Location" }, { "javax.portlet.group.name.publish", "Publish Context" }, { "javax.portlet.group.name.instance", "Instance Container" }, { "javax.portlet.group.name.componentData", "Component Data" }, 
	
	{ "javax.portlet.layout.name.dbo_view", "dbo_view" }, { "javax.portlet.layout.name.dbo_custom_view", "dbo_custom_view" },

	};

}
