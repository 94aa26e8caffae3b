/*
 * Supplies the editor metadata for a saved-search item as key/value pairs. For each property it
 * gives a display name, a description, a default value and editor parameters, followed by group
 * labels, layout names and the portlet's title, short title, category and description.
 * ListResourceBundle reads the array that getContents returns and answers lookups by key. A caller
 * reaches an entry by joining a fixed prefix, the property name and, for editor settings, the
 * parameter name. The searchTerms and global entries mirror the two properties of
 * Saved_searchThing, whose global default is also "true".
 */
package com.talrero.portal.portlet.wm_xt_saved_search.resources;

import java.util.ListResourceBundle;

/**
 * Keys that are not listed here are answered by the parent bundle, if one is set, in the usual
 * ResourceBundle chain.
 */
public class Saved_searchDescriptorResources extends ListResourceBundle
{
    /**
     * Each row is a String key followed by its value. A value is either a String or a String[],
     * and the String[] rows (visualStyle and global titles and values) must be read with
     * getStringArray or getObject, because getString throws ClassCastException on them. A null key
     * or value throws NullPointerException when the lookup table is built, and a repeated key
     * keeps its later row. An empty-string value still counts as present, so a lookup returns ""
     * rather than throwing MissingResourceException.
     */
    protected Object[][] getContents()
    {
        // Titles and values pair by index. For visualStyle, "Custom Container View" selects
        // dbo_custom_view.jsp, whose name without ".jsp" is the layout key dbo_custom_view. For
        // global, "Yes" stores "true" and "No" stores "false". The name pattern takes one
        // non-whitespace character and then up to 99 characters that are not vertical whitespace,
        // so a value that must match whole runs from 1 to 100 characters. Under that pattern "Q3
        // report" passes, while a value with a leading space fails. The parentID pattern ".+"
        // rejects an empty value, which is also its default.
        return new Object[][]{
            
                //##MDLLabelsBegin:*
            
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
                
                { "javax.portlet.preference.propertyeditor.param.description.rows", "8" },
                
                { "javax.portlet.preference.name.keywords", "Keywords" },
                
                { "javax.portlet.preference.description.keywords", "(separate keywords with commas)" },
                
                { "javax.portlet.preference.value.keywords", "" },
                
                { "javax.portlet.preference.name.parentID", "Parent Folder" },
                
                { "javax.portlet.preference.description.parentID", "" },
                
                { "javax.portlet.preference.value.parentID", "" },
                
                { "javax.portlet.preference.propertyeditor.param.parentID.basetypes", "folder" },
                
                { "javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+" },
                
                { "javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish." },
                
                //##MDLProp:searchTerms:TEXT:Search Terms
                { "javax.portlet.preference.name.searchTerms", "Search Terms" },  
                
                { "javax.portlet.preference.description.searchTerms", "" },
                
                { "javax.portlet.preference.value.searchTerms", "" },
                
                { "javax.portlet.preference.propertyeditor.param.searchTerms.validationRegexpMsg", ""},
                
                { "javax.portlet.preference.propertyeditor.param.searchTerms.validationRegexp", ""},
                
                { "javax.portlet.preference.propertyeditor.param.searchTerms.onkeypress", ""}, 
                
                { "javax.portlet.preference.propertyeditor.param.searchTerms.onselect", ""}, 
                
                { "javax.portlet.preference.propertyeditor.param.searchTerms.disabled", "false"}, 
                
                { "javax.portlet.preference.propertyeditor.param.searchTerms.onfocus", ""}, 
                
                { "javax.portlet.preference.propertyeditor.param.searchTerms.style", "medium"}, 
                
                { "javax.portlet.preference.propertyeditor.param.searchTerms.onenter", ""}, 
                
                { "javax.portlet.preference.propertyeditor.param.searchTerms.onblur", ""}, 
                
                { "javax.portlet.preference.propertyeditor.param.searchTerms.onchange", ""}, 
                
                //##MDLPropEnd:searchTerms
                
                //##MDLProp:global:ENUM:Is a globally stored search
                { "javax.portlet.preference.name.global", "Is a globally stored search" },  
                
                { "javax.portlet.preference.description.global", "" },
                
                { "javax.portlet.preference.value.global", "true" },
                
                { "javax.portlet.preference.propertyeditor.param.global.validationRegexpMsg", ""},
                
                { "javax.portlet.preference.propertyeditor.param.global.validationRegexp", ""},
                
                { "javax.portlet.preference.propertyeditor.param.global.other", "false"}, 
                
                { "javax.portlet.preference.propertyeditor.param.global.styles", ""}, 
                
                { "javax.portlet.preference.propertyeditor.param.global.values", new String[] { "true", "false" } },
              
                { "javax.portlet.preference.propertyeditor.param.global.disabled", "false"}, 
                
                { "javax.portlet.preference.propertyeditor.param.global.style", "medium"}, 
                
                { "javax.portlet.preference.propertyeditor.param.global.size", "" }, 
                
                { "javax.portlet.preference.propertyeditor.param.global.onchange", ""}, 
                    
                { "javax.portlet.preference.propertyeditor.param.global.titles", new String[] {"Yes", "No"}},    
                    
                //##MDLPropEnd:global
                
                //##MDLGroupBegin:general
                
                {"javax.portlet.group.name.general","General"},
                
                //##MDLGroupEnd:general
                
                {"javax.portlet.group.name.location","Location"},
                
                {"javax.portlet.group.name.publish","Publish Context"},
                
                {"javax.portlet.group.name.instance","Instance Container"},
                
                {"javax.portlet.group.name.extended","Extended"},
                
                //##MDLLayoutBegin:layouts
                { "javax.portlet.layout.name.dbo_view", "dbo_view" },
                
                //##MDLLayoutEnd:layouts
                
                //##MDLLabelsEnd:*
                
                //##MDLLayoutBegin:layouts-custom
                
                { "javax.portlet.layout.name.dbo_custom_view", "dbo_custom_view" },
                
                //##MDLLayoutEnd:layouts-custom
                
                { "javax.portlet.title", "Storage DBO for saved search info, including name, description and last modified info." },
                { "javax.portlet.short-title", "Saved Search DBO" },
                { "javax.portlet.category", "Dynamic Business Objects" },
                { "javax.portlet.description", "Saved Search DBO: Storage DBO for saved search info, including name, description and last modified info." }
                
        };
    }
}
