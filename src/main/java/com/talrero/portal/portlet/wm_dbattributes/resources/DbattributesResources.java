/*
 * Default English labels for the user-edit view: its heading and its space-padded submit button
 * text.
 */
package com.talrero.portal.portlet.wm_dbattributes.resources;

import java.util.ListResourceBundle;

public class DbattributesResources extends ListResourceBundle
{
    @Override
    protected Object[][] getContents() {
        return new Object[][] {
            {"edit.user.title", "Database Attributes"},
            {"edit.user.submit", "  Apply  "}
        };
    }
}
