/*
 * Supplies the English labels, default values and property-editor parameters for the folder
 * descriptor as a fixed key/value table that ListResourceBundle looks up by key. Keys follow a
 * javax.portlet.preference.<kind>.<property> scheme. Each property (visualStyle, name,
 * description, keywords, parentID, isTaskFolder, shouldRetainPermissions, requiredProducts,
 * isOpenable, beanExpirePolicy) has name, description and value entries, and some also have
 * validation or choice parameters. Group names close the table.
 */
package com.talrero.portal.portlet.wm_xt_fabricfolder.resources;

import java.util.ListResourceBundle;

/** 
  * This ListResourceBundle provides all localizable strings for descriptor.xml
  */
public class Xt_fabricfolderDescriptorResources extends ListResourceBundle
{
  /**
   * ListResourceBundle calls this to build its lookup table, so keys must be unique Strings.
   * Values are either Strings or String arrays, and the arrays must be fetched with getObject or
   * getStringArray rather than getString.
   */
  protected Object[][] getContents()
  {
    // Validation patterns are Java regex strings in which \v means vertical whitespace. Matched
    // against a whole value, the name pattern needs a non-whitespace first character followed by
    // at most 99 characters without line breaks, so "Report" passes while "" and " Report" fail.
    // The description pattern allows 0 to 255 such characters, so an empty value is accepted, and
    // parentID's ".+" rejects only an empty value. Each titles array has the same length as its
    // values array, 2 for visualStyle and 12 for requiredProducts, and the visualStyle default is
    // one of its listed values.
    return new Object[][] {
    	{ "javax.portlet.title", "My webMethods folder that restricts modifications" },
        { "javax.portlet.short-title", "My webMethods Folder" },
        { "javax.portlet.category", "Dynamic Business Objects" },
        { "javax.portlet.description", "My webMethods Folder: My webMethods folder that restricts modifications" },
        { "javax.portlet.preference.name.visualStyle", "Visual Style" },
        { "javax.portlet.preference.description.visualStyle", "" },
        { "javax.portlet.preference.value.visualStyle", "dbo_view.jsp" },
        { "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", "" },
        { "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", "" },
        { "javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String[] { "Default Container View", "Custom Container View" } },
        { "javax.portlet.preference.propertyeditor.param.visualStyle.values", new String[] { "dbo_view.jsp", "dbo_custom_view.jsp" } },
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
        { "javax.portlet.preference.name.isTaskFolder", "Is Task Folder" },
        { "javax.portlet.preference.description.isTaskFolder", "" },
        { "javax.portlet.preference.value.isTaskFolder", "false" },
        { "javax.portlet.preference.name.shouldRetainPermissions", "Should Retain Permissions" },
        { "javax.portlet.preference.description.shouldRetainPermissions", "(when setting \"Is Task Folder\" to true, enable this option if you wish to retain the security realms set on the folder and all its children folders)" },
        { "javax.portlet.preference.value.shouldRetainPermissions", "false" },
        { "javax.portlet.preference.name.requiredProducts", "Required Products" },
        { "javax.portlet.preference.description.requiredProducts", "" },
        { "javax.portlet.preference.value.requiredProducts", "" },
        { "javax.portlet.preference.propertyeditor.param.requiredProducts.values", new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11" } },
        { "javax.portlet.preference.propertyeditor.param.requiredProducts.titles", new String[] { "Optimize", "ServiceNET", "Manager", "Monitor", "Workflow", "Enterprise", "Broker", "Trading Networks", "Reporting", "ESB Admin", "Rules", "Active Transfer" } },
        { "javax.portlet.preference.name.isOpenable", "Is Openable" },
        { "javax.portlet.preference.description.isOpenable", "" },
        { "javax.portlet.preference.value.isOpenable", "true" },
        { "javax.portlet.preference.name.beanExpirePolicy", "beanExpirePolicy" },
        { "javax.portlet.preference.description.beanExpirePolicy", "" },
        { "javax.portlet.preference.value.beanExpirePolicy", "" },
        { "javax.portlet.group.name.general", "General" },
        { "javax.portlet.group.name.location", "Location" },
        { "javax.portlet.group.name.publish", "Publish Context" },
        { "javax.portlet.group.name.instance", "Instance Container" },
        { "javax.portlet.group.name.fabricprops", "My webMethods Props" }
    };
  }
}
