/*
 * Supplies the English descriptor text for the principal-tabs portlet as a fixed key-value table.
 * It holds a title, short title, category and description, then a display name, description,
 * default value and property-editor parameters for each preference, plus names for two preference
 * groups and the widget layout. Keys follow javax.portlet.preference.<kind>.<preference> and
 * javax.portlet.preference.propertyeditor.param.<preference>.<param>. The preference name inside
 * the key is the only thing tying an editor parameter to its preference, so renaming a preference
 * means renaming every row that carries it. Lookups go through the standard ResourceBundle API,
 * which calls getContents once and caches the resulting map.
 */
package com.talrero.portal.portlet.wm_principaltabsex.resources;

import java.util.ListResourceBundle;

/**
 * ResourceBundle would load a class of this name with a locale suffix such as _de in the same
 * package as a translation, falling back to these rows for keys it lacks.
 */
public class PrincipalTabsExDescriptorResources extends ListResourceBundle {
	/**
	 * Most values are Strings. The titles and values entries of the style preference are two
	 * parallel String arrays of equal length: index 0 holds Standard and standard, and index 1
	 * holds Condensed and condensed. Those two entries must be read with getStringArray or
	 * getObject, because getString on them throws ClassCastException.
	 */
	@Override
	protected Object[][] getContents() {
		// Each row is a key followed by its value. Row order does not affect lookup. A null key or
		// value makes the first lookup throw NullPointerException, and a repeated key keeps only
		// the later row. Empty strings are real values, so getString returns "" for them instead
		// of asking a parent bundle. The user, group and role provider preferences share the same
		// editor parameter keys and differ only in the comma-separated roots string. The group
		// list adds portlet.groupmembers, and the role list leaves out portlet.groupmembership.
		// The style default "standard" is entry 0 of its values array.
		return new Object[][] {
				{"javax.portlet.title", "Displays all of the information about a principal in one series of tabs"},
				{"javax.portlet.short-title", "Principal Tabs Ex"},
				{"javax.portlet.category", "Users & Groups"},
				{"javax.portlet.description", "Principal Tabs Ex: Displays all of the information about a principal in one series of tabs"},
				{"javax.portlet.preference.name.style", "Style"},
				{"javax.portlet.preference.description.style", ""},
				{"javax.portlet.preference.value.style", "standard"},
				{"javax.portlet.preference.propertyeditor.param.style.validationRegexp", ""},
				{"javax.portlet.preference.propertyeditor.param.style.validationRegexpMsg", ""},
				{"javax.portlet.preference.propertyeditor.param.style.titles", new String[]{"Standard", "Condensed"}},
				{"javax.portlet.preference.propertyeditor.param.style.values", new String[]{"standard", "condensed"}},
				{"javax.portlet.preference.name.principalURI", "Principal"},
				{"javax.portlet.preference.description.principalURI", ""},
				{"javax.portlet.preference.value.principalURI", ""},
				{"javax.portlet.preference.propertyeditor.param.principalURI.validationRegexp", ""},
				{"javax.portlet.preference.propertyeditor.param.principalURI.validationRegexpMsg", ""},
				{"javax.portlet.preference.name.userAttributeProviders", "Show USER Tabs"},
				{"javax.portlet.preference.description.userAttributeProviders", ""},
				{"javax.portlet.preference.value.userAttributeProviders", ""},
				{"javax.portlet.preference.propertyeditor.param.userAttributeProviders.validationRegexpMsg", ""},
				{"javax.portlet.preference.propertyeditor.param.userAttributeProviders.validationRegexp", ""},
				{"javax.portlet.preference.propertyeditor.param.userAttributeProviders.basetypes", ""},
				{"javax.portlet.preference.propertyeditor.param.userAttributeProviders.showOrder", "true"},
				{"javax.portlet.preference.propertyeditor.param.userAttributeProviders.dhtml", "true"},
				{"javax.portlet.preference.propertyeditor.param.userAttributeProviders.xtypes", ""},
				{"javax.portlet.preference.propertyeditor.param.userAttributeProviders.availableStart", ""},
				{"javax.portlet.preference.propertyeditor.param.userAttributeProviders.roots", "pap.user.type.container,portlet.principalattributes,portlet.groupmembership,portlet.rolemembership"},
				{"javax.portlet.preference.propertyeditor.param.userAttributeProviders.unselectable", ""},
				{"javax.portlet.preference.propertyeditor.param.userAttributeProviders.size", "4"},
				{"javax.portlet.preference.propertyeditor.param.userAttributeProviders.onchange", ""},
				{"javax.portlet.preference.propertyeditor.param.userAttributeProviders.selectable", ""},
				{"javax.portlet.preference.name.groupAttributeProviders", "Show GROUP Tabs"},
				{"javax.portlet.preference.description.groupAttributeProviders", ""},
				{"javax.portlet.preference.value.groupAttributeProviders", ""},
				{"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.validationRegexpMsg", ""},
				{"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.validationRegexp", ""},
				{"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.basetypes", ""},
				{"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.showOrder", "true"},
				{"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.dhtml", "true"},
				{"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.xtypes", ""},
				{"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.availableStart", ""},
				{"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.roots", "pap.group.type.container,portlet.principalattributes,portlet.groupmembership,portlet.groupmembers,portlet.rolemembership"},
				{"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.unselectable", ""},
				{"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.size", "4"},
				{"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.onchange", ""},
				{"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.selectable", ""},
				{"javax.portlet.preference.name.roleAttributeProviders", "Show ROLE Tabs"},
				{"javax.portlet.preference.description.roleAttributeProviders", ""},
				{"javax.portlet.preference.value.roleAttributeProviders", ""},
				{"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.validationRegexpMsg", ""},
				{"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.validationRegexp", ""},
				{"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.basetypes", ""},
				{"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.showOrder", "true"},
				{"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.dhtml", "true"},
				{"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.xtypes", ""},
				{"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.availableStart", ""},
				{"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.roots", "pap.role.type.container,portlet.principalattributes,portlet.rolemembership"},
				{"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.unselectable", ""},
				{"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.size", "4"},
				{"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.onchange", ""},
				{"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.selectable", ""},
				{"javax.portlet.preference.name.mgmtURI", "Management Portlet"},
				{"javax.portlet.preference.description.mgmtURI", ""},
				{"javax.portlet.preference.value.mgmtURI", ""},
				{"javax.portlet.preference.propertyeditor.param.mgmtURI.validationRegexp", ""},
				{"javax.portlet.preference.propertyeditor.param.mgmtURI.displayAliasButton", "true"},
				{"javax.portlet.preference.propertyeditor.param.mgmtURI.xtypes", ""},
				{"javax.portlet.preference.propertyeditor.param.mgmtURI.multiple", "false"},
				{"javax.portlet.preference.propertyeditor.param.mgmtURI.availableStart", ""},
				{"javax.portlet.preference.propertyeditor.param.mgmtURI.onchange", ""},
				{"javax.portlet.preference.propertyeditor.param.mgmtURI.selectable", ""},
				{"javax.portlet.preference.propertyeditor.param.mgmtURI.validationRegexpMsg", ""},
				{"javax.portlet.preference.propertyeditor.param.mgmtURI.dhtml", "true"},
				{"javax.portlet.preference.propertyeditor.param.mgmtURI.basetypes", ""},
				{"javax.portlet.preference.propertyeditor.param.mgmtURI.roots", "folder.admin,folder.root,folder.public"},
				{"javax.portlet.preference.propertyeditor.param.mgmtURI.unselectable", ""},
				{"javax.portlet.preference.propertyeditor.param.mgmtURI.style", "medium"},
				{"javax.portlet.preference.name.showCustomTabs", "Show Custom Tabs"},
				{"javax.portlet.preference.description.showCustomTabs", ""},
				{"javax.portlet.preference.value.showCustomTabs", "true"},
				{"javax.portlet.preference.propertyeditor.param.showCustomTabs.validationRegexpMsg", ""},
				{"javax.portlet.preference.propertyeditor.param.showCustomTabs.validationRegexp", ""},
				{"javax.portlet.preference.propertyeditor.param.showCustomTabs.dhtml", "true"},
				{"javax.portlet.preference.propertyeditor.param.showCustomTabs.onclick", ""},
				{"javax.portlet.preference.propertyeditor.param.showCustomTabs.style", "medium"},
				{"javax.portlet.preference.propertyeditor.param.showCustomTabs.onchange", ""},
			    {"javax.portlet.group.name.tabs", "Tabs"},
			    {"javax.portlet.group.name.adminConfig", "Configuration"},
				{"javax.portlet.layout.name.widget", "Tabs"}	
		};
	}
}
