/*
 * Supplies the shortcut portlet's message texts as key/value pairs for ResourceBundle lookup:
 * three coded error or status messages, a name prefix, and the URL property's title and
 * description.
 */
package com.talrero.portal.portlet.wm_xt_shortcut.resources;

import java.util.ListResourceBundle;

public class ShortcutResources extends ListResourceBundle {
  @Override
  protected Object[][] getContents() {
    // Two values contain {0}, which takes one argument supplied by the caller. ListResourceBundle
    // calls this method on the first lookup and caches the pairs, so if a key were repeated, the
    // later row would replace the earlier one.
    return new Object[][] {
      {
          "POP.012.0001.wm_xt_shortcut",
          "Unhandled object type found for the wm_xt_shortcut URL property: {0}"
      },
      {
          "POP.012.0002.wm_xt_shortcut",
          "Clipboard is empty"
      },
      {
          "shortcut.name.prefix",
          "Shortcut to "
      },
      {
          "POP.012.0003.wm_xt_shortcut",
          "The Shortcut target resource may not use another Shortcut.  URL property: {0}"
      },
      {
          "wm_xt_shortcut/url.title",
          "URL"
      },
      {
          "wm_xt_shortcut/url.description",
          "URL of the shortcut resource"
      }
    };
  };
}
