/*
 * Supplies the English portlet descriptor strings for the static role provider as a
 * ListResourceBundle: title, category, description, preference labels, defaults, property-editor
 * parameters, group names, a layout name and a method name. Keys follow a flat naming scheme:
 * javax.portlet.preference.name, description or value, then the preference;
 * javax.portlet.preference.propertyeditor.param, then the preference and the parameter; and
 * javax.portlet.group.name, layout.name or method.name, then the item. Nearly every value is a
 * String. The visualStyle titles and values entries are String arrays paired by index, so "Default
 * Container View" is shown for the stored value dbo_view.jsp.
 */
package com.talrero.portal.portlet.wm_xt_staticrole.resources;

import java.util.ListResourceBundle;

public class Xt_staticroleDescriptorResources extends ListResourceBundle
{
    /**
     * Returns a new two-element row array on each call; ListResourceBundle reads it to build its
     * lookup table.
     */
    protected Object[][] getContents()
    {
        // The principals selectable value is an expression string with backslash-escaped quotes in
        // the stored text; it tests sType against user or group, or whether sURI contains
        // wm_xt_role past index 0. The principals roots value lists two comma-separated roots, and
        // size is the string 4.
        return new Object [][]{
        {"javax.portlet.title", "Static Role Provider"},
        {"javax.portlet.short-title", "Static Role Provider"},
        {"javax.portlet.category", "Dynamic Business Objects"},
        {"javax.portlet.description", "Static Role Provider: Static Role Provider"},
        {"javax.portlet.preference.name.visualStyle", "Visual Style"},
        {"javax.portlet.preference.description.visualStyle", ""},
        {"javax.portlet.preference.value.visualStyle", "dbo_view.jsp"},
        {"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String[]{ "Default Container View" } },
        {"javax.portlet.preference.propertyeditor.param.visualStyle.values", new String[]{ "dbo_view.jsp" } },
        {"javax.portlet.preference.name.name", "Name"},
        {"javax.portlet.preference.description.name", ""},
        {"javax.portlet.preference.value.name", ""},
        {"javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[^\\s][^\\v]{0,99}"},
        {"javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg", "Name cannot be empty or longer than 100 characters."},
        {"javax.portlet.preference.name.description", "Description"},
        {"javax.portlet.preference.description.description", ""},
        {"javax.portlet.preference.value.description", ""},
        {"javax.portlet.preference.propertyeditor.param.description.validationRegexp", "[^\\v]{0,255}"},
        {"javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", "Description cannot be longer than 255 characters."},
        {"javax.portlet.preference.name.keywords", "Keywords"},
        {"javax.portlet.preference.description.keywords", "(separate keywords with commas)"},
        {"javax.portlet.preference.value.keywords", ""},
        {"javax.portlet.preference.name.parentID", "Parent Folder"},
        {"javax.portlet.preference.description.parentID", ""},
        {"javax.portlet.preference.value.parentID", ""},
        {"javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+"},
        {"javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish."},
        {"javax.portlet.preference.name.principals", "Principals"},
        {"javax.portlet.preference.description.principals", ""},
        {"javax.portlet.preference.value.principals", ""},
        {"javax.portlet.preference.propertyeditor.param.principals.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.principals.displayAliasButton", "false"},
        {"javax.portlet.preference.propertyeditor.param.principals.showOrder", "false"},
        {"javax.portlet.preference.propertyeditor.param.principals.xtypes", ""},
        {"javax.portlet.preference.propertyeditor.param.principals.availableStart", ""},
        {"javax.portlet.preference.propertyeditor.param.principals.onchange", ""},
        {"javax.portlet.preference.propertyeditor.param.principals.selectable", "(this.sType == \\\"user\\\" || this.sType == \\\"group\\\" || this.sURI.indexOf(\\\"wm_xt_role\\\") > 0)"},
        {"javax.portlet.preference.propertyeditor.param.principals.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.principals.basetypes", ""},
        {"javax.portlet.preference.propertyeditor.param.principals.dhtml", "true"},
        {"javax.portlet.preference.propertyeditor.param.principals.roots", "/directory/directory.system.root,role.provider.roles"},
        {"javax.portlet.preference.propertyeditor.param.principals.unselectable", ""},
        {"javax.portlet.preference.propertyeditor.param.principals.size", "4"},
        {"javax.portlet.group.name.general", "General"},
        {"javax.portlet.group.name.location", "Location"},
        {"javax.portlet.group.name.publish", "Publish Context"},
        {"javax.portlet.group.name.instance", "Instance Container"},
        { "javax.portlet.group.name.roleProps", "Role Membership" },
        {"javax.portlet.layout.name.dbo_view", "Default"},
        {"javax.portlet.method.name.EditRole", "Edit Role"}
        };
    }
}
