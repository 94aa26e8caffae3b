package com.talrero.portal.portlet.wm_xt_ldapqueryprovider.resources;

import java.util.ListResourceBundle;

/**
 * Most values are strings, but the titles and values entries for visualStyle and principalType
 * hold String[]. Those keys must be read with getObject or getStringArray, because
 * ResourceBundle.getString casts the value to String and throws ClassCastException on an array.
 */
public class Xt_ldapqueryproviderDescriptorResources extends ListResourceBundle {

	/**
	 * ListResourceBundle builds its key lookup from the rows returned here. Each row is a
	 * two-element key/value pair. If a key appeared twice, the later row would win, so a new
	 * preference needs its own unique key suffix.
	 */
	protected Object[][] getContents() {
		// The static array itself is returned, not a copy, so every caller gets the same rows.
		return OBJECTS;
	}

	/**
	 * Validation patterns as written: name needs a non-whitespace first character and then up to
	 * 99 characters that are not vertical whitespace, so 1 to 100 in all; " Admin" fails on its
	 * leading space and a 101-character name fails on length. description allows 0 to 255 such
	 * characters. parentID needs at least one character. ldapQuery needs 1 to 511 characters with
	 * no line terminator. ldapDirServiceID needs one or more characters with no whitespace. titles
	 * and values arrays pair by index, for example "Users" with "users". Each default value
	 * ("users", "dbo_view.jsp") is one of its listed values.
	 */
	private static final Object[][] OBJECTS = {
	/* Texts */

		{ "javax.portlet.title", "Role Provider that uses ldap queries to define roles" },
		
		{ "javax.portlet.short-title", "LDAP Query Role Provider" },
		
		{ "javax.portlet.category", "Dynamic Business Objects" },
		
		{ "javax.portlet.description", "LDAP Query Role Provider: Role Provider that uses ldap queries to define roles" },
		
	/* Preferences */
		// **** visualStyle visualStyle ****
		{ "javax.portlet.preference.name.visualStyle", "Visual Style" },		{ "javax.portlet.preference.description.visualStyle", "" },		{ "javax.portlet.preference.value.visualStyle", "dbo_view.jsp" },		{ "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", "" },		{ "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", "" },		{ "javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String[]{ "Default Container View" } },		{ "javax.portlet.preference.propertyeditor.param.visualStyle.values", new String[]{ "dbo_view.jsp" } },		// **** name name ****
		{ "javax.portlet.preference.name.name", "Name" },		{ "javax.portlet.preference.description.name", "" },		{ "javax.portlet.preference.value.name", "" },		{ "javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[^\\s][^\\v]{0,99}" },		{ "javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg", "Name cannot be empty or longer than 100 characters." },		// **** description description ****
		{ "javax.portlet.preference.name.description", "Description" },		{ "javax.portlet.preference.description.description", "" },		{ "javax.portlet.preference.value.description", "" },		{ "javax.portlet.preference.propertyeditor.param.description.validationRegexp", "[^\\v]{0,255}" },		{ "javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", "Description cannot be longer than 255 characters." },		// **** keywords keywords ****
		{ "javax.portlet.preference.name.keywords", "Keywords" },
		{ "javax.portlet.preference.description.keywords", "(separate keywords with commas)" },		{ "javax.portlet.preference.value.keywords", "" },		// **** parentID parentID ****
		{ "javax.portlet.preference.name.parentID", "Parent Folder" },		{ "javax.portlet.preference.description.parentID", "" },		{ "javax.portlet.preference.value.parentID", "" },		{ "javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+" },		{ "javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish." },		// **** ldapQuery ldapQuery ****
		{ "javax.portlet.preference.name.ldapQuery", "LDAP Query" },		{ "javax.portlet.preference.description.ldapQuery", "" },		{ "javax.portlet.preference.value.ldapQuery", "" },		{ "javax.portlet.preference.propertyeditor.param.ldapQuery.validationRegexpMsg", "Please enter a valid LDAP query string" },		{ "javax.portlet.preference.propertyeditor.param.ldapQuery.validationRegexp", "^.{1,511}$" },		{ "javax.portlet.preference.propertyeditor.param.ldapQuery.dhtml", "true" },		{ "javax.portlet.preference.propertyeditor.param.ldapQuery.onkeypress", "" },		{ "javax.portlet.preference.propertyeditor.param.ldapQuery.onselect", "" },		{ "javax.portlet.preference.propertyeditor.param.ldapQuery.onfocus", "" },		{ "javax.portlet.preference.propertyeditor.param.ldapQuery.style", "medium" },		{ "javax.portlet.preference.propertyeditor.param.ldapQuery.onenter", "" },		{ "javax.portlet.preference.propertyeditor.param.ldapQuery.onblur", "" },		{ "javax.portlet.preference.propertyeditor.param.ldapQuery.onchange", "" },		// **** isSimpleQuery isSimpleQuery ****
		{ "javax.portlet.preference.name.isSimpleQuery", "Simple Query" },		{ "javax.portlet.preference.description.isSimpleQuery", "" },		{ "javax.portlet.preference.value.isSimpleQuery", "true" },		{ "javax.portlet.preference.propertyeditor.param.isSimpleQuery.validationRegexpMsg", "" },		{ "javax.portlet.preference.propertyeditor.param.isSimpleQuery.validationRegexp", "" },		{ "javax.portlet.preference.propertyeditor.param.isSimpleQuery.dhtml", "true" },		{ "javax.portlet.preference.propertyeditor.param.isSimpleQuery.onclick", "" },		{ "javax.portlet.preference.propertyeditor.param.isSimpleQuery.style", "medium" },		{ "javax.portlet.preference.propertyeditor.param.isSimpleQuery.onchange", "" },		// **** ldapDirServiceID ldapDirServiceID ****
		{ "javax.portlet.preference.name.ldapDirServiceID", "LDAP Directory Service" },		{ "javax.portlet.preference.description.ldapDirServiceID", "" },		{ "javax.portlet.preference.value.ldapDirServiceID", "" },		{ "javax.portlet.preference.propertyeditor.param.ldapDirServiceID.validationRegexp", "^\\S+$" },		{ "javax.portlet.preference.propertyeditor.param.ldapDirServiceID.displayAliasButton", "true" },		{ "javax.portlet.preference.propertyeditor.param.ldapDirServiceID.xtypes", "" },		{ "javax.portlet.preference.propertyeditor.param.ldapDirServiceID.multiple", "false" },		{ "javax.portlet.preference.propertyeditor.param.ldapDirServiceID.availableStart", "" },		{ "javax.portlet.preference.propertyeditor.param.ldapDirServiceID.onchange", "" },		{ "javax.portlet.preference.propertyeditor.param.ldapDirServiceID.selectable", "" },		{ "javax.portlet.preference.propertyeditor.param.ldapDirServiceID.validationRegexpMsg", "Please select an LDAP Directory Service" },		{ "javax.portlet.preference.propertyeditor.param.ldapDirServiceID.basetypes", "form" },		{ "javax.portlet.preference.propertyeditor.param.ldapDirServiceID.dhtml", "true" },		{ "javax.portlet.preference.propertyeditor.param.ldapDirServiceID.roots", "dir.svc.container" },		{ "javax.portlet.preference.propertyeditor.param.ldapDirServiceID.unselectable", "" },		{ "javax.portlet.preference.propertyeditor.param.ldapDirServiceID.style", "medium" },		// **** principalType principalType ****
		{ "javax.portlet.preference.name.principalType", "Principal Type" },
		{ "javax.portlet.preference.description.principalType", "" },
		{ "javax.portlet.preference.value.principalType", "users" },
		{ "javax.portlet.preference.propertyeditor.param.principalType.validationRegexpMsg", "" },
		{ "javax.portlet.preference.propertyeditor.param.principalType.validationRegexp", "" },
		{ "javax.portlet.preference.propertyeditor.param.principalType.other", "false" },
		{ "javax.portlet.preference.propertyeditor.param.principalType.dhtml", "true" },
		{ "javax.portlet.preference.propertyeditor.param.principalType.styles", "" },
		{ "javax.portlet.preference.propertyeditor.param.principalType.values", new String[]{ "users", "groups" } },
		{ "javax.portlet.preference.propertyeditor.param.principalType.style", "medium" },
		{ "javax.portlet.preference.propertyeditor.param.principalType.size", "" },
		{ "javax.portlet.preference.propertyeditor.param.principalType.onchange", "" },
		{ "javax.portlet.preference.propertyeditor.param.principalType.titles", new String[]{ "Users", "Groups" } },

	/* Preference Groups */

		{
				"javax.portlet.group.name.general",
				"General" },

		{
				"javax.portlet.group.name.location",
				"Location" },

		{
				"javax.portlet.group.name.publish",
				"Publish Context" },

		{
				"javax.portlet.group.name.instance",
				"Instance Container" },

		{
				"javax.portlet.group.name.ldapQueryProps",
				"Role Membership" },

		{
				"javax.portlet.layout.name.dbo_view",
				"Default" },

	/* Method names */

		{
				"javax.portlet.method.name.EditRole",
				"Edit Role" },
	};
}
