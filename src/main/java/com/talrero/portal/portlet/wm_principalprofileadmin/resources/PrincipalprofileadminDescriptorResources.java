/*
 * Supplies the display strings and property-editor settings for a portlet descriptor as a Java
 * resource bundle keyed by javax.portlet.* names. All of the data lives in the single table that
 * getContents returns, which ListResourceBundle reads on the first lookup and then serves through
 * getObject or getString. The table covers the portlet's titles and category, a cache-age
 * preference with a choice list, and a help-page preference. It also holds three
 * attribute-provider preferences for users, groups and roles, plus names for two property groups,
 * a list layout and an updateConfig method.
 */
package com.talrero.portal.portlet.wm_principalprofileadmin.resources;

import java.util.ListResourceBundle;

/**
 * This class supplies descriptor-specific resource strings for the wm_principalprofileadmin module.
 */
public class PrincipalprofileadminDescriptorResources extends ListResourceBundle {
    
    /**
     * Returns the key/value table, where each inner array is one pair with its String key first.
     * Most values are Strings, but the cacheAge titles and values entries are String arrays, so
     * getString on those keys fails with ClassCastException and they must be read with getObject
     * or getStringArray. The userAttributeProviders, groupAttributeProviders and
     * roleAttributeProviders preferences use the same names as the property constants in
     * PrincipalTabsEx. Their editor parameters are identical except for the roots entry.
     */
    @Override protected Object[][] getContents() {
        // Both cacheAge arrays hold eight entries in matching order, so each title sits at the
        // same index as its value, e.g. "Do not cache data" beside "0", "1 hour" beside "60" and
        // "Forever" beside "-1". Adding or removing a choice means changing both arrays at the
        // same position, and the default value "0" matches the first entry. The roots entries are
        // comma-separated alias lists: four for users, five for groups (adding
        // portlet.groupmembers), and three for roles (without portlet.groupmembership).
        return new Object[][] {
                {"javax.portlet.title", "Principal Profile Administration"},
                {"javax.portlet.short-title", "Principal Profile Administration"},
                {"javax.portlet.category", "Users & Groups"},
                {"javax.portlet.description", "Principal Profile Admin: Principal Profile Admin"},
                {"javax.portlet.preference.name.cacheAge", "Cache Age"},
                {"javax.portlet.preference.description.cacheAge", ""},
                {"javax.portlet.preference.value.cacheAge", "0"},
                {"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp", ""},
                {"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg", ""},
                {"javax.portlet.preference.propertyeditor.param.cacheAge.titles", new String[] {
                        "Do not cache data",
                        "1 minute",
                        "10 minutes",
                        "15 minutes",
                        "20 minutes",
                        "30 minutes",
                        "1 hour",
                        "Forever"
                }},
                {"javax.portlet.preference.propertyeditor.param.cacheAge.values", new String[] {
                        "0",
                        "1",
                        "10",
                        "15",
                        "20",
                        "30",
                        "60",
                        "-1"
                }},
                {"javax.portlet.preference.name.helpPage", "Help Page"},
                {"javax.portlet.preference.description.helpPage", ""},
                {"javax.portlet.preference.value.helpPage", ""},
                {"javax.portlet.preference.name.userAttributeProviders", "USER Attribute Providers"},
                {"javax.portlet.preference.description.userAttributeProviders", ""},
                {"javax.portlet.preference.value.userAttributeProviders", ""},
                {"javax.portlet.preference.propertyeditor.param.userAttributeProviders.validationRegexpMsg", ""},
                {"javax.portlet.preference.propertyeditor.param.userAttributeProviders.validationRegexp", ""},
                {"javax.portlet.preference.propertyeditor.param.userAttributeProviders.basetypes", "portlet,form"},
                {"javax.portlet.preference.propertyeditor.param.userAttributeProviders.showOrder", "true"},
                {"javax.portlet.preference.propertyeditor.param.userAttributeProviders.dhtml", "true"},
                {"javax.portlet.preference.propertyeditor.param.userAttributeProviders.xtypes", ""},
                {"javax.portlet.preference.propertyeditor.param.userAttributeProviders.availableStart", ""},
                {"javax.portlet.preference.propertyeditor.param.userAttributeProviders.roots", "pap.user.type.container,portlet.principalattributes,portlet.groupmembership,portlet.rolemembership"},
                {"javax.portlet.preference.propertyeditor.param.userAttributeProviders.unselectable", ""},
                {"javax.portlet.preference.propertyeditor.param.userAttributeProviders.size", "4"},
                {"javax.portlet.preference.propertyeditor.param.userAttributeProviders.onchange", ""},
                {"javax.portlet.preference.propertyeditor.param.userAttributeProviders.selectable", ""},
                {"javax.portlet.preference.name.groupAttributeProviders", "GROUP Attribute Providers"},
                {"javax.portlet.preference.description.groupAttributeProviders", ""},
                {"javax.portlet.preference.value.groupAttributeProviders", ""},
                {"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.validationRegexpMsg", ""},
                {"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.validationRegexp", ""},
                {"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.basetypes", "portlet,form"},
                {"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.showOrder", "true"},
                {"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.dhtml", "true"},
                {"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.xtypes", ""},
                {"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.availableStart", ""},
                {"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.roots", "pap.group.type.container,portlet.principalattributes,portlet.groupmembership,portlet.groupmembers,portlet.rolemembership"},
                {"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.unselectable", ""},
                {"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.size", "4"},
                {"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.onchange", ""},
                {"javax.portlet.preference.propertyeditor.param.groupAttributeProviders.selectable", ""},
                {"javax.portlet.preference.name.roleAttributeProviders", "ROLE Atribute Providers"},
                {"javax.portlet.preference.description.roleAttributeProviders", ""},
                {"javax.portlet.preference.value.roleAttributeProviders", ""},
                {"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.validationRegexpMsg", ""},
                {"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.validationRegexp", ""},
                {"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.basetypes", "portlet,form"},
                {"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.showOrder", "true"},
                {"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.dhtml", "true"},
                {"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.xtypes", ""},
                {"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.availableStart", ""},
                {"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.roots", "pap.role.type.container,portlet.principalattributes,portlet.rolemembership"},
                {"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.unselectable", ""},
                {"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.size", "4"},
                {"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.onchange", ""},
                {"javax.portlet.preference.propertyeditor.param.roleAttributeProviders.selectable", ""},
                {"javax.portlet.group.name.properties", "Properties"},
                {"javax.portlet.group.name.configuration", "Profile Configuration"},
                {"javax.portlet.layout.name.list", "List"},
                {"javax.portlet.method.name.updateConfig", "Update Config"},
            };
    }

}
