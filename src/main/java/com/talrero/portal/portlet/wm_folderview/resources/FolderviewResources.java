/*
 * Supplies labels for a folder listing view: the title bar, paging text in standard and short
 * forms, and column headings.
 */
package com.talrero.portal.portlet.wm_folderview.resources;

import java.util.ListResourceBundle;

public class FolderviewResources extends ListResourceBundle
{
    protected Object[][] getContents()
    {
        // Numbered placeholders are positional, so "Items {0} - {1} of {2}" filled with 1, 20 and
        // 57 reads "Items 1 - 20 of 57".
        return new Object[][] { { "titlebar.standard", "Contents of {0}" }, { "total.standard", "Items {0} - {1} of {2}" }, { "previous.standard", "&lt;&lt; Previous" }, { "next.standard", "Next &gt;&gt;" }, { "total.simple", "{0} - {1} of {2}" }, { "previous.simple", "&lt;&lt;" }, { "next.simple", "&gt;&gt;" }, { "column.type", "Type" }, { "column.name", "Name" }, { "column.description", "Description" }, { "column.modified", "Modified On" }, { "column.tools", "Tools" } };
    }
}
