/*
 * ListResourceBundle giving the edit-user view title and the Apply button label, whose surrounding
 * spaces are kept as given.
 */
package com.talrero.portal.portlet.wm_ldapattributes.resources;

import java.util.ListResourceBundle;

public class LdapattributesResources extends ListResourceBundle {

    protected Object[][] getContents() {
        return new Object[][] {
            {"edit.user.title",
              "Ldap Attributes"},       
            {"edit.user.submit",
              "  Apply  "}       
        } ;
    }
}
