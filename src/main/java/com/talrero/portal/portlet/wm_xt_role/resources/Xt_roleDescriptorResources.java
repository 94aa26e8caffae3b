/*
 * Supplies the English portlet descriptor strings for the role type: the title, category and
 * description. It also gives each editable preference a label, default value and validation
 * pattern with its error message, and names the property groups. ListResourceBundle looks these
 * keys up through getContents.
 */
package com.talrero.portal.portlet.wm_xt_role.resources;

import java.util.ListResourceBundle;

public class Xt_roleDescriptorResources extends ListResourceBundle {

	/**
	 * Returns the same array on every call; ListResourceBundle reads it to build its key lookup.
	 */
	@Override
	protected Object[][] getContents()
	{
		return contents;
	}

	/**
	 * Each row pairs a key with a value; most values are strings, but the visualStyle titles and
	 * values are parallel arrays, so "Default Container View" maps to dbo_view.jsp. For the name
	 * pattern, one character that is not whitespace followed by 0 to 99 characters that are not
	 * vertical whitespace allows lengths 1 to 100, as its message says. Description allows 0 to
	 * 255 such characters. parentID must be non-empty, and roleProviderURI is 1 to 255 characters.
	 * The roleProviderURI picker starts at role.provider.container and allows a single selection.
	 */
	private Object[][] contents =
		{
			{ "javax.portlet.title", "Provides Storage for roles" },
			{ "javax.portlet.short-title", "Role" },
			{ "javax.portlet.category", "Dynamic Business Objects" },
			{ "javax.portlet.description", "Role: Provides Storage for roles" },

				
				{ "javax.portlet.preference.name.visualStyle", "Visual Style" },
				{ "javax.portlet.preference.description.visualStyle", "" },
				{ "javax.portlet.preference.value.visualStyle", "dbo_view.jsp" },
				{ "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", "" },
				{ "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", "" },
				{ "javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String[] {"Default Container View", "Custom Container View"} },
				{ "javax.portlet.preference.propertyeditor.param.visualStyle.values", new String[] {"dbo_view.jsp","dbo_custom_view.jsp"} },


				{ "javax.portlet.preference.name.name", "Name" },
				{ "javax.portlet.preference.description.name", "" },
				{ "javax.portlet.preference.value.name", "" },
				{ "javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[^\\s][^\\v]{0,99}" },
				{ "javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg", "Name cannot be empty or longer than 100 characters." },


				{ "javax.portlet.preference.name.description", "Description" },
				{ "javax.portlet.preference.description.description", "" },
				{ "javax.portlet.preference.value.description", "" },
				{ "javax.portlet.preference.propertyeditor.param.description.validationRegexp", "[^\\v]{0,255}" },
				{ "javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", "Description cannot be longer than 255 characters." },
				

				{ "javax.portlet.preference.name.keywords", "Keywords" },
				{ "javax.portlet.preference.description.keywords", "(separate keywords with commas)" },
				{ "javax.portlet.preference.value.keywords", "" },

				{ "javax.portlet.preference.name.parentID", "Parent Folder" },
				{ "javax.portlet.preference.description.parentID", "" },
				{ "javax.portlet.preference.value.parentID", "" },
				{ "javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+" },
				{ "javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish." },

				
                { "javax.portlet.preference.name.roleProviderURI", "Role Provider" },
                { "javax.portlet.preference.description.roleProviderURI", "" },
                { "javax.portlet.preference.value.roleProviderURI", "" },
                { "javax.portlet.preference.propertyeditor.param.roleProviderURI.validationRegexpMsg", "Please Enter a valid Role Provider" },
                { "javax.portlet.preference.propertyeditor.param.roleProviderURI.validationRegexp", "^.{1,255}$" },
                { "javax.portlet.preference.propertyeditor.param.roleProviderURI.basetypes", "" },
                { "javax.portlet.preference.propertyeditor.param.roleProviderURI.dhtml", "true" },
                { "javax.portlet.preference.propertyeditor.param.roleProviderURI.xtypes", "" },
                { "javax.portlet.preference.propertyeditor.param.roleProviderURI.availableStart", "" },
                { "javax.portlet.preference.propertyeditor.param.roleProviderURI.multiple", "false" },
                { "javax.portlet.preference.propertyeditor.param.roleProviderURI.roots", "role.provider.container" },
                { "javax.portlet.preference.propertyeditor.param.roleProviderURI.unselectable", "" },
                { "javax.portlet.preference.propertyeditor.param.roleProviderURI.style", "medium" },
                { "javax.portlet.preference.propertyeditor.param.roleProviderURI.onchange", "" },
                { "javax.portlet.preference.propertyeditor.param.roleProviderURI.selectable", "" },
	
	
				{ "javax.portlet.group.name.general", "General" },
				{ "javax.portlet.group.name.location", "Location" },
				{ "javax.portlet.group.name.publish", "Publish Context" },
				{ "javax.portlet.group.name.instance", "Instance Container" },
				{ "javax.portlet.group.name.role", "Role" },
		};
	

}
