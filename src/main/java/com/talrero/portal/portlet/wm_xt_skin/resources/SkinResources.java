/*
 * Holds the skin portlet's three coded error messages for lookup by key through ResourceBundle.
 */
package com.talrero.portal.portlet.wm_xt_skin.resources;

import java.util.ListResourceBundle;

/**
 * Error messages for the skin portlet.
 */
public class SkinResources extends ListResourceBundle {
    @Override
    protected Object[][] getContents() {
        // In the first two messages, {0} takes one argument, shown between escaped double quotes;
        // the third message takes none.
        return new Object[][] {
            {
                "POP.012.0001.wm_xt_skin",
                "Cannot delete \"{0}\" because it is the default system skin."
            },
            {
                "POP.012.0002.wm_xt_skin",
                "Cannot delete \"{0}\" because it is the base system skin."
            },
            {
                "POP.012.0003.wm_xt_skin",
                "This skin is not available for export."
            }
        };
    };
}
