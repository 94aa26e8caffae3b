package com.talrero.portal.portlet.wm_principalprofileadmin.resources;

import java.util.ListResourceBundle;

/**
 * This class supplies resource strings for the wm_principalprofileadmin module.
 */
public class PrincipalprofileadminResources extends ListResourceBundle {

    /**
     * Holds the message text looked up by the key below; the key must stay as it is for callers to
     * find it.
     */
    @Override protected Object[][] getContents() {
        return new Object[][] {
                { "POP.012.0001.wm_principalprofileadmin", "You don't have rights to modify the properties of this item." }
        };
    }
}
