package com.talrero.portal.portlet.wm_xt_fabrictasklink.resources;

/**
 * Empty bundle, so every lookup through it falls back to a parent bundle or throws
 * MissingResourceException.
 */
public class FabrictasklinkResources extends java.util.ListResourceBundle
{
  /**
   * @see java.util.ListResourceBundle#getContents()
   */
  protected Object[][] getContents()
  {
    // Resources are stored as pairs
    final Object[][] resources = {

    };
    return resources;
  }
}
