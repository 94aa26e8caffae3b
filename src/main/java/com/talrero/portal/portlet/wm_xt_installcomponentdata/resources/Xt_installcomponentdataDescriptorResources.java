/*
 * Supplies the English descriptor strings of the installed-component-data portlet as a
 * ListResourceBundle, using the same key scheme as the other descriptor bundles: the required
 * portlet keys, then each preference's name, description, default value and editor parameters,
 * then the preference group names. Besides the shared name, description, keywords and parentID
 * preferences, it declares origFileName, version and buildNumber. It offers a single visual style,
 * so its titles and values arrays each hold one entry. Unlike the folder-style bundles, its
 * parentID defaults to folder.install rather than an empty string.
 */
package com.talrero.portal.portlet.wm_xt_installcomponentdata.resources;

/**
 * parentID and origFileName both use .+, so each needs at least one character. parentID's default
 * already satisfies this, while origFileName's empty default does not. version and buildNumber
 * carry no validation pattern; instead each names the same fallback bundle class and the same
 * fallback key, so both point to one shared entry in that bundle rather than to text of their own.
 * The name pattern spans 1 to 100 characters with a non-whitespace first character, and the
 * description pattern spans 0 to 255 characters without line breaks.
 */
public class Xt_installcomponentdataDescriptorResources extends java.util.ListResourceBundle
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
            "Installed Component Data" },
        { "javax.portlet.short-title", 
            "Installed Component Data" },
        { "javax.portlet.category", 
            "Dynamic Business Objects" },
        { "javax.portlet.description", 
            "Installed Component Data: Installed Component Data" },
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
                "Detailed Standard View"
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
            "folder.install" },
        { "javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", 
            ".+" },
        { "javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", 
            "Please select a folder in which to publish." },
        { "javax.portlet.preference.name.origFileName", 
            "File" },
        { "javax.portlet.preference.description.origFileName", 
            "" },
        { "javax.portlet.preference.value.origFileName", 
            "" },
        { "javax.portlet.preference.propertyeditor.param.origFileName.validationRegexp", 
            ".+" },
        { "javax.portlet.preference.propertyeditor.param.origFileName.validationRegexpMsg", 
            "Please select a file to publish." },
        { "javax.portlet.preference.name.version", 
            "Version" },
        { "javax.portlet.preference.description.version", 
            "" },
        { "javax.portlet.preference.value.version", 
            "" },
        { "javax.portlet.preference.propertyeditor.param.version.fallbackResourceBundle", 
            "com.talrero.portal.resources.Mech" },
        { "javax.portlet.preference.propertyeditor.param.version.fallbackResourceKey", 
            "POP.003.0133" },
        { "javax.portlet.preference.name.buildNumber", 
            "Build Number" },
        { "javax.portlet.preference.description.buildNumber", 
            "" },
        { "javax.portlet.preference.value.buildNumber", 
            "" },
        { "javax.portlet.preference.propertyeditor.param.buildNumber.fallbackResourceBundle", 
            "com.talrero.portal.resources.Mech" },
        { "javax.portlet.preference.propertyeditor.param.buildNumber.fallbackResourceKey", 
            "POP.003.0133" },
		// End declared preferences
		// Preference groups
        { "javax.portlet.group.name.general", 
            "General" },
        { "javax.portlet.group.name.location", 
            "Location" },
        { "javax.portlet.group.name.componentInfo", 
            "Component Information" },
        { "javax.portlet.group.name.file", 
            "File" },
		// End preference groups
    };
    // The returned pairs end with the four group names: general, location, componentInfo and file.
    // This bundle does not answer any key missing from this array, and
    // ListResourceBundle.getObject then throws MissingResourceException unless a parent bundle
    // supplies the key.
    return resources;
  }
}
