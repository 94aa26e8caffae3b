/*
 * Supplies the English base text for the list-of-links portlet's descriptor: its title, category
 * and description, and for each configurable preference a display name, description, default value
 * and property-editor parameters. Keys follow the pattern
 * javax.portlet.preference.<kind>.<preference>, so a preference is only fully described when every
 * entry for it uses the same preference name. The JDK's ResourceBundle machinery calls
 * getContents, builds a lookup table from the returned pairs and answers each key from that table.
 * Because the class name has no locale suffix, it is the base bundle that locale-specific bundles
 * with the same base name fall back to.
 */
package com.talrero.portal.portlet.wm_listoflinks.resources;

import java.util.ListResourceBundle;

/**
 * English language resources for the Listoflinks portlet descriptor.
 * 
 */
public class ListoflinksDescriptorResources extends ListResourceBundle
{

    /**
     * 
     *
     * @see java.util.ListResourceBundle#getContents()
     */
    protected Object[][] getContents()
    {
        // Each row is a key followed by its value; ListResourceBundle rejects a null key or value
        // with a NullPointerException, and a repeated key keeps only its later row, so row order
        // matters only for duplicates. The titles and values entries are String arrays, read with
        // getStringArray or getObject; getString on them throws ClassCastException. The two arrays
        // pair by position: for visualStyle, Tabs goes with 1 and Subtabs with 4, and for
        // cacheAge, Yes goes with -1, so the default 0 matches the No entry. The Java literal \\d+
        // becomes the pattern \d+, one or more digits.
        return new Object[][] {
            {"javax.portlet.title", "Displays the contents of a user-specified portal folder as a simple list."},
            {"javax.portlet.short-title", "List of Links"},
            {"javax.portlet.category", "Content Management"},
            {"javax.portlet.description", "List of Links: Displays the contents of a user-specified portal folder as a simple list."},
            {"javax.portlet.preference.name.visualStyle", "Visual Style"},
            {"javax.portlet.preference.description.visualStyle", ""},
            {"javax.portlet.preference.value.visualStyle", "1"},
            {"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", ""},
            {"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", ""},
            {"javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String[] {"Tabs", "Subtabs", "Horizontal", "Vertical", "Dropdown"}},
            {"javax.portlet.preference.propertyeditor.param.visualStyle.values", new String[] {"1", "4", "2", "3", "5"}},
            {"javax.portlet.preference.name.rootFolder", "Links Container"},
            {"javax.portlet.preference.description.rootFolder", ""},
            {"javax.portlet.preference.value.rootFolder", ""},
            {"javax.portlet.preference.propertyeditor.param.rootFolder.validationRegexp", ""},
            {"javax.portlet.preference.propertyeditor.param.rootFolder.validationRegexpMsg", ""},
            {"javax.portlet.preference.name.selectedItem", "Selected Link"},
            {"javax.portlet.preference.description.selectedItem", ""},
            {"javax.portlet.preference.value.selectedItem", ""},
            {"javax.portlet.preference.propertyeditor.param.selectedItem.validationRegexp", ""},
            {"javax.portlet.preference.propertyeditor.param.selectedItem.validationRegexpMsg", ""},
            {"javax.portlet.preference.name.showSelectedItem", "Force Display of Selected Link"},
            {"javax.portlet.preference.description.showSelectedItem", ""},
            {"javax.portlet.preference.value.showSelectedItem", "false"},
            {"javax.portlet.preference.propertyeditor.param.showSelectedItem.validationRegexp", ""},
            {"javax.portlet.preference.propertyeditor.param.showSelectedItem.validationRegexpMsg", ""},
            {"javax.portlet.preference.propertyeditor.param.showSelectedItem.titles", new String[] {"Yes", "No"}},
            {"javax.portlet.preference.propertyeditor.param.showSelectedItem.values", new String[] {"true", "false"}},
            {"javax.portlet.preference.name.linkType", "Link Types"},
            {"javax.portlet.preference.description.linkType", ""},
            {"javax.portlet.preference.value.linkType", "basic"},
            {"javax.portlet.preference.propertyeditor.param.linkType.validationRegexp", ""},
            {"javax.portlet.preference.propertyeditor.param.linkType.validationRegexpMsg", ""},
            {"javax.portlet.preference.propertyeditor.param.linkType.titles", new String[] {"All", "Only Portal Folders", "Only Portal Documents", "Only Portal Links"}},
            {"javax.portlet.preference.propertyeditor.param.linkType.values", new String[] {"basic", "container", "content", "link"}},
            {"javax.portlet.preference.name.pageSize", "Max items to display"},
            {"javax.portlet.preference.description.pageSize", ""},
            {"javax.portlet.preference.value.pageSize", "10"},
            {"javax.portlet.preference.propertyeditor.param.pageSize.validationRegexp", "\\d+"},
            {"javax.portlet.preference.propertyeditor.param.pageSize.validationRegexpMsg", "Please enter a positive integer value for Max items to display."},
            {"javax.portlet.preference.name.sort", "Sort Order"},
            {"javax.portlet.preference.description.sort", ""},
            {"javax.portlet.preference.value.sort", "name"},
            {"javax.portlet.preference.propertyeditor.param.sort.dhtml", "true"},
            {"javax.portlet.preference.propertyeditor.param.sort.style", "medium"},
            {"javax.portlet.preference.propertyeditor.param.sort.inputType", "select"},
            {"javax.portlet.preference.name.truncate", "Truncate Names After X Characters"},
            {"javax.portlet.preference.description.truncate", ""},
            {"javax.portlet.preference.value.truncate", "50"},
            {"javax.portlet.preference.propertyeditor.param.truncate.validationRegexp", "\\d+"},
            {"javax.portlet.preference.propertyeditor.param.truncate.validationRegexpMsg", "Please enter a positive integer value for Truncate Names After X Characters."},
            {"javax.portlet.preference.name.newWindow", "Open in New Window"},
            {"javax.portlet.preference.description.newWindow", ""},
            {"javax.portlet.preference.value.newWindow", "true"},
            {"javax.portlet.preference.propertyeditor.param.newWindow.validationRegexp", ""},
            {"javax.portlet.preference.propertyeditor.param.newWindow.validationRegexpMsg", ""},
            {"javax.portlet.preference.propertyeditor.param.newWindow.titles", new String[] {"Yes", "No"}},
            {"javax.portlet.preference.propertyeditor.param.newWindow.values", new String[] {"true", "false"}},
            {"javax.portlet.preference.name.reuseWindow", "Reuse Opened Window"},
            {"javax.portlet.preference.description.reuseWindow", ""},
            {"javax.portlet.preference.value.reuseWindow", "false"},
            {"javax.portlet.preference.propertyeditor.param.reuseWindow.validationRegexp", ""},
            {"javax.portlet.preference.propertyeditor.param.reuseWindow.validationRegexpMsg", ""},
            {"javax.portlet.preference.propertyeditor.param.reuseWindow.titles", new String[] {"Yes", "No"}},
            {"javax.portlet.preference.propertyeditor.param.reuseWindow.values", new String[] {"true", "false"}},
            {"javax.portlet.preference.name.cacheAge", "Cache Content"},
            {"javax.portlet.preference.description.cacheAge", ""},
            {"javax.portlet.preference.value.cacheAge", "0"},
            {"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp", ""},
            {"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg", ""},
            {"javax.portlet.preference.propertyeditor.param.cacheAge.titles", new String[] {"Yes", "No"}},
            {"javax.portlet.preference.propertyeditor.param.cacheAge.values", new String[] {"-1", "0"}},
            {"javax.portlet.preference.name.filterKeyword", "Filter Keyword"},
            {"javax.portlet.preference.description.filterKeyword", ""},
            {"javax.portlet.preference.value.filterKeyword", ""},
            {"javax.portlet.preference.propertyeditor.param.filterKeyword.validationRegexpMsg", ""},
            {"javax.portlet.preference.propertyeditor.param.filterKeyword.validationRegexp", ""},
            {"javax.portlet.preference.propertyeditor.param.filterKeyword.dhtml", "true"},
            {"javax.portlet.preference.propertyeditor.param.filterKeyword.onkeypress", ""},
            {"javax.portlet.preference.propertyeditor.param.filterKeyword.onselect", ""},
            {"javax.portlet.preference.propertyeditor.param.filterKeyword.onfocus", ""},
            {"javax.portlet.preference.propertyeditor.param.filterKeyword.style", "medium"},
            {"javax.portlet.preference.propertyeditor.param.filterKeyword.onenter", ""},
            {"javax.portlet.preference.propertyeditor.param.filterKeyword.onblur", ""},
            {"javax.portlet.preference.propertyeditor.param.filterKeyword.onchange", ""},
            {"javax.portlet.group.name.properties", "Properties"}
            
        };
    }
}
