/*
 * Holds the English base text shown by the list-of-links portlet itself: the sort-order choices,
 * the sort-order popup title and button, the text for more siblings, and the marker for an empty
 * list.
 */
package com.talrero.portal.portlet.wm_listoflinks.resources;

import java.util.ListResourceBundle;

/**
 * English language resources for the listoflinks portlet.
 * 
 */
public class ListoflinksResources extends ListResourceBundle
{

    /**
     * 
     *
     * @see java.util.ListResourceBundle#getContents()
     */
    protected Object[][] getContents()
    {
        // Row order has no effect on lookup. The spaces around Change Order are part of the value,
        // so they pad the button label.
        return new Object[][] {
            {"sortorder.none", "No Sort"},
            {"sortorder.name", "By Name"},
            {"sortorder.type", "By Type"},
            {"sortorder.modified", "By Modified Date"},
            {"sortorder.sortid", "By Specified Order"},
            {"sortorder-popup.ui.window.title", "Set Sort Order"},
            {"sortorder.button", " Change Order "},
            {"link.more.siblings", "More siblings..."},
            {"ui.empty", "(Empty)"},
            {"wm_listoflinks_sortorder.title", "Sort Order"},
            {"wm_listoflinks_sortorder.description", "Set the sort order of the links"}
        };
    }

}
