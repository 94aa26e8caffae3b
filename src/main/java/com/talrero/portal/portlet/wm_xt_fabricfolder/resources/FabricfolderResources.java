package com.talrero.portal.portlet.wm_xt_fabricfolder.resources;

import java.util.ListResourceBundle;

/** 
  * This ListResourceBundle provides all localizable strings for this extension 
  */
public class FabricfolderResources extends ListResourceBundle
{
  protected Object[][] getContents()
  {
    // Keys follow the POP.012.wm_xt_fabricfolder prefix; lookups by any other key find nothing in
    // this bundle.
    return new Object[][] {
      { "POP.012.wm_xt_fabricfolder.Title", "Title" },
      { "POP.012.wm_xt_fabricfolder.Description", "Description" }
    };
  }
}
