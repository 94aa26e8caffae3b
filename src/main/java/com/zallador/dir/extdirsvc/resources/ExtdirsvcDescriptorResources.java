/*
 * Supplies the portlet descriptor texts and preference defaults for the External Directory Service
 * as a Java resource bundle. Each preference is described by a family of keys sharing its name: a
 * display name, a description, a default value and property-editor parameters such as titles and
 * values arrays, validation patterns and styles. The preferences cover the visual style, the
 * service and cache switches, cache capacity and timeout, the data provider component and its
 * configuration data. The group and layout entries name the General and Cache sections and the
 * View layout.
 */
package com.zallador.dir.extdirsvc.resources;

import java.util.ListResourceBundle;

/**
 * cacheCapacity defaults to 1000 and, unlike cacheEnabled and cacheTimeout, lists no titles or
 * values. By their own descriptions, dataProviderName holds the name of the component providing an
 * IExternalDirDataService implementation and configData holds optional data passed to that
 * provider; both default to empty.
 */
public class ExtdirsvcDescriptorResources
        extends ListResourceBundle
{
    /**
     * ResourceBundle.getBundle instantiates the bundle reflectively through this public
     * no-argument constructor; there is no state to set up.
     */
    public ExtdirsvcDescriptorResources()
    {
    }

    /**
     * ListResourceBundle calls this when the bundle is first queried and turns the pairs into a
     * key map. Keys must be unique strings, and the String[] values must be read with
     * getStringArray or getObject, because getString on them throws ClassCastException.
     */
    protected Object[][] getContents()
    {
        // Titles and values arrays line up by index: visualStyle, serviceEnabled and cacheEnabled
        // have 2 entries each and cacheTimeout has 13, where 3600 pairs with "1 hour", 86400 with
        // "1 day" and -1 with "Forever". Each default value appears in its values list, such as
        // dbo_view.jsp, true and 3600. The name pattern accepts 1 to 100 characters whose first is
        // not whitespace and none of the rest vertical whitespace, so " abc" or a 101-character
        // name fails when the whole value must match.
        return new Object[][]
                {
                    {"javax.portlet.title",
                     "External Directory Service"},
                    {"javax.portlet.short-title",
                     "External Directory Service"},
                    {"javax.portlet.category",
                     "Dynamic Business Objects"},
                    {"javax.portlet.description",
                     "External Directory Service"},
                        { "javax.portlet.preference.name.visualStyle",
                     "Visual Style"},
                     {"javax.portlet.preference.description.visualStyle",
                      ""},
                     { "javax.portlet.preference.value.visualStyle",
                      "dbo_view.jsp"},
                     {"javax.portlet.preference.propertyeditor.param.visualStyle.titles",
                      new String[] { "Default Container View", "Custom Container View" }},
                      {"javax.portlet.preference.propertyeditor.param.visualStyle.values",
                       new String[] { "dbo_view.jsp", "dbo_custom_view.jsp" } },
                    {"javax.portlet.preference.name.name",
                    "Name"},
                    {"javax.portlet.preference.description.name",
                    ""},
                    {"javax.portlet.preference.value.name",
                     ""},
                    {"javax.portlet.preference.propertyeditor.param.name.validationRegexp",
                    "[^\\s][^\\v]{0,99}"},
                    {"javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg",
                    "Name cannot be empty or longer than 100 characters."},
                    { "javax.portlet.preference.name.serviceEnabled",
                      "Service Enabled"},
                    { "javax.portlet.preference.description.serviceEnabled",
                      "Whether this service is active"},
                    { "javax.portlet.preference.value.serviceEnabled",
                      "true"},
                    { "javax.portlet.preference.propertyeditor.param.serviceEnabled.titles",
                      new String[] { "Yes. This service is enabled", "No. This service is disabled" } },
                    {"javax.portlet.preference.propertyeditor.param.serviceEnabled.values" ,
                      new String[] {"true", "false" } },
                    {"javax.portlet.preference.name.cacheEnabled",
                      "Cache Enabled"},
                    {"javax.portlet.preference.description.cacheEnabled",
                      ""},
                    {"javax.portlet.preference.value.cacheEnabled",
                      "true"},
                    {"javax.portlet.preference.propertyeditor.param.cacheEnabled.other",
                      "false"},
                    {"javax.portlet.preference.propertyeditor.param.cacheEnabled.dhtml",
                      "true"},
                    {"javax.portlet.preference.propertyeditor.param.cacheEnabled.styles",
                      ""},
                    {"javax.portlet.preference.propertyeditor.param.cacheEnabled.values",
                      new String[] { "true", "false" }},
                    {"javax.portlet.preference.propertyeditor.param.cacheEnabled.style",
                      "medium"},
                    {"javax.portlet.preference.propertyeditor.param.cacheEnabled.size",
                      ""},
                    { "javax.portlet.preference.propertyeditor.param.cacheEnabled.titles",
                      new String[] { "Yes, Enable caching", "No, disable caching" }},
                    {"javax.portlet.preference.name.cacheCapacity",
                      "Cache Capacity"},
                    {"javax.portlet.preference.description.cacheCapacity",
                      ""},
                    {"javax.portlet.preference.value.cacheCapacity",
                      "1000"},
                    {"javax.portlet.preference.propertyeditor.param.cacheCapacity.validationRegexpMsg",
                      ""},
                    {"javax.portlet.preference.propertyeditor.param.cacheCapacity.validationRegexp", ""},
                    {"javax.portlet.preference.propertyeditor.param.cacheCapacity.dhtml", "true"},
                    {"javax.portlet.preference.propertyeditor.param.cacheCapacity.style", "small"},
                    {"javax.portlet.preference.name.cacheTimeout", "Cache Timeout"},
                    {"javax.portlet.preference.description.cacheTimeout", "Length of time that entries may be cached"},
                    {"javax.portlet.preference.value.cacheTimeout", "3600"},
                    {"javax.portlet.preference.propertyeditor.param.cacheTimeout.other", "false"},
                    {"javax.portlet.preference.propertyeditor.param.cacheTimeout.dhtml", "true"},
                    {"javax.portlet.preference.propertyeditor.param.cacheTimeout.styles", ""},
                    {"javax.portlet.preference.propertyeditor.param.cacheTimeout.values", new String[] { "60", "300", "600", "1800", "3600", "7200", "14400", "43200", "86400", "172800", "604800", "2592000", "-1" } },
                    {"javax.portlet.preference.propertyeditor.param.cacheTimeout.style", "small"},
                    {"javax.portlet.preference.propertyeditor.param.cacheTimeout.titles", new String[] { "1 minute", "5 minutes", "10 minutes", "30 minutes", "1 hour", "2 hours", "4 hours", "12 hours", "1 day", "2 days", "1 week", "1 month", "Forever" } },
                    {"javax.portlet.preference.name.dataProviderName", "Name of the data provider"},
                    {"javax.portlet.preference.description.dataProviderName", "Name of the component that is providing  a data provider that implements the IExternalDirDataService interface."},
                    {"javax.portlet.preference.value.dataProviderName", ""},
                    {"javax.portlet.preference.propertyeditor.param.dataProviderName.style", "medium"},
                    {"javax.portlet.preference.name.configData", "Configuration data"},
                    {"javax.portlet.preference.description.configData", "Optional configuration data that will be passed to the data provider."},
                    {"javax.portlet.preference.value.configData", ""},
                    {"javax.portlet.preference.propertyeditor.param.configData.style", "medium"},

                    {"javax.portlet.group.name.general",
                      "General"},
                    {"javax.portlet.group.name.cache",
                      "Cache"},
                    {"javax.portlet.layout.name.view",
                      "View"}
                };
    }
}
