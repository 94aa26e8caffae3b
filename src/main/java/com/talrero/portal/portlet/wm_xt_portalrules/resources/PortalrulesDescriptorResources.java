/*
 * Supplies the rules portlet's descriptor texts as a ListResourceBundle. It holds the title, short
 * title, category and description, then entries for each editable property, and finally the
 * property group names. Each property has a display name, description, default value, validation
 * pattern with its message, and editor parameters. Keys take the form
 * javax.portlet.preference.<kind>.<property> or
 * javax.portlet.preference.propertyeditor.param.<property>.<param>, so a new property needs
 * entries under its own name in the same pattern. Every value is a String except the visual style
 * titles and values, which are String arrays.
 */
package com.talrero.portal.portlet.wm_xt_portalrules.resources;

import java.util.ListResourceBundle;

/**
 * wm_xt_portalrules descriptor RB
 */
public class PortalrulesDescriptorResources extends ListResourceBundle {

	/**
	 * ListResourceBundle calls this when the bundle is first queried and builds its lookup from
	 * the returned pairs. Each inner array must be a key followed by its value.
	 */
	protected Object [][]getContents() {
		// Returns the instance array filled by the field initializer, which has already run during
		// construction by the time the bundle is queried.
		return contents;
	}

	/**
	 * If matched against the whole value, the name pattern needs a first character that is not
	 * whitespace, then at most 99 characters that are not vertical whitespace, giving 1 to 100
	 * characters: " Rule" fails and "Rule A" passes. The description pattern allows 0 to 255
	 * characters without vertical whitespace, and ".+" rejects an empty parent folder. The visual
	 * style titles and values are index-aligned, so "Default Container View" maps to dbo_view.jsp,
	 * the default value. The editing context roots form one comma-separated string of three
	 * folders.
	 */
	private Object contents[][] = new Object[][] {
        
		{"javax.portlet.title", "Portal Rules"},
		{"javax.portlet.short-title", "Portal Rules"},
		{"javax.portlet.category", "Dynamic Business Objects"},
		{"javax.portlet.description", "Portal Rules: Portal Rules"},
 
// Visual Style
		{"javax.portlet.preference.name.visualStyle", "Visual Style"},
		{"javax.portlet.preference.description.visualStyle", ""},
		{"javax.portlet.preference.value.visualStyle", "dbo_view.jsp"},
		{"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", ""},
		{"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", ""},
		{"javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String[] {"Default Container View", "Custom Container View"}},
		{"javax.portlet.preference.propertyeditor.param.visualStyle.values", new String[] {"dbo_view.jsp", "dbo_custom_view.jsp"}},
 
// Name
		{"javax.portlet.preference.name.name", "Name"},
		{"javax.portlet.preference.description.name", ""},
		{"javax.portlet.preference.value.name", ""},
		{"javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[^\\s][^\\v]{0,99}"},
		{"javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg", "Name cannot be empty or longer than 100 characters."},
		
// Description
		{"javax.portlet.preference.name.description", "Description"},
		{"javax.portlet.preference.description.description", ""},
		{"javax.portlet.preference.value.description", ""},
		{"javax.portlet.preference.propertyeditor.param.description.validationRegexp", "[^\\v]{0,255}"},
		{"javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", "Description cannot be longer than 255 characters."},
		{"javax.portlet.preference.propertyeditor.param.description.rows", "8"},

// Keywords
		{"javax.portlet.preference.name.keywords", "Keywords"},
		{"javax.portlet.preference.description.keywords", "(separate keywords with commas)"},
		{"javax.portlet.preference.value.keywords", ""},
		
// Parent Folder
		{"javax.portlet.preference.name.parentID", "Parent Folder"},
		{"javax.portlet.preference.description.parentID", ""},
		{"javax.portlet.preference.value.parentID", ""},
		{"javax.portlet.preference.propertyeditor.param.parentID.basetypes", "folder"},
		{"javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+"},
		{"javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish."},
		
// Rule Definition
        {"javax.portlet.preference.name.ruleStorage", "Rule Definition"},
        {"javax.portlet.preference.description.ruleStorage", ""},
        {"javax.portlet.preference.value.ruleStorage", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleStorage.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleStorage.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleStorage.cols", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleStorage.rows", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleStorage.onkeypress", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleStorage.onselect", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleStorage.disabled", "false"},
        {"javax.portlet.preference.propertyeditor.param.ruleStorage.onfocus", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleStorage.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.ruleStorage.onenter", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleStorage.onblur", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleStorage.onchange", ""},

        // Rule Editing Context
        {"javax.portlet.preference.name.ruleEditingContextURI", "Rule Editing Context"},
        {"javax.portlet.preference.description.ruleEditingContextURI", ""},
        {"javax.portlet.preference.value.ruleEditingContextURI", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.displayAliasButton", "true"},
        {"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.xtypes", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.multiple", "false"},
        {"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.availableStart", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.disabled", "false"},
        {"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.selectable", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.basetypes", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.roots", "folder.root,folder.system,folder.public"},
        {"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.unselectable", ""},
        {"javax.portlet.preference.propertyeditor.param.ruleEditingContextURI.style", "medium"},
        
        // isEnabled
        {"javax.portlet.preference.name.isEnabled", "Is Enabled"},
        {"javax.portlet.preference.description.isEnabled", ""},
        {"javax.portlet.preference.value.isEnabled", "true"},
        {"javax.portlet.preference.propertyeditor.param.isEnabled.validationRegexpMsg",""},
        {"javax.portlet.preference.propertyeditor.param.isEnabled.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.isEnabled.disabled", "false"},
        {"javax.portlet.preference.propertyeditor.param.isEnabled.onclick", ""},
        {"javax.portlet.preference.propertyeditor.param.isEnabled.style", "none"},
        {"javax.portlet.preference.propertyeditor.param.isEnabled.onchange", ""},
        
// PROPERTY GROUPS
		{"javax.portlet.group.name.general", "General"},
		{"javax.portlet.group.name.location", "Location"},
		{"javax.portlet.group.name.publish", "Publish Context"},
        {"javax.portlet.group.name.instance", "Instance Container"},
        {"javax.portlet.group.name.extended", "Extended"},

	};

}
