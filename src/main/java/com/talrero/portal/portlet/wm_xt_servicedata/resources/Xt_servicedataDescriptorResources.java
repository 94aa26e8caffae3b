/*
 * Supplies the English display text and editor settings for the service-data portlet as a JSR-168
 * style resource bundle. Keys follow javax.portlet naming: a title, short title, category and
 * description come first. Then, for each preference, come its display name, description, default
 * value and property-editor parameters, and last the names of the general, location and
 * componentData groups. The componentClassName, configFile, enabled, type and serviceType entries
 * use the same property names as ServicedataThing. Choice lists for the editor are given as
 * parallel String arrays of titles and values.
 */
package com.talrero.portal.portlet.wm_xt_servicedata.resources;

import java.util.ListResourceBundle;

/**
 * Adds no behavior beyond the table; lookup, caching and parent fallback come from
 * ListResourceBundle.
 */
public class Xt_servicedataDescriptorResources extends ListResourceBundle {

    public Xt_servicedataDescriptorResources() {
    }

    /**
     * Taken as whole-value matches, the name pattern needs a non-whitespace first character
     * followed by at most 99 characters without vertical whitespace, so it allows one to 100
     * characters: "a" passes, while an empty value and " a" fail. Description allows up to 255
     * characters without vertical whitespace, and the parentID pattern ".+" needs at least one
     * character. Titles and values pair by index, so "Default Container View" selects
     * dbo_view.jsp, the visualStyle default, and "True" selects "true", the enabled default.
     */
    private static final Object[][] m_contents = {
        ///////////////////////// Start JSR-168 wm1:caption /////////////////////////
        {"javax.portlet.title","Service Data"},
        {"javax.portlet.short-title","Service Data"},
        {"javax.portlet.category","Dynamic Business Objects"},
        {"javax.portlet.description","Service Data: Service Data"},
         ///////////////////////// End JSR-168 wm1:caption /////////////////////////

        ///////////////////////// Start JSR-168 wm:visualStyle /////////////////////////
        {"javax.portlet.preference.name.visualStyle","Visual Style"},
        {"javax.portlet.preference.description.visualStyle",""},
        {"javax.portlet.preference.value.visualStyle", "dbo_view.jsp"},
        {"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp",""},
        {"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg",""},
        {"javax.portlet.preference.propertyeditor.param.visualStyle.titles",new String[]{"Default Container View","Custom Container View"}},
        {"javax.portlet.preference.propertyeditor.param.visualStyle.values",new String[]{"dbo_view.jsp","dbo_custom_view.jsp"}},
        ///////////////////////// End JSR-168 wm:visualStyle /////////////////////////

        ///////////////////////// Start JSR-168 wm1:objectName /////////////////////////
        {"javax.portlet.preference.name.name","Name"},
        {"javax.portlet.preference.description.name",""},
        {"javax.portlet.preference.value.name", ""},
        {"javax.portlet.preference.propertyeditor.param.name.validationRegexp","[^\\s][^\\v]{0,99}"},
        {"javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg","Name cannot be empty or longer than 100 characters."},
        ///////////////////////// End JSR-168 wm1:objectName /////////////////////////

        ///////////////////////// Start JSR-168 wm:description /////////////////////////
        {"javax.portlet.preference.name.description","Description"},
        {"javax.portlet.preference.description.description",""},
        {"javax.portlet.preference.value.description", ""},
        {"javax.portlet.preference.propertyeditor.param.description.validationRegexp","[^\\v]{0,255}"},
        {"javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg","Description cannot be longer than 255 characters."},
        ///////////////////////// End JSR-168 wm:description /////////////////////////

        ///////////////////////// Start JSR-168 wm:keywords /////////////////////////
        {"javax.portlet.preference.name.keywords","Keywords"},
        {"javax.portlet.preference.description.keywords","(separate keywords with commas)"},
        {"javax.portlet.preference.value.keywords",""},
        ///////////////////////// End JSR-168 wm:keywords /////////////////////////

        ///////////////////////// Start JSR-168 wm:parentID /////////////////////////
        {"javax.portlet.preference.name.parentID","Parent Folder"},
        {"javax.portlet.preference.description.parentID",""},
        {"javax.portlet.preference.value.parentID", ""},

        {"javax.portlet.preference.propertyeditor.param.parentID.validationRegexp",".+"},
        {"javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg","Please select a folder in which to publish."},
        ///////////////////////// End JSR-168 wm:parentID /////////////////////////

        ///////////////////////// Start JSR-168 wm_xt_servicedata:componentClassName /////////////////////////
        {"javax.portlet.preference.name.componentClassName","Component Class Name"},
        {"javax.portlet.preference.description.componentClassName",""},
        {"javax.portlet.preference.value.componentClassName", ""},
        {"javax.portlet.preference.propertyeditor.param.componentClassName.validationRegexp",""},
        {"javax.portlet.preference.propertyeditor.param.componentClassName.validationRegexpMsg",""},
        ///////////////////////// End JSR-168 wm_xt_servicedata:componentClassName /////////////////////////

        ///////////////////////// Start JSR-168 wm_xt_servicedata:configFile /////////////////////////
        {"javax.portlet.preference.name.configFile","Config File"},
        {"javax.portlet.preference.description.configFile",""},
        {"javax.portlet.preference.value.configFile", ""},
        {"javax.portlet.preference.propertyeditor.param.configFile.validationRegexp",""},
        {"javax.portlet.preference.propertyeditor.param.configFile.validationRegexpMsg",""},
        ///////////////////////// End JSR-168 wm_xt_servicedata:configFile /////////////////////////

        ///////////////////////// Start JSR-168 wm_xt_servicedata:enabled /////////////////////////
        {"javax.portlet.preference.name.enabled","Enabled"},
        {"javax.portlet.preference.description.enabled",""},
        {"javax.portlet.preference.value.enabled", "true"},
        {"javax.portlet.preference.propertyeditor.param.enabled.validationRegexp",""},
        {"javax.portlet.preference.propertyeditor.param.enabled.validationRegexpMsg",""},
        {"javax.portlet.preference.propertyeditor.param.enabled.titles",new String[]{"True","False"}},
        {"javax.portlet.preference.propertyeditor.param.enabled.values",new String[]{"true","false"}},
        ///////////////////////// End JSR-168 wm_xt_servicedata:enabled /////////////////////////

        ///////////////////////// Start JSR-168 wm_xt_servicedata:type /////////////////////////
        {"javax.portlet.preference.name.type","Type"},
        {"javax.portlet.preference.description.type",""},
        {"javax.portlet.preference.value.type", ""},
        {"javax.portlet.preference.propertyeditor.param.type.validationRegexp",""},
        {"javax.portlet.preference.propertyeditor.param.type.validationRegexpMsg",""},
        ///////////////////////// End JSR-168 wm_xt_servicedata:type /////////////////////////

        ///////////////////////// Start JSR-168 wm_xt_servicedata:serviceType /////////////////////////
        {"javax.portlet.preference.name.serviceType","Service Type"},
        {"javax.portlet.preference.description.serviceType",""},
        {"javax.portlet.preference.value.serviceType", ""},
        {"javax.portlet.preference.propertyeditor.param.serviceType.validationRegexp",""},
        {"javax.portlet.preference.propertyeditor.param.serviceType.validationRegexpMsg",""},
        ///////////////////////// End JSR-168 wm_xt_servicedata:serviceType /////////////////////////        
        ///////////////////////// Start JSR-168 group name /////////////////////////
        {"javax.portlet.group.name.general","General"},
        {"javax.portlet.group.name.location","Location"},
        {"javax.portlet.group.name.componentData","Component Data"}
        ///////////////////////// End JSR-168 group name /////////////////////////
    };

    /**
     * Returns the static array itself, which ListResourceBundle reads when it builds its lookup
     * table. Entries that hold String arrays must be read with getStringArray or getObject, since
     * getString fails on them with a ClassCastException.
     */
    protected Object[][] getContents() {
        return m_contents;
    }
}
