/*
 * Holds the English default text for the common search bar's labels, tooltips, buttons, popups,
 * tabs, layouts and error messages. Keys are grouped by a prefix naming the UI area, such as
 * keyword-tooltip, filter-fields or saved-searches. The POP.012 entries are message codes suffixed
 * with the portlet name.
 */
package com.talrero.portal.portlet.wm_commonsearchbar.resources;

import java.util.ListResourceBundle;

/**
 * A lookup for a missing key throws MissingResourceException unless a parent bundle supplies it.
 */
public class CommonsearchbarResources extends ListResourceBundle
{

    /**
     * ListResourceBundle calls this once and caches the result in a map, so the array is built
     * only on the first lookup. A duplicate key would silently override the earlier row.
     */
    protected Object[][] getContents()
    {
        // Values are used as written. The leading and trailing spaces on buttons such as Add Row,
        // Delete, OK and Save pad the label, and the escaped quote pair shows the exact-phrase
        // syntax. options.ui.maxresults.invalid and POP.012.0001 each carry a {0} placeholder for
        // an argument. The Refine and Details labels end in one escaped symbol and the Close
        // labels in another, so the open and closed states differ by symbol as well as text.
        return  new Object[][]
        {
            { "keywords.label", "Keywords" },
            { "keyword-tooltip.ui.title", "Keyword Search Help" },
            { "keyword-tooltip.ui.fields", "Searches across the following fields:" },
            { "keyword-tooltip.ui.wildcard", "Use * as wildcard" },
            { "keyword-tooltip.ui.exactphrase", "Use \" \" for exact phrase" },
            { "keyword-tooltip.ui.space", "Space = AND" },
            { "keyword-tooltip.ui.singlekey", "Only single keyword searching is supported.  Quotation marks are ignored." },
            { "search.ui.submit.button", "Search" },
            { "search.ui.submit.clear", "Clear" },
            { "search.ui.save", "Save" },
            { "search.ui.help", "?" },
            { "search.ui.progress.message", "Searching, Please Wait..." },
            { "simple-search.ui.refine.button", "Refine \u25BC" },
            { "simple-search.ui.close.button", "Close \u25B2" },
            { "filter-fields.ui.column.fieldname", "Field Name" },
            { "filter-fields.ui.column.operator", "Operator" },
            { "filter-fields.ui.column.value", "Value" },
            { "filter-fields.ui.addrow.button", "  Add Row  " },
            { "filter-fields.ui.delete.button", "  Delete  " },
             { "filter-fields.ui.title.filter", "Filter" },
            { "filter-fields.ui.column.fieldname.title", "Select Field Name" },
            { "filter-fields.ui.column.operator.title", "Select Operator" },
            { "filter-fields.ui.column.value_list.title", "Select Value" },
            { "filter-fields.ui.column.value_text.title", "Enter Value" },
            { "saved-searches.ui.no_searches", "No Saved Searches are available" },
            { "saved-searches.ui.delete.confirm", "Select 'OK' to delete this saved search." },
            { "saved-searches.ui.savedsearch.label", "Saved Search" },
            { "saved-searches.ui.delete.button", "Delete" },
            { "saved-searches.ui.close.button", "Close \u25B2" },
            { "saved-searches.ui.details.button", "Details \u25BC" },
            { "saved-searches.ui.update.confirm", "Select 'OK' to update this saved search." },
            { "save-search-popup.ui.window.title", "Save Search" },
            { "save-search-popup.ui.heading", "Provide a name for the saved search." },
            { "save-search-popup.ui.window.ok", "  OK  " },
            { "save-search-popup.ui.window.cancel", "Cancel" },
            { "update-save-search-popup.ui.heading", "Select 'OK' to update the saved search criteria." },
            { "options.ui.defaults.group", "Display Defaults" },
            { "options.ui.maxresults.invalid", "Max Results value must be between 1 and {0}" },
            { "options.ui.button.save", " Save "},
            { "options.ui.button.cancel", "Cancel" },
            { "tab.keyword", "Keyword" },
            { "tab.basic", "Basic" },
            { "initial.layout.search.refined.keyword", "Keyword - Refined" },
            { "initial.layout.search.refined.basic", "Basic - Refined" },
            { "initial.layout.saved.details", "Saved - Details" },
            { "POP.012.0001.wm_commonsearchbar", "Search Context Portlet URI is not valid: {0}" },
            { "POP.012.0002.wm_commonsearchbar", "Search Context Portlet does not implement ISearchContext interface" },
            { "POP.012.0003.wm_commonsearchbar", "None of the portlet tabs are visible" },
            { "POP.012.0004.wm_commonsearchbar", "Saved Search Name has already been used." },
            { "advanced-search.ui.condition-operator", "Condition Operator" }
        };
    }
}
