/*
 * Supplies the portlet's display text and preference metadata as one locale-neutral resource
 * bundle whose keys all start with "javax.portlet.". The keys fall into groups: the portlet's
 * title, short title, category and description; then, for each preference, a display name, a
 * description, a default value and a set of property-editor parameters; then group, layout and
 * method display names. The Java standard ResourceBundle lookup reads the table that getContents
 * returns, so lookups have no other code path and keep no other state here.
 */
package com.talrero.portal.portlet.wm_commonsearchbar.resources;

import java.util.ListResourceBundle;

/**
 * Because this extends ListResourceBundle, the superclass calls getContents on the first lookup,
 * loads every row into a hash map, and answers later lookups from that map. If a key is repeated,
 * the later row wins silently, so a preference block that is copied and edited must get its new
 * key names. A null key or a null value in any row makes that first load throw
 * NullPointerException. Most values are Strings, but entries such as titles and values are
 * String[]. Callers must read those with getStringArray or getObject, because getString throws
 * ClassCastException on an array value.
 */
public class CommonsearchbarDescriptorResources extends ListResourceBundle
{

    /**
     * Each preference follows the same key pattern: name, description and value hold its label,
     * help text and default, and propertyeditor.param.<pref>.<setting> holds editor settings.
     * Where a preference has both titles and values arrays, they pair up by index. For cacheAge,
     * index 6 pairs the title "1 hour" with the stored value "60", and index 7 pairs "Forever"
     * with "-1". For initialSearchTab, "simpleSearch/refined" is shown as "Refine". Keep both
     * arrays the same length and in the same order when adding a choice, or labels will point at
     * the wrong stored values.
     */
    @Override
    protected Object[][] getContents()
    {
        // A new array is built on each call, and the String[] values are fresh objects each time.
        // Regexps are written as Java literals, so "\\s" reaches the pattern engine as \s. For
        // saveSearchName, "^\\s*\\S.{0,99}\\s*$" needs at least one non-space character, so "  abc
        // " matches and "   " does not. For keywords, "^.{0,99}$" accepts the empty string and up
        // to 99 characters, and rejects 100. For maxResultsFieldMaximumValue, "^\\d+$" accepts the
        // default "2000" but rejects "", "-1" and "1.5". The searchContextPortlet roots value is
        // one comma-separated string that holds two root names.
        return new Object[][]{
        /* BEGIN PORTLET PROPERTIES */

        // Portlet Title
        {"javax.portlet.title", "Shows search UI for a search context"},

        // Portlet Short Title
        {"javax.portlet.short-title", "Common Search Bar"},

        // Portlet Category
        {"javax.portlet.category", "Search & Filter"},

        // Portlet Description
        {"javax.portlet.description", "Common Search Bar: Generic Search And Filter"},


        /* BEGIN PORTLET PROPERTY DEFINITIONS */

        {"javax.portlet.preference.name.cacheAge", "Cache Age"},
        {"javax.portlet.preference.description.cacheAge", ""},
        {"javax.portlet.preference.value.cacheAge", "0"},
        {"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.cacheAge.titles",
                new String[]{
                        "Do not cache data",
                        "1 minute",
                        "10 minutes",
                        "15 minutes",
                        "20 minutes",
                        "30 minutes",
                        "1 hour",
                        "Forever"
                }},
        {"javax.portlet.preference.propertyeditor.param.cacheAge.values",
                new String[]{"0", "1", "10", "15", "20", "30", "60", "-1"}},

        {"javax.portlet.preference.name.helpPage", "Help Page"},
        {"javax.portlet.preference.description.helpPage", ""},
        {"javax.portlet.preference.value.helpPage", ""},

        //searchbar specific parameters
        {"javax.portlet.preference.name.canRefineSearch", "Show Refine Button"},
        {"javax.portlet.preference.description.canRefineSearch", ""},
        {"javax.portlet.preference.value.canRefineSearch", "true"},
        {"javax.portlet.preference.propertyeditor.param.canRefineSearch.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.canRefineSearch.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.canRefineSearch.other", "false"},
        {"javax.portlet.preference.propertyeditor.param.canRefineSearch.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.canRefineSearch.styles", ""},
        {"javax.portlet.preference.propertyeditor.param.canRefineSearch.values", new String[]{
                "true",
                "false"
        }},
        {"javax.portlet.preference.propertyeditor.param.canRefineSearch.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.canRefineSearch.size", ""},
        {"javax.portlet.preference.propertyeditor.param.canRefineSearch.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.canRefineSearch.titles", new String[]{
                "Yes",
                "No"
        }},


        {"javax.portlet.preference.name.refiningSearch", "Initially Refining Search"},
        {"javax.portlet.preference.description.refiningSearch", ""},
        {"javax.portlet.preference.value.refiningSearch", "false"},
        {"javax.portlet.preference.propertyeditor.param.refiningSearch.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.refiningSearch.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.refiningSearch.other", "false"},
        {"javax.portlet.preference.propertyeditor.param.refiningSearch.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.refiningSearch.styles", ""},
        {"javax.portlet.preference.propertyeditor.param.refiningSearch.values", new String[]{
                "true",
                "false"
        }},
        {"javax.portlet.preference.propertyeditor.param.refiningSearch.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.refiningSearch.size", ""},
        {"javax.portlet.preference.propertyeditor.param.refiningSearch.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.refiningSearch.titles", new String[]{
                "Yes",
                "No"
        }},

        {"javax.portlet.preference.name.filter_names", "Filter Names"},
        {"javax.portlet.preference.description.filter_names", ""},
        {"javax.portlet.preference.value.filter_names", ""},
        {"javax.portlet.preference.propertyeditor.param.filter_names.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.filter_names.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.filter_names.showOrder", "true"},
        {"javax.portlet.preference.propertyeditor.param.filter_names.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.filter_names.showEdit", "true"},
        {"javax.portlet.preference.propertyeditor.param.filter_names.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.filter_names.size", "4"},
        {"javax.portlet.preference.propertyeditor.param.filter_names.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.filter_names.titles", new String[]{}},

        {"javax.portlet.preference.name.filter_operators", "Filter Operators"},
        {"javax.portlet.preference.description.filter_operators", ""},
        {"javax.portlet.preference.value.filter_operators", ""},
        {"javax.portlet.preference.propertyeditor.param.filter_operators.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.filter_operators.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.filter_operators.showOrder", "true"},
        {"javax.portlet.preference.propertyeditor.param.filter_operators.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.filter_operators.showEdit", "true"},
        {"javax.portlet.preference.propertyeditor.param.filter_operators.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.filter_operators.size", "4"},
        {"javax.portlet.preference.propertyeditor.param.filter_operators.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.filter_operators.titles", new String[]{}},

        {"javax.portlet.preference.name.filter_values", "Filter Values"},
        {"javax.portlet.preference.description.filter_values", ""},
        {"javax.portlet.preference.value.filter_values", ""},
        {"javax.portlet.preference.propertyeditor.param.filter_values.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.filter_values.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.filter_values.showOrder", "true"},
        {"javax.portlet.preference.propertyeditor.param.filter_values.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.filter_values.showEdit", "true"},
        {"javax.portlet.preference.propertyeditor.param.filter_values.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.filter_values.size", "4"},
        {"javax.portlet.preference.propertyeditor.param.filter_values.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.filter_values.titles", new String[]{}},

        {"javax.portlet.preference.name.deleteFilterRowIndex", "Index of Filter Row to Delete"},
        {"javax.portlet.preference.description.deleteFilterRowIndex", ""},
        {"javax.portlet.preference.value.deleteFilterRowIndex", ""},
        {"javax.portlet.preference.propertyeditor.param.deleteFilterRowIndex.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.deleteFilterRowIndex.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.deleteFilterRowIndex.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.deleteFilterRowIndex.onchange", ""},

        {"javax.portlet.preference.name.saveSearchState", "Save Search State"},
        {"javax.portlet.preference.description.saveSearchState", ""},
        {"javax.portlet.preference.value.saveSearchState", ""},
        {"javax.portlet.preference.propertyeditor.param.saveSearchState.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.saveSearchState.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.saveSearchState.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.saveSearchState.onchange", ""},

        {"javax.portlet.preference.name.saveSearchName", "Search Name"},
        {"javax.portlet.preference.description.saveSearchName", "NOTE: Leading and trailing spaces will be trimmed."},
        {"javax.portlet.preference.value.saveSearchName", ""},
        {"javax.portlet.preference.propertyeditor.param.saveSearchName.validationRegexpMsg", "Search Name cannot be empty or longer than 100 characters."},
        {"javax.portlet.preference.propertyeditor.param.saveSearchName.validationRegexp", "^\\s*\\S.{0,99}\\s*$"},
        {"javax.portlet.preference.propertyeditor.param.saveSearchName.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.saveSearchName.onkeypress", ""},
        {"javax.portlet.preference.propertyeditor.param.saveSearchName.onselect", ""},
        {"javax.portlet.preference.propertyeditor.param.saveSearchName.onfocus", ""},
        {"javax.portlet.preference.propertyeditor.param.saveSearchName.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.saveSearchName.onenter", ""},
        {"javax.portlet.preference.propertyeditor.param.saveSearchName.onblur", ""},
        {"javax.portlet.preference.propertyeditor.param.saveSearchName.onchange", ""},

        {"javax.portlet.preference.name.savedSearchMap", "List of Saved Searches"},
        {"javax.portlet.preference.description.savedSearchMap", ""},
        {"javax.portlet.preference.value.savedSearchMap", ""},
        {"javax.portlet.preference.propertyeditor.param.savedSearchMap.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.savedSearchMap.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.savedSearchMap.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.savedSearchMap.showEdit", "false"},
        {"javax.portlet.preference.propertyeditor.param.savedSearchMap.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.savedSearchMap.size", "4"},
        {"javax.portlet.preference.propertyeditor.param.savedSearchMap.onchange", ""},

        {"javax.portlet.preference.name.detailsVisible", "Details Visible"},
        {"javax.portlet.preference.description.detailsVisible", ""},
        {"javax.portlet.preference.value.detailsVisible", ""},
        {"javax.portlet.preference.propertyeditor.param.detailsVisible.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.detailsVisible.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.detailsVisible.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.detailsVisible.onkeypress", ""},
        {"javax.portlet.preference.propertyeditor.param.detailsVisible.onselect", ""},
        {"javax.portlet.preference.propertyeditor.param.detailsVisible.onfocus", ""},
        {"javax.portlet.preference.propertyeditor.param.detailsVisible.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.detailsVisible.onenter", ""},
        {"javax.portlet.preference.propertyeditor.param.detailsVisible.onblur", ""},
        {"javax.portlet.preference.propertyeditor.param.detailsVisible.onchange", ""},

        {"javax.portlet.preference.name.currentSavedSearchName", "Current Saved Search Name"},
        {"javax.portlet.preference.description.currentSavedSearchName", ""},
        {"javax.portlet.preference.value.currentSavedSearchName", ""},
        {"javax.portlet.preference.propertyeditor.param.currentSavedSearchName.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.currentSavedSearchName.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.currentSavedSearchName.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.currentSavedSearchName.onkeypress", ""},
        {"javax.portlet.preference.propertyeditor.param.currentSavedSearchName.onselect", ""},
        {"javax.portlet.preference.propertyeditor.param.currentSavedSearchName.onfocus", ""},
        {"javax.portlet.preference.propertyeditor.param.currentSavedSearchName.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.currentSavedSearchName.onenter", ""},
        {"javax.portlet.preference.propertyeditor.param.currentSavedSearchName.onblur", ""},
        {"javax.portlet.preference.propertyeditor.param.currentSavedSearchName.onchange", ""},

        {"javax.portlet.preference.name.keywords", "Keywords"},
        {"javax.portlet.preference.description.keywords", ""},
        {"javax.portlet.preference.value.keywords", ""},
        {"javax.portlet.preference.propertyeditor.param.keywords.validationRegexpMsg", "Keyword query must be less than 100 characters in length"},
        {"javax.portlet.preference.propertyeditor.param.keywords.validationRegexp", "^.{0,99}$"},
        {"javax.portlet.preference.propertyeditor.param.keywords.onkeypress", ""},
        {"javax.portlet.preference.propertyeditor.param.keywords.onselect", ""},
        {"javax.portlet.preference.propertyeditor.param.keywords.disabled", "false"},
        {"javax.portlet.preference.propertyeditor.param.keywords.onfocus", ""},
        {"javax.portlet.preference.propertyeditor.param.keywords.style", "large"},
        {"javax.portlet.preference.propertyeditor.param.keywords.onenter", ""},
        {"javax.portlet.preference.propertyeditor.param.keywords.onblur", ""},
        {"javax.portlet.preference.propertyeditor.param.keywords.onchange", ""},

        {"javax.portlet.preference.name.useOrCondition", "Search Condition:"},
        {"javax.portlet.preference.description.useOrCondition", ""},
        {"javax.portlet.preference.value.useOrCondition", "false"},
        {"javax.portlet.preference.propertyeditor.param.useOrCondition.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.useOrCondition.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.useOrCondition.other", "false"},
        {"javax.portlet.preference.propertyeditor.param.useOrCondition.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.useOrCondition.styles", ""},
        {"javax.portlet.preference.propertyeditor.param.useOrCondition.values", new String[]{
                "true",
                "false"
        }},
        {"javax.portlet.preference.propertyeditor.param.useOrCondition.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.useOrCondition.size", ""},
        {"javax.portlet.preference.propertyeditor.param.useOrCondition.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.useOrCondition.titles", new String[]{
                "OR",
                "AND"
        }},

        {"javax.portlet.preference.name.showOrConditionCheckbox", "Show OR Condition Checkbox"},
        {"javax.portlet.preference.description.showOrConditionCheckbox", ""},
        {"javax.portlet.preference.value.showOrConditionCheckbox", "true"},
        {"javax.portlet.preference.propertyeditor.param.showOrConditionCheckbox.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.showOrConditionCheckbox.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.showOrConditionCheckbox.other", "false"},
        {"javax.portlet.preference.propertyeditor.param.showOrConditionCheckbox.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.showOrConditionCheckbox.styles", ""},
        {"javax.portlet.preference.propertyeditor.param.showOrConditionCheckbox.values", new String[]{
                "true",
                "false"
        }},
        {"javax.portlet.preference.propertyeditor.param.showOrConditionCheckbox.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.showOrConditionCheckbox.size", ""},
        {"javax.portlet.preference.propertyeditor.param.showOrConditionCheckbox.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.showOrConditionCheckbox.titles", new String[]{
                "Yes",
                "No"
        }},

        {"javax.portlet.preference.name.searchContextPortlet", "Search Context Portlet"},
        {"javax.portlet.preference.description.searchContextPortlet", ""},
        {"javax.portlet.preference.value.searchContextPortlet", ""},
        {"javax.portlet.preference.propertyeditor.param.searchContextPortlet.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.searchContextPortlet.displayAliasButton", "true"},
        {"javax.portlet.preference.propertyeditor.param.searchContextPortlet.xtypes", ""},
        {"javax.portlet.preference.propertyeditor.param.searchContextPortlet.multiple", "false"},
        {"javax.portlet.preference.propertyeditor.param.searchContextPortlet.availableStart", ""},
        {"javax.portlet.preference.propertyeditor.param.searchContextPortlet.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.searchContextPortlet.selectable", ""},
        {"javax.portlet.preference.propertyeditor.param.searchContextPortlet.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.searchContextPortlet.basetypes", "portlet"},
        {"javax.portlet.preference.propertyeditor.param.searchContextPortlet.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.searchContextPortlet.roots", "webm.apps.search.contexts,folder.portal.search.contexts"},
        {"javax.portlet.preference.propertyeditor.param.searchContextPortlet.unselectable", ""},
        {"javax.portlet.preference.propertyeditor.param.searchContextPortlet.style", "medium"},

        {"javax.portlet.preference.name.showSimpleSearchOptions", "Show Simple Search Tab"},
        {"javax.portlet.preference.description.showSimpleSearchOptions", ""},
        {"javax.portlet.preference.value.showSimpleSearchOptions", "true"},
        {"javax.portlet.preference.propertyeditor.param.showSimpleSearchOptions.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.showSimpleSearchOptions.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.showSimpleSearchOptions.other", "false"},
        {"javax.portlet.preference.propertyeditor.param.showSimpleSearchOptions.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.showSimpleSearchOptions.styles", ""},
        {"javax.portlet.preference.propertyeditor.param.showSimpleSearchOptions.values", new String[]{
                "true",
                "false"
        }},
        {"javax.portlet.preference.propertyeditor.param.showSimpleSearchOptions.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.showSimpleSearchOptions.size", ""},
        {"javax.portlet.preference.propertyeditor.param.showSimpleSearchOptions.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.showSimpleSearchOptions.titles", new String[]{
                "Yes",
                "No"
        }},

        {"javax.portlet.preference.name.showAdvancedOptions", "Show Advanced Search Tab"},
        {"javax.portlet.preference.description.showAdvancedOptions", ""},
        {"javax.portlet.preference.value.showAdvancedOptions", "true"},
        {"javax.portlet.preference.propertyeditor.param.showAdvancedOptions.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.showAdvancedOptions.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.showAdvancedOptions.other", "false"},
        {"javax.portlet.preference.propertyeditor.param.showAdvancedOptions.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.showAdvancedOptions.styles", ""},
        {"javax.portlet.preference.propertyeditor.param.showAdvancedOptions.values", new String[]{
                "true",
                "false"
        }},
        {"javax.portlet.preference.propertyeditor.param.showAdvancedOptions.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.showAdvancedOptions.size", ""},
        {"javax.portlet.preference.propertyeditor.param.showAdvancedOptions.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.showAdvancedOptions.titles", new String[]{
                "Yes",
                "No"
        }},

        {"javax.portlet.preference.name.showSaveSearchOptions", "Show Save Search Tab"},
        {"javax.portlet.preference.description.showSaveSearchOptions", ""},
        {"javax.portlet.preference.value.showSaveSearchOptions", "true"},
        {"javax.portlet.preference.propertyeditor.param.showSaveSearchOptions.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.showSaveSearchOptions.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.showSaveSearchOptions.other", "false"},
        {"javax.portlet.preference.propertyeditor.param.showSaveSearchOptions.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.showSaveSearchOptions.styles", ""},
        {"javax.portlet.preference.propertyeditor.param.showSaveSearchOptions.values", new String[]{
                "true",
                "false"
        }},
        {"javax.portlet.preference.propertyeditor.param.showSaveSearchOptions.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.showSaveSearchOptions.size", ""},
        {"javax.portlet.preference.propertyeditor.param.showSaveSearchOptions.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.showSaveSearchOptions.titles", new String[]{
                "Yes",
                "No"
        }},

        {"javax.portlet.preference.name.showOptionsTab", "Show Options Tab"},
        {"javax.portlet.preference.description.showOptionsTab", ""},
        {"javax.portlet.preference.value.showOptionsTab", "true"},
        {"javax.portlet.preference.propertyeditor.param.showOptionsTab.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.showOptionsTab.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.showOptionsTab.other", "false"},
        {"javax.portlet.preference.propertyeditor.param.showOptionsTab.styles", ""},
        {"javax.portlet.preference.propertyeditor.param.showOptionsTab.values", new String[]{
                "true",
                "false"
        }},
        {"javax.portlet.preference.propertyeditor.param.showOptionsTab.disabled", "false"},
        {"javax.portlet.preference.propertyeditor.param.showOptionsTab.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.showOptionsTab.size", ""},
        {"javax.portlet.preference.propertyeditor.param.showOptionsTab.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.showOptionsTab.titles", new String[]{
                "Yes",
                "No"
        }},

        {"javax.portlet.preference.name.showKeywordSearchField", "Show Keyword Search Field"},
        {"javax.portlet.preference.description.showKeywordSearchField", ""},
        {"javax.portlet.preference.value.showKeywordSearchField", "true"},
        {"javax.portlet.preference.propertyeditor.param.showKeywordSearchField.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.showKeywordSearchField.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.showKeywordSearchField.other", "false"},
        {"javax.portlet.preference.propertyeditor.param.showKeywordSearchField.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.showKeywordSearchField.styles", ""},
        {"javax.portlet.preference.propertyeditor.param.showKeywordSearchField.values", new String[]{
                "true",
                "false"
        }},
        {"javax.portlet.preference.propertyeditor.param.showKeywordSearchField.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.showKeywordSearchField.size", ""},
        {"javax.portlet.preference.propertyeditor.param.showKeywordSearchField.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.showKeywordSearchField.titles", new String[]{
                "Yes",
                "No"
        }},

        {"javax.portlet.preference.name.showClearButton", "Show Search Clear Button"},
        {"javax.portlet.preference.description.showClearButton", ""},
        {"javax.portlet.preference.value.showClearButton", "true"},
        {"javax.portlet.preference.propertyeditor.param.showClearButton.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.showClearButton.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.showClearButton.other", "false"},
        {"javax.portlet.preference.propertyeditor.param.showClearButton.styles", ""},
        {"javax.portlet.preference.propertyeditor.param.showClearButton.values", new String[]{
                "true",
                "false"
        }},
        {"javax.portlet.preference.propertyeditor.param.showClearButton.disabled", "false"},
        {"javax.portlet.preference.propertyeditor.param.showClearButton.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.showClearButton.size", ""},
        {"javax.portlet.preference.propertyeditor.param.showClearButton.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.showClearButton.titles", new String[]{
                "Yes",
                "No"
        }},

        {"javax.portlet.preference.name.lastSearchState", "Last Search State"},
        {"javax.portlet.preference.description.lastSearchState", ""},
        {"javax.portlet.preference.value.lastSearchState", ""},
        {"javax.portlet.preference.propertyeditor.param.lastSearchState.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.lastSearchState.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.lastSearchState.onkeypress", ""},
        {"javax.portlet.preference.propertyeditor.param.lastSearchState.onselect", ""},
        {"javax.portlet.preference.propertyeditor.param.lastSearchState.disabled", "false"},
        {"javax.portlet.preference.propertyeditor.param.lastSearchState.onfocus", ""},
        {"javax.portlet.preference.propertyeditor.param.lastSearchState.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.lastSearchState.onenter", ""},
        {"javax.portlet.preference.propertyeditor.param.lastSearchState.onblur", ""},
        {"javax.portlet.preference.propertyeditor.param.lastSearchState.onchange", ""},

        {"javax.portlet.preference.name.singleKeywordSearch", "Single Keyword Search"},
        {"javax.portlet.preference.description.singleKeywordSearch", ""},
        {"javax.portlet.preference.value.singleKeywordSearch", "false"},
        {"javax.portlet.preference.propertyeditor.param.singleKeywordSearch.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.singleKeywordSearch.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.singleKeywordSearch.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.singleKeywordSearch.onclick", ""},
        {"javax.portlet.preference.propertyeditor.param.singleKeywordSearch.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.singleKeywordSearch.onchange", ""},

        {"javax.portlet.preference.name.initialSearchTab", "Search Tab"},
        {"javax.portlet.preference.description.initialSearchTab", ""},
        {"javax.portlet.preference.value.initialSearchTab", "simpleSearch"},
        {"javax.portlet.preference.propertyeditor.param.initialSearchTab.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.initialSearchTab.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.initialSearchTab.other", "false"},
        {"javax.portlet.preference.propertyeditor.param.initialSearchTab.styles", ""},
        {"javax.portlet.preference.propertyeditor.param.initialSearchTab.values", new String[]{
                "simpleSearch",
                "simpleSearch/refined",
                "advancedSearch",
                "savedSearches"
        }},
        {"javax.portlet.preference.propertyeditor.param.initialSearchTab.disabled", "false"},
        {"javax.portlet.preference.propertyeditor.param.initialSearchTab.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.initialSearchTab.size", ""},
        {"javax.portlet.preference.propertyeditor.param.initialSearchTab.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.initialSearchTab.titles", new String[]{
                "Search",
                "Refine",
                "Advanced",
                "Saved"
        }},

        {"javax.portlet.preference.name.initialSelectedSavedSearch", "Selected Saved Search"},
        {"javax.portlet.preference.description.initialSelectedSavedSearch", ""},
        {"javax.portlet.preference.value.initialSelectedSavedSearch", ""},
        {"javax.portlet.preference.propertyeditor.param.initialSelectedSavedSearch.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.initialSelectedSavedSearch.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.initialSelectedSavedSearch.other", "false"},
        {"javax.portlet.preference.propertyeditor.param.initialSelectedSavedSearch.styles", ""},
        {"javax.portlet.preference.propertyeditor.param.initialSelectedSavedSearch.values", new String[]{
                 ""
        }},
        {"javax.portlet.preference.propertyeditor.param.initialSelectedSavedSearch.disabled", "false"},
        {"javax.portlet.preference.propertyeditor.param.initialSelectedSavedSearch.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.initialSelectedSavedSearch.size", ""},
        {"javax.portlet.preference.propertyeditor.param.initialSelectedSavedSearch.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.initialSelectedSavedSearch.titles", new String[]{}},

        {"javax.portlet.preference.name.runSearchOnDisplay", "Run selected saved search when window is displayed"},
        {"javax.portlet.preference.description.runSearchOnDisplay", ""},
        {"javax.portlet.preference.value.runSearchOnDisplay", ""},
        {"javax.portlet.preference.propertyeditor.param.runSearchOnDisplay.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.runSearchOnDisplay.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.runSearchOnDisplay.disabled", "false"},
        {"javax.portlet.preference.propertyeditor.param.runSearchOnDisplay.onclick", ""},
        {"javax.portlet.preference.propertyeditor.param.runSearchOnDisplay.style", "none"},
        {"javax.portlet.preference.propertyeditor.param.runSearchOnDisplay.onchange", ""},

        {"javax.portlet.preference.name.maxResults", "Max Results"},
        {"javax.portlet.preference.description.maxResults", ""},
        {"javax.portlet.preference.value.maxResults", "200"},
        {"javax.portlet.preference.propertyeditor.param.maxResults.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.maxResults.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.maxResults.onkeypress", ""},
        {"javax.portlet.preference.propertyeditor.param.maxResults.onselect", ""},
        {"javax.portlet.preference.propertyeditor.param.maxResults.disabled", "false"},
        {"javax.portlet.preference.propertyeditor.param.maxResults.onfocus", ""},
        {"javax.portlet.preference.propertyeditor.param.maxResults.style", "small"},
        {"javax.portlet.preference.propertyeditor.param.maxResults.onenter", ""},
        {"javax.portlet.preference.propertyeditor.param.maxResults.onblur", ""},
        {"javax.portlet.preference.propertyeditor.param.maxResults.onchange", ""},

        {"javax.portlet.preference.name.showMaxResultsField", "Show Max Results Field"},
        {"javax.portlet.preference.description.showMaxResultsField", ""},
        {"javax.portlet.preference.value.showMaxResultsField", "true"},
        {"javax.portlet.preference.propertyeditor.param.showMaxResultsField.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.showMaxResultsField.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.showMaxResultsField.other", "false"},
        {"javax.portlet.preference.propertyeditor.param.showMaxResultsField.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.showMaxResultsField.styles", ""},
        {"javax.portlet.preference.propertyeditor.param.showMaxResultsField.values", new String[]{
                "true",
                "false"
        }},
        {"javax.portlet.preference.propertyeditor.param.showMaxResultsField.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.showMaxResultsField.size", ""},
        {"javax.portlet.preference.propertyeditor.param.showMaxResultsField.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.showMaxResultsField.titles", new String[]{
                "Yes",
                "No"
        }},

        {"javax.portlet.preference.name.noMaxResults", "No Maximum"},
        {"javax.portlet.preference.description.noMaxResults", "(Results may take longer to display)"},
        {"javax.portlet.preference.value.noMaxResults", "false"},
        {"javax.portlet.preference.propertyeditor.param.noMaxResults.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.noMaxResults.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.noMaxResults.disabled", "false"},
        {"javax.portlet.preference.propertyeditor.param.noMaxResults.onclick", ""},
        {"javax.portlet.preference.propertyeditor.param.noMaxResults.style", "none"},
        {"javax.portlet.preference.propertyeditor.param.noMaxResults.onchange", ""},

        {"javax.portlet.preference.name.defaultRunSearchOnDisplay", "Default Run Search On Display"},
        {"javax.portlet.preference.description.defaultRunSearchOnDisplay", ""},
        {"javax.portlet.preference.value.defaultRunSearchOnDisplay", "true"},
        {"javax.portlet.preference.propertyeditor.param.defaultRunSearchOnDisplay.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.defaultRunSearchOnDisplay.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.defaultRunSearchOnDisplay.values", new String[]{"true"}},
        {"javax.portlet.preference.propertyeditor.param.defaultRunSearchOnDisplay.disabled", "false"},
        {"javax.portlet.preference.propertyeditor.param.defaultRunSearchOnDisplay.names", ""},
        {"javax.portlet.preference.propertyeditor.param.defaultRunSearchOnDisplay.style", "none"},
        {"javax.portlet.preference.propertyeditor.param.defaultRunSearchOnDisplay.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.defaultRunSearchOnDisplay.titles", new String[]{
                "Run selected saved search when window is displayed"}},

        {"javax.portlet.preference.name.maxResultsFieldMaximumValue", "Max Results Field Maximum Value"},
        {"javax.portlet.preference.description.maxResultsFieldMaximumValue", ""},
        {"javax.portlet.preference.value.maxResultsFieldMaximumValue", "2000"},
        {"javax.portlet.preference.propertyeditor.param.maxResultsFieldMaximumValue.validationRegexpMsg", "Max Results Field Maximum must be a number."},
        {"javax.portlet.preference.propertyeditor.param.maxResultsFieldMaximumValue.validationRegexp", "^\\d+$"},
        {"javax.portlet.preference.propertyeditor.param.maxResultsFieldMaximumValue.onkeypress", ""},
        {"javax.portlet.preference.propertyeditor.param.maxResultsFieldMaximumValue.onselect", ""},
        {"javax.portlet.preference.propertyeditor.param.maxResultsFieldMaximumValue.disabled", "false"},
        {"javax.portlet.preference.propertyeditor.param.maxResultsFieldMaximumValue.onfocus", ""},
        {"javax.portlet.preference.propertyeditor.param.maxResultsFieldMaximumValue.style", "medium"},
        {"javax.portlet.preference.propertyeditor.param.maxResultsFieldMaximumValue.onenter", ""},
        {"javax.portlet.preference.propertyeditor.param.maxResultsFieldMaximumValue.onblur", ""},
        {"javax.portlet.preference.propertyeditor.param.maxResultsFieldMaximumValue.onchange", ""},

        /* END PORTLET PROPERTIES */

        /* BEGIN PORTLET GROUP NAMES */
        {"javax.portlet.group.name.properties", "Properties"},
        {"javax.portlet.group.name.searchOptions", "Global Search Options"},
        {"javax.portlet.group.name.simpleSearchOptions", "Simple Search Options"},
        {"javax.portlet.group.name.advancedSearchOptions", "Advanced Search Options"},
        {"javax.portlet.group.name.savedSearchesOptions", "Saved Searches Options"},
        {"javax.portlet.group.name.saveSearchOptions", "Save Search Options"},
        {"javax.portlet.group.name.optionsTabDefaults", "Options Tab Defaults"},
        /* END PORTLET GROUP NAMES */

        /* BEGIN PORTLET LAYOUT NAMES */
        {"javax.portlet.layout.name.simpleSearch", "Keyword"},
        {"javax.portlet.layout.name.advancedSearch", "Advanced"},
        {"javax.portlet.layout.name.savedSearches", "Saved"},
        {"javax.portlet.layout.name.saveCurrentSearch", "Save Current Search"},
        {"javax.portlet.layout.name.noVisibleLayouts", "No Visible Layouts"},
        {"javax.portlet.layout.name.options", "Options"},
        /* END PORTLET LAYOUT NAMES */

        /* BEGIN PORTLET METHOD NAMES */
        {"javax.portlet.method.name.doSaveSearch", "Save Search"},
        {"javax.portlet.method.name.doAddFilterRow", "Add Filter Row"},
        {"javax.portlet.method.name.doDeleteFilterRow", "Delte Filter Row"},
        {"javax.portlet.method.name.doPreparePopupURL", "Prepare the return URL for the popup window"},
        {"javax.portlet.method.name.doDeleteSavedSearch", "Delete A Saved Search"},
        {"javax.portlet.method.name.doLoadSavedSearch", "Load Saved Search"},
        {"javax.portlet.method.name.doAdvancedSearch", "Advanced Search"},
        {"javax.portlet.method.name.doSearch", "Keyword or Refined Search"},
        {"javax.portlet.method.name.doShowSavedSearches", "Prepare for Display of Saved Searches"},
        {"javax.portlet.method.name.doUpdateSavedSearch", "Update Saved Search"},
        {"javax.portlet.method.name.doRefresh", "Update State and Redraw"},
        {"javax.portlet.method.name.doSearchSaved", "Search A Saved Search"},
        {"javax.portlet.method.name.doUpdateUserSearchOptions", "doUpdateUserSearchOptions"},
        {"javax.portlet.method.name.doClearForm", "doClearForm"},
        /* END PORTLET METHOD NAMES */

        };
    }


}
