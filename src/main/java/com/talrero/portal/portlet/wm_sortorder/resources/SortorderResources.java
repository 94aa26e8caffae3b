/*
 * Supplies the sort-order page's display strings: page title, order label and the space-padded
 * Apply button text.
 */
package com.talrero.portal.portlet.wm_sortorder.resources;

import java.util.ListResourceBundle;

public class SortorderResources extends ListResourceBundle {
public SortorderResources() {}

// LOCALIZE THIS
protected Object[][] getContents() {
  return new Object[][] {
    // general
	  { "set.title", "Set Order" },
	  { "set.order.title", "Order" },
	  { "set.submit", "  Apply  " }
  };
}
}
