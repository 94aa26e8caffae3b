/*
 * Supplies the English descriptor strings of a portlet as a ListResourceBundle: the required
 * title, short title, category and description, then for each declared preference a display name,
 * description, default value and property-editor parameters, and finally the names of the
 * preference groups. Keys follow the pattern javax.portlet.preference.<kind>.<preference>, so all
 * entries of one preference share its name as the last key segment. Most values are strings, but
 * the visualStyle titles and values are String arrays matched by index: the first title labels
 * dbo_view.jsp and the second labels dbo_custom_view.jsp.
 */
package com.talrero.portal.portlet.wm_xt_fabrictasklink.resources;

/**
 * The name pattern takes one non-whitespace character followed by 0 to 99 characters that are not
 * vertical whitespace, so a whole match spans 1 to 100 characters, as its message says: "a"
 * matches, while "" and " a" do not. The description pattern allows 0 to 255 characters without
 * line breaks. parentID and URL use .+, which needs at least one character, so their empty default
 * values do not satisfy their own patterns until a value is entered.
 */
public class Xt_fabrictasklinkDescriptorResources extends java.util.ListResourceBundle
{
  /**
   * @see java.util.ListResourceBundle#getContents()
   */
  protected Object[][] getContents()
  {
    // Resources are stored as pairs
    final Object[][] resources = {
		// Required keys
        { "javax.portlet.title", 
            "A dynamic link which exposes My webMethods tasks" },
        { "javax.portlet.short-title", 
            "My webMethods Task Link" },
        { "javax.portlet.category", 
            "Dynamic Business Objects" },
        { "javax.portlet.description", 
            "My webMethods Task Link: A dynamic link which exposes My webMethods tasks" },
		// End required keys
		// Declared preferences
        { "javax.portlet.preference.name.visualStyle", 
            "Visual Style" },
        { "javax.portlet.preference.description.visualStyle", 
            "" },
        { "javax.portlet.preference.value.visualStyle", 
            "dbo_view.jsp" },
        { "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", 
            "" },
        { "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", 
            "" },
        { "javax.portlet.preference.propertyeditor.param.visualStyle.titles", 
            new String[] {
                "Default Container View",
                "Custom Container View"
            }
        },
        { "javax.portlet.preference.propertyeditor.param.visualStyle.values", 
            new String[] {
                "dbo_view.jsp",
                "dbo_custom_view.jsp"
            }
        },
        { "javax.portlet.preference.name.name", 
            "Name" },
        { "javax.portlet.preference.description.name", 
            "" },
        { "javax.portlet.preference.value.name", 
            "" },
        { "javax.portlet.preference.propertyeditor.param.name.validationRegexp", 
            "[^\\s][^\\v]{0,99}" },
        { "javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg", 
            "Name cannot be empty or longer than 100 characters." },
        { "javax.portlet.preference.name.description", 
            "Description" },
        { "javax.portlet.preference.description.description", 
            "" },
        { "javax.portlet.preference.value.description", 
            "" },
        { "javax.portlet.preference.propertyeditor.param.description.validationRegexp", 
            "[^\\v]{0,255}" },
        { "javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", 
            "Description cannot be longer than 255 characters." },
        { "javax.portlet.preference.name.keywords", 
            "Keywords" },
        { "javax.portlet.preference.description.keywords", 
            "(separate keywords with commas)" },
        { "javax.portlet.preference.value.keywords", 
            "" },
        { "javax.portlet.preference.name.parentID", 
            "Parent Folder" },
        { "javax.portlet.preference.description.parentID", 
            "" },
        { "javax.portlet.preference.value.parentID", 
            "" },
        { "javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", 
            ".+" },
        { "javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", 
            "Please select a folder in which to publish." },
        { "javax.portlet.preference.name.URL", 
            "URL" },
        { "javax.portlet.preference.description.URL", 
            "" },
        { "javax.portlet.preference.value.URL", 
            "" },
        { "javax.portlet.preference.propertyeditor.param.URL.validationRegexp", 
            ".+" },
        { "javax.portlet.preference.propertyeditor.param.URL.validationRegexpMsg", 
            "Please enter a URL." },
		// End declared preferences
		// Preference groups
        { "javax.portlet.group.name.general", 
            "General" },
        { "javax.portlet.group.name.location", 
            "Location" },
        { "javax.portlet.group.name.publish", 
            "Publish Context" },
        { "javax.portlet.group.name.instance", 
            "Instance Container" },
        { "javax.portlet.group.name.extended", 
            "Extended" },
        { "javax.portlet.group.name.link", 
            "Link" },
		// End preference groups
    };
    // ListResourceBundle reads this array of key/value pairs to answer lookups, so each inner
    // array holds exactly one key and its value. The default visualStyle value, dbo_view.jsp, is
    // the first entry of the values array.
    return resources;
  }
}
