/*
 * A resource bundle whose contents table is empty, so every lookup goes to a parent bundle, if one
 * is set.
 */
package com.talrero.portal.portlet.wm_xt_rendererdata.resources;

import java.util.ListResourceBundle;

/** 
 * Bundle for Standard Resources.
 */
public class RendererdataResources extends ListResourceBundle {
    protected Object[][] getContents() {
        return new Object[][] {
        };
    }
}
