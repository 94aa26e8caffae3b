/*
 * A resource bundle that supplies the portlet descriptor texts as fixed key and value pairs. These
 * cover the title and category, the label, default value and editor settings of each preference,
 * the preference group names and the layout names. For visualStyle, the titles and values arrays
 * line up by index. For example, "Custom Container View" selects dbo_custom_view.jsp, and the
 * default dbo_view.jsp is the first entry.
 */
package com.talrero.portal.portlet.wm_xt_rendererdata.resources;

import java.util.ListResourceBundle;

public class RendererdataDescriptorResources extends ListResourceBundle {
    /**
     * Each row is a key followed by its value, and later rows with the same key replace earlier
     * ones. The two visualStyle arrays must be read with getStringArray, because getString on them
     * throws ClassCastException.
     */
    protected Object[][] getContents() {
        // As whole-string patterns, the name rule accepts a first character that is not whitespace
        // followed by up to 99 characters that are not line breaks, so "a" passes while "" and "
        // a" fail. The description allows 0 to 255 such characters. The parentID pattern ".+"
        // rejects an empty value, which is why its message asks the user to pick a folder.
        return new Object[][] {
         /*portlet descriptor*/ 
        {"javax.portlet.title", "Renderer Component Data"}, 
        {"javax.portlet.short-title", "Renderer Component Data"}, 
        {"javax.portlet.category", "Dynamic Business Objects"}, 
        {"javax.portlet.description", "Renderer Component Data: Renderer Component Data"}, 
          
        // Preferences 
        {"javax.portlet.preference.name.visualStyle", "Visual Style"},
        {"javax.portlet.preference.description.visualStyle", ""},
        {"javax.portlet.preference.value.visualStyle", "dbo_view.jsp"},
        {"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String[] { "Default Container View", "Custom Container View"} },
        {"javax.portlet.preference.propertyeditor.param.visualStyle.values", new String[] { "dbo_view.jsp", "dbo_custom_view.jsp"} },
        {"javax.portlet.preference.name.name", "Name"},
        {"javax.portlet.preference.description.name", ""},
        {"javax.portlet.preference.value.name", ""},
        {"javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[^\\s][^\\v]{0,99}"},
        {"javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg", "Name cannot be empty or longer than 100 characters."},
        {"javax.portlet.preference.name.description", "Description"},
        {"javax.portlet.preference.description.description", ""},
        {"javax.portlet.preference.value.description", ""},
        {"javax.portlet.preference.propertyeditor.param.description.validationRegexp", "[^\\v]{0,255}"},
        {"javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", "Description cannot be longer than 255 characters."},
        {"javax.portlet.preference.propertyeditor.param.description.rows", "8"},
        {"javax.portlet.preference.name.parentID", "Parent Folder"},
        {"javax.portlet.preference.description.parentID", ""},
        {"javax.portlet.preference.value.parentID", ""},
        {"javax.portlet.preference.propertyeditor.param.parentID.basetypes", "folder"},
        {"javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+"},
        {"javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish."},
        /** portlet preference groups **/
        {"javax.portlet.group.name.general", "General"},
        {"javax.portlet.group.name.location", "Location"},
        {"javax.portlet.group.name.publish", "Publish Context"},
        {"javax.portlet.group.name.instance", "Instance Container"},
        {"javax.portlet.group.name.extended", "Extended"},        
        /** user layout names **/
        {"javax.portlet.layout.name.dbo_view", "dbo_view"},
        {"javax.portlet.layout.name.dbo_custom_view", "dbo_custom_view"}, 
        };
    }
}
