/*
 * Supplies the English descriptor strings of the install-component-folder portlet as a
 * ListResourceBundle, using the same key scheme as the sibling descriptor bundles. It declares
 * only the common preferences (visualStyle, name, description, keywords and parentID) and three
 * groups: general, location and extended. Its single visual style maps the title Default Container
 * View to /ui/include/dbo_view.jsp, which is also the default value.
 */
package com.talrero.portal.portlet.wm_xt_installcomponentfolder.resources;

/**
 * Validation matches the other bundles: name spans 1 to 100 characters and starts with a
 * non-whitespace character, description spans 0 to 255 characters without line breaks, and
 * parentID needs at least one character. Because parentID defaults to an empty string here, that
 * default does not match .+, so a folder has to be picked before the pattern is met. visualStyle
 * has empty pattern and message entries.
 */
public class Xt_installcomponentfolderDescriptorResources extends java.util.ListResourceBundle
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
            "Install Component Folder" },
        { "javax.portlet.short-title", 
            "Install Component Folder" },
        { "javax.portlet.category", 
            "Dynamic Business Objects" },
        { "javax.portlet.description", 
            "Install Component Folder: Install Component Folder" },
		// End required keys
		// Declared preferences
        { "javax.portlet.preference.name.visualStyle", 
            "Visual Style" },
        { "javax.portlet.preference.description.visualStyle", 
            "" },
        { "javax.portlet.preference.value.visualStyle", 
            "/ui/include/dbo_view.jsp" },
        { "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", 
            "" },
        { "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", 
            "" },
        { "javax.portlet.preference.propertyeditor.param.visualStyle.titles", 
            new String[] {
                "Default Container View"
            }
        },
        { "javax.portlet.preference.propertyeditor.param.visualStyle.values", 
            new String[] {
                "/ui/include/dbo_view.jsp"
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
		// End declared preferences
		// Preference groups
        { "javax.portlet.group.name.general", 
            "General" },
        { "javax.portlet.group.name.location", 
            "Location" },
        { "javax.portlet.group.name.extended", 
            "Extended" },
		// End preference groups
    };
    // Each inner array is one key and its value. keywords has no validation entries, so its
    // description text is the only hint given about separating keywords with commas.
    return resources;
  }
}
