/*
 * Supplies the portlet's fixed English text as a resource bundle, pairing each message key with
 * its display string so lookups by key return these labels and error messages.
 */
package com.talrero.portal.portlet.wm_commonsearchresults.resources;

import java.util.ListResourceBundle;

/**
 * Provides standard labeling strings used exclusively by this Portlet. All
 * internationalization should be provided by this sort of pattern.
 * 
 *
 */
public class CommonsearchresultsResources extends ListResourceBundle {
   /**
    * ListResourceBundle reads these key/value rows into its own lookup table; every key and value
    * must be non-null, and values such as those with {0} or {1} are returned unformatted, leaving
    * the caller to fill the numbered placeholders.
    */
   @Override
   protected Object[][] getContents() {
      // A new array is built on each call, but ListResourceBundle loads its contents once and then
      // serves lookups from its cached table.
      return new Object[][] {
            {"POP.012.0001.wm_commonsearchresults", "Search Context Portlet URI is not valid: {0}"},
            {"POP.012.0002.wm_commonsearchresults", "Search Context Portlet does not implement ISearchContext interface"},
            {"POP.012.0003.wm_commonsearchresults", "Failed to parse the max search results setting of \"{0}\", using default of \"{1}\""},
            {"POP.012.0004.wm_commonsearchresults", "Failed to retrieve data from : {0} LDAPs"},
            {"inlineaction.back","<< Back To {0}"},
            {"searchresults.no_matches","No matches found"},
            {"searchresults.no_search","Ready to Search"},
            {"search.results.max.exceeded", "Max results exceeded, please refine your search"},
            {"options.ui.column_display.group", "Column Display"},
            {"options.ui.defaults.group", "Display Defaults"},
            {"options.ui.no_options","No display options are available"},
            {"options.ui.button.save", " Save "},
            {"options.ui.button.cancel", "Cancel"},
            {"search.results.display_options.button", "Display Options"},
            {"search.results.view_as_tree.button", "View As Tree"},
            {"search.results.view_as_table.button", "View As Table"}

      };
   }
}
