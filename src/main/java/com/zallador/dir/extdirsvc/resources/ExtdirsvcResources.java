/*
 * Holds the user-facing messages and property labels for wm_xt_extdirsvc as a resource bundle.
 * POP.012 codes suffixed with wm_xt_extdirsvc carry error texts for failed authentication, refused
 * create, delete and membership operations, a missing data service and failed class or OSGi
 * service lookups. The preference-name keys label principal properties.
 */
package com.zallador.dir.extdirsvc.resources;

import java.util.ListResourceBundle;

public class ExtdirsvcResources
    extends ListResourceBundle
{
    public ExtdirsvcResources()
    {
    }

    protected Object[][] getContents()
    {
        // The {0} in codes 0006 and 0007 is a MessageFormat-style positional placeholder for the
        // class or service name. The name and fullName labels cover the properties
        // ExtDirUserMechanics maps its list columns to.
        return new Object[][]
                {
                {"POP.012.0001.wm_xt_extdirsvc",
                 "Directory could not authenticate this user"},
                {"POP.012.0002.wm_xt_extdirsvc",
                 "This directory service does not support creating Users or Groups"},
                {"POP.012.0003.wm_xt_extdirsvc",
                 "This directory service does not support deleting Users or Groups"},
                {"POP.012.0004.wm_xt_extdirsvc",
                    "This directory service does not support modifying User or Group memberships"},
                {"POP.012.0005.wm_xt_extdirsvc",
                "No data service defined"},
                {"POP.012.0006.wm_xt_extdirsvc",
                 "Unable to instantiate class: {0}"},
                {"POP.012.0007.wm_xt_extdirsvc",
                "Unable to get the OSGI service: {0}"},
                {"javax.portlet.preference.name.UID",
                    "UID"},
                {"javax.portlet.preference.name.URI",
                    "URI"},

                {"javax.portlet.preference.name.name",
                    "Name"},
                {"javax.portlet.preference.name.dn",
                    "DN"},
                {"javax.portlet.preference.name.email",
                    "Email Address"},
                {"javax.portlet.preference.name.firstName",
                    "First Name"},
                {"javax.portlet.preference.name.lastName",
                    "Last Name"},
                {"javax.portlet.preference.name.fullName",
                    "Full Name"}
                };
    }
}
