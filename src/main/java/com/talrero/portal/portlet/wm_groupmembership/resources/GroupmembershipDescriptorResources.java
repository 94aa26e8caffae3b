/*
 * Supplies the display text for the group membership portlet's descriptor: its title, short title,
 * category and description, the labels and editor settings for the cacheAge and principalURI
 * preferences, a property group name, an edit layout name and the SetMembership command name.
 */
package com.talrero.portal.portlet.wm_groupmembership.resources;

import java.util.ListResourceBundle;

public class GroupmembershipDescriptorResources extends ListResourceBundle {
    protected Object[][] getContents() {
        // The cacheAge titles and values arrays pair up by position, so "1 hour" stores "60" and
        // "Forever" stores "-1", and the default "0" matches "Do not cache data". Both arrays must
        // keep the same length and order whenever an option is added or removed.
        return new Object[][] {
                {"javax.portlet.title", "Lists groups in which specified user or group has membership."},
                {"javax.portlet.short-title", "Groups"},
                {"javax.portlet.category", "Users & Groups"},
                {"javax.portlet.description", "Group Membership: Lists groups in which specified user or group has membership."},

                {"javax.portlet.preference.name.cacheAge", "Cache Age"},
                {"javax.portlet.preference.description.cacheAge", ""},
                {"javax.portlet.preference.value.cacheAge", "0"},
                {"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp", ""},
                {"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg", ""},
                {"javax.portlet.preference.propertyeditor.param.cacheAge.titles",
                        new String[] { "Do not cache data", "1 minute", "10 minutes", "15 minutes", "20 minutes", "30 minutes", "1 hour", "Forever" }},
                {"javax.portlet.preference.propertyeditor.param.cacheAge.values",
                        new String[] { "0", "1", "10", "15", "20", "30", "60", "-1" }},

                {"javax.portlet.preference.name.principalURI", "User or Group"},
                {"javax.portlet.preference.description.principalURI", ""},
                {"javax.portlet.preference.value.principalURI", ""},
                {"javax.portlet.preference.propertyeditor.param.principalURI.validationRegexp", ""},
                {"javax.portlet.preference.propertyeditor.param.principalURI.validationRegexpMsg", ""},
                
                // Group Names
                {"javax.portlet.group.name.properties", "Properties"},
                
                // Layout Names
                {"javax.portlet.layout.name.edit", "Edit"},
                
                // SetMembership Command
                {"javax.portlet.method.name.SetMembership", "Set Membership"}
        };        		
    }
}
