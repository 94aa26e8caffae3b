/*
 * Supplies the descriptor strings of the tech support text portlet: its titles, category and
 * description. It also holds metadata for two preferences, cacheAge with its editor choices and
 * helpPage, plus the property group name and the default layout name.
 */
package com.talrero.portal.portlet.wm_fabric_tech_support_text.resources;

import java.util.ListResourceBundle;

public class Fabric_tech_support_textDescriptorResources extends ListResourceBundle
{
    protected Object[][] getContents()
    {
        // As in the other descriptor bundles, the cacheAge titles and values arrays are paired by
        // index, eight each, so "30 minutes" at index 5 goes with "30". The default layout here is
        // named "Technical Support" rather than "default".
        return new Object[][] { { "javax.portlet.title", "Displays Text with tech support information" }, { "javax.portlet.short-title", "My webMethods Tech Support Text" }, { "javax.portlet.category", "My webMethods" }, { "javax.portlet.description", "My webMethods Tech Support Text: Displays Text with tech support information" }, { "javax.portlet.preference.name.cacheAge", "Cache Age" }, { "javax.portlet.preference.description.cacheAge", "" }, { "javax.portlet.preference.value.cacheAge", "0" }, { "javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp", "" }, { "javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg", "" }, { "javax.portlet.preference.propertyeditor.param.cacheAge.titles", new String[] { "Do not cache data", "1 minute", "10 minutes", "15 minutes", "20 minutes", "30 minutes", "1 hour", "Forever" } }, { "javax.portlet.preference.propertyeditor.param.cacheAge.values", new String[] { "0", "1", "10", "15", "20", "30", "60", "-1" } }, { "javax.portlet.preference.name.helpPage", "Help Page" }, { "javax.portlet.preference.description.helpPage", "" }, { "javax.portlet.preference.value.helpPage", "" }, { "javax.portlet.group.name.properties", "Properties" }, { "javax.portlet.layout.name.default", "Technical Support" } };
    }
}
