/*
 * Supplies the descriptor strings of the default content portlet: titles, category, description,
 * the cacheAge preference with its editor choices, the helpPage preference, the property group
 * name and the default layout name.
 */
package com.talrero.portal.portlet.wm_fabriccontent.resources;

import java.util.ListResourceBundle;

public class FabriccontentDescriptorResources extends ListResourceBundle
{
    protected Object[][] getContents()
    {
        // The cacheAge titles and values arrays are paired by index, eight each, so "Do not cache
        // data" at index 0 goes with the default "0" and "Forever" at index 7 goes with "-1".
        return new Object[][] { { "javax.portlet.title", "Default Content for My webMethods" }, { "javax.portlet.short-title", "My webMethods Content" }, { "javax.portlet.category", "My webMethods" }, { "javax.portlet.description", "My webMethods Content: Default Content for My webMethods" }, { "javax.portlet.preference.name.cacheAge", "Cache Age" }, { "javax.portlet.preference.description.cacheAge", "" }, { "javax.portlet.preference.value.cacheAge", "0" }, { "javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp", "" }, { "javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg", "" }, { "javax.portlet.preference.propertyeditor.param.cacheAge.titles", new String[] { "Do not cache data", "1 minute", "10 minutes", "15 minutes", "20 minutes", "30 minutes", "1 hour", "Forever" } }, { "javax.portlet.preference.propertyeditor.param.cacheAge.values", new String[] { "0", "1", "10", "15", "20", "30", "60", "-1" } }, { "javax.portlet.preference.name.helpPage", "Help Page" }, { "javax.portlet.preference.description.helpPage", "" }, { "javax.portlet.preference.value.helpPage", "" }, { "javax.portlet.group.name.properties", "Properties" }, { "javax.portlet.layout.name.default", "default" } };
    }
}
