/*
 * Supplies the default English descriptor strings for the attribute-provider portlet. These cover
 * its title, category and description, and the name, default value and property-editor parameters
 * of each preference: cacheAge, helpPage, attributes and attributeTitles. It also names the
 * Properties and Attributes groups, the default layout and the EditUser method. Keys use the
 * javax.portlet prefixes, so each entry is found by preference name plus field, for example
 * "javax.portlet.preference.value.cacheAge".
 */
package com.talrero.portal.portlet.wm_dbattributes.resources;

import java.util.ListResourceBundle;

/**
 * Lookups go through the standard ListResourceBundle methods, which read this class's key/value
 * table.
 */
public class DbattributesDescriptorResources extends ListResourceBundle {
    @Override
    protected Object[][] getContents() {
        // The cacheAge titles and values arrays pair up by position, so both must keep the same
        // length and order. The default "0" is "Do not cache data", "60" is "1 hour" and "-1" is
        // "Forever". The attributes and attributeTitles editors both have showOrder and showEdit
        // set to "true" and a size of "5". They default to empty values with no preset titles.
        return new Object[][] {
            // portlet descriptor entries
            {"javax.portlet.title", "Database Attribute Provider"},
            {"javax.portlet.short-title", "Database Attribute Provider"},
            {"javax.portlet.category", "System"},
            {"javax.portlet.description", "Database Attribute Provider: Database Attribute Provider"},

            {"javax.portlet.preference.name.cacheAge", "Cache Age"},
            {"javax.portlet.preference.description.cacheAge", ""},
            {"javax.portlet.preference.value.cacheAge", "0"},
            {"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp", ""},
            {"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg", ""},

            // Allowable cache age values
            {"javax.portlet.preference.propertyeditor.param.cacheAge.titles", new String[]{"Do not cache data","1 minute","10 minutes","15 minutes","20 minutes","30 minutes","1 hour"
                    ,"Forever"}},
            {"javax.portlet.preference.propertyeditor.param.cacheAge.values", new String[]{"0","1","10","15","20","30","60","-1"}},

            {"javax.portlet.preference.name.helpPage", "Help Page"},
            {"javax.portlet.preference.description.helpPage", ""},
            {"javax.portlet.preference.value.helpPage", ""},

            {"javax.portlet.preference.name.attributes", "Attribute Names"},
            {"javax.portlet.preference.description.attributes", ""},
            {"javax.portlet.preference.value.attributes", ""},
            {"javax.portlet.preference.propertyeditor.param.attributes.validationRegexpMsg", ""},
            {"javax.portlet.preference.propertyeditor.param.attributes.validationRegexp", ""},
            {"javax.portlet.preference.propertyeditor.param.attributes.showOrder", "true"},
            {"javax.portlet.preference.propertyeditor.param.attributes.dhtml", "true"},
            {"javax.portlet.preference.propertyeditor.param.attributes.showEdit", "true"},
            {"javax.portlet.preference.propertyeditor.param.attributes.style", "medium"},
            {"javax.portlet.preference.propertyeditor.param.attributes.size", "5"},
            {"javax.portlet.preference.propertyeditor.param.attributes.onchange", ""},
            {"javax.portlet.preference.propertyeditor.param.attributes.titles", new String[]{}},

            {"javax.portlet.preference.name.attributeTitles", "Attribute Titles"},
            {"javax.portlet.preference.description.attributeTitles", ""},
            {"javax.portlet.preference.value.attributeTitles", ""},
            {"javax.portlet.preference.propertyeditor.param.attributeTitles.validationRegexpMsg", ""},
            {"javax.portlet.preference.propertyeditor.param.attributeTitles.validationRegexp", ""},
            {"javax.portlet.preference.propertyeditor.param.attributeTitles.showOrder", "true"},
            {"javax.portlet.preference.propertyeditor.param.attributeTitles.dhtml", "true"},
            {"javax.portlet.preference.propertyeditor.param.attributeTitles.showEdit", "true"},
            {"javax.portlet.preference.propertyeditor.param.attributeTitles.style", "medium"},
            {"javax.portlet.preference.propertyeditor.param.attributeTitles.size", "5"},
            {"javax.portlet.preference.propertyeditor.param.attributeTitles.onchange", ""},
            {"javax.portlet.preference.propertyeditor.param.attributeTitles.titles", new String[]{}},

            // group names
            {"javax.portlet.group.name.properties", "Properties"},
            {"javax.portlet.group.name.attributes", "Attributes"},

            // layout names
            {"javax.portlet.layout.name.default", "default"},
            {"javax.portlet.method.name.EditUser", "EditUser"}
        };
    }
}
