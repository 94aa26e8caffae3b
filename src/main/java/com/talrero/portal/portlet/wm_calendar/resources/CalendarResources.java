/*
 * Supplies default English display text as a ListResourceBundle: paging, selection and export
 * labels, plus titles and descriptions for table parameters and their choices. The JDK bundle
 * machinery calls getContents on the first lookup and then serves each value by its key. The
 * static table is the only state, and no other code runs.
 */
package com.talrero.portal.portlet.wm_calendar.resources;

import java.util.ListResourceBundle;

/**
 * Calendar portlet resources
 * <p/>
 * Contains all the resources used within the portlet.
 */
public class CalendarResources extends ListResourceBundle {
    /**
     * ListResourceBundle calls this once per bundle instance, on the first lookup, and copies the
     * pairs into its own key map. Every key and every value must be non-null, or that load fails
     * with a NullPointerException.
     */
    protected Object[][] getContents() {
        // Returns the static array itself rather than a copy, so every instance of this bundle
        // reads the same rows.
        return contents;
    }

    /**
     * Each row is a key followed by a String value. Values holding {0}, {1} or {2} are patterns
     * whose arguments are filled in by position, so a translation must keep every placeholder it
     * uses. For example, "{0} - {1} of {2} Total" with 1, 10 and 42 reads "1 - 10 of 42 Total".
     * Entity text such as &laquo; and &nbsp; only turns into symbols and spaces when the value is
     * written out as HTML; written as plain text it shows the entity itself. Callers look values
     * up by key, so renaming a key breaks every lookup that uses the old name. Locale-specific
     * bundles are found by class name with a locale suffix, such as CalendarResources_de. A key
     * missing from such a bundle falls back to the value in this class. The "POP..." key is a
     * message pattern that takes a parameter name as {0} and its value as {1}.
     */
    private static final Object[][] contents = {
        { "POP.012.0001.wm_calendar", "Illegal \"{0}\" parameter value: \"{1}\"." }
        , { "ui.prev", "&laquo;&nbsp;Previous" }
        , { "ui.next", "Next&nbsp;&raquo;" }
        , { "ui.total", "{0} - {1} of {2} Total" }
        , { "ui.no-total", "{0} - {1}" }
        , { "ui.total.selection", "{0} Selected" }
        , { "ui.empty", "(Empty)" }
        , { "ui.select-all", "Select All" }
        , { "ui.select-none", "Select None" }
        , { "ui.category", "Category" }
        , { "ui.items", "{0} - {1} of {2} Items" }
        , { "ui.items.no-total", "{0} - {1}" }
        , { "ui.items.empty", "0 Items" }
        , { "ui.export", "Export Table..." }
        , { "ui.export.window.title", "Export Table" }
        , { "ui.export.charset.title", "Character Encoding" }
        , { "ui.export.charset.description", "Select the character encoding in which to export the table." }
        , { "ui.export.submit.title", "  Export  " }

        , { "table.title", "Table" }
        , { "table.description", "Table with selectable rows." }
        , { "table.parameter.list.title", "List" }
        , { "table.parameter.list.description", "Row data as full list." }
        , { "table.parameter.slice.title", "Slice" }
        , { "table.parameter.slice.description", "Row data as list slice." }
        , { "table.parameter.listCommand.title", "List Command" }
        , { "table.parameter.listCommand.description", "Row data derived as list from command." }
        , { "table.parameter.sliceCommand.title", "Slice Command" }
        , { "table.parameter.sliceCommand.description", "Row data derived as slice from command." }
        , { "table.parameter.titles.title", "Titles" }
        , { "table.parameter.titles.description", "Column header titles." }
        , { "table.parameter.keys.title", "Sort Keys" }
        , { "table.parameter.keys.description", "keys" }
        , { "table.parameter.values.description", "Column sort keys." }
        , { "table.parameter.values.title", "Values" }
        , { "table.parameter.values.description", "Column values." }
        , { "table.parameter.links.title", "Links" }
        , { "table.parameter.links.description", "Column value links." }
        , { "table.parameter.tooltips.title", "Tooltips" }
        , { "table.parameter.tooltips.description", "Column value tooltips." }
        , { "table.parameter.style.title", "Table Style" }
        , { "table.parameter.style.description", "Table display style." }
        , { "table.parameter.style.choice.standard.title", "Standard" }
        , { "table.parameter.style.choice.condensed.title", "Condensed" }
        , { "table.parameter.style.choice.table.title", "Table" }
        , { "table.parameter.widths.title", "Widths" }
        , { "table.parameter.widths.description", "Column widths." }
        , { "table.parameter.alignments.title", "Alignments" }
        , { "table.parameter.alignments.description", "Column alignments." }
        , { "table.parameter.wrappings.title", "Wrappings" }
        , { "table.parameter.wrappings.description", "Column wrappings." }
        , { "table.parameter.selected.title", "Selection Key" }
        , { "table.parameter.selected.description", "Row selection key." }
        , { "table.parameter.allowMultipleSelection.title", "Multiple Selections" }
        , { "table.parameter.allowMultipleSelection.description", "Allow multiple selections." }
        , { "table.parameter.start.title", "Start Index" }
        , { "table.parameter.start.description", "Paging start index." }
        , { "table.parameter.pageSize.title", "Page Size" }
        , { "table.parameter.pageSize.description", "Paging page size." }
        , { "table.parameter.sort.title", "Sort Key" }
        , { "table.parameter.sort.description", "Paging sort key." }
        , { "table.parameter.order.title", "Sort Order" }
        , { "table.parameter.order.description", "Paging sort order." }
        , { "table.parameter.order.choice.ascending.title", "ascending" }
        , { "table.parameter.order.choice.descending.title", "descending" }
        , { "table.parameter.order.choice.ascending.description", "ascending" }
        , { "table.parameter.order.choice.descending.description", "descending" }
        , { "table.parameter.view.title", "View" }
        , { "table.parameter.view.description", "Command view name." }
        , { "table.parameter.resource.title", "Resource" }
        , { "table.parameter.resource.description", "Command target resource." }
        , { "table.parameter.showHeader.title", "Show Column Headers" }
        , { "table.parameter.showHeader.description", "Show column titles." }
        , { "table.parameter.showPagingHeader.title", "Show Paging Header" }
        , { "table.parameter.showPagingHeader.description", "Show totals above list." }
        , { "table.parameter.showFooter.title", "Show Footer" }
        , { "table.parameter.showFooter.description", "Show << Prev and Next >> links." }
        , { "table.parameter.showTotal.title", "Show Total" }
        , { "table.parameter.showTotal.description", "Show total number of rows." }
        , { "table.parameter.showTotalSelection.title", "Show Total Selected" }
        , { "table.parameter.showTotalSelection.description", "Show total number of rows selected." }
        , { "table.parameter.showPages.title", "Show Page Links" }
        , { "table.parameter.showPages.description", "Show ... 1 2 3 4 5 ... page links." }
        , { "table.parameter.showEmpty.title", "Show Empty" }
        , { "table.parameter.showEmpty.description", "Show empty message if list is empty." }
        , { "table.parameter.emptyMessage.title", "Empty Message" }
        , { "table.parameter.emptyMessage.description", "Message to display in place of total if list is empty." }
        , { "table.parameter.parameters.title", "parameters" }
        , { "table.parameter.parameters.description", "parameters" }
        , { "table.parameter.portlet.title", "portlet" }
        , { "table.parameter.portlet.description", "portlet" }

        , { "table-select-multiple.title", "Multiple-Select Table" }
        , { "table-select-multiple.description", "Table that works like multiple select box." }
        , { "table-select-multiple.parameter.titles.title", "Titles" }
        , { "table-select-multiple.parameter.titles.description", "Option display titles." }
        , { "table-select-multiple.parameter.values.title", "Values" }
        , { "table-select-multiple.parameter.values.description", "Option values." }

        , { "table-select-single.title", "Single-Select Table" }
        , { "table-select-single.description", "Table that works like simple select dropdown." }
        , { "table-select-single.parameter.titles.title", "Titles" }
        , { "table-select-single.parameter.titles.description", "Option display titles." }
        , { "table-select-single.parameter.values.title", "Values" }
        , { "table-select-single.parameter.values.description", "Option values." }

};
}
