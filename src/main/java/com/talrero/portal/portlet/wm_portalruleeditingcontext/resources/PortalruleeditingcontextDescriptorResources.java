/*
 * Descriptor resources for the rule editing context portlet. A list resource bundle gives the
 * portlet's title, short title, category and description. It then gives the display name, default
 * value and property editor settings for each of the two preferences, ruleStorageFolder and
 * targetPicker. It ends with one property group name and the default layout name.
 */
package com.talrero.portal.portlet.wm_portalruleeditingcontext.resources;

import java.util.ListResourceBundle;

public class PortalruleeditingcontextDescriptorResources extends ListResourceBundle
{
    /**
     * ListResourceBundle calls this to fill its key table; each inner array is one key paired with
     * its string value.
     */
    protected Object[][] getContents()
    {
        // The preference key suffixes match the PROPERTY_RULESTORAGEFOLDER and
        // PROPERTY_TARGETPICKER constants in Portalruleeditingcontext, so renaming either property
        // means renaming its keys here too. The folder editor shows an alias button, allows a
        // single choice and lists two comma-separated roots; both editors are enabled and use the
        // medium style.
        return new Object[][] {
            {"javax.portlet.title","Portal Rule Editing Context"},
            {"javax.portlet.short-title","Portal Rule Editing Context"},
            {"javax.portlet.category","Rules"},
            {"javax.portlet.description","Portal Rule Editing Context: Portal Rule Editing Context"},

            // Properties
            {"javax.portlet.preference.name.ruleStorageFolder", "Rule Storage Folder"},
            {"javax.portlet.preference.description.ruleStorageFolder", ""},
            {"javax.portlet.preference.value.ruleStorageFolder", ""},
            {"javax.portlet.preference.propertyeditor.param.ruleStorageFolder.validationRegexp", ""},
            {"javax.portlet.preference.propertyeditor.param.ruleStorageFolder.displayAliasButton", "true"},
            {"javax.portlet.preference.propertyeditor.param.ruleStorageFolder.xtypes", ""},
            {"javax.portlet.preference.propertyeditor.param.ruleStorageFolder.multiple", "false"},
            {"javax.portlet.preference.propertyeditor.param.ruleStorageFolder.availableStart", ""},
            {"javax.portlet.preference.propertyeditor.param.ruleStorageFolder.disabled", "false"},
            {"javax.portlet.preference.propertyeditor.param.ruleStorageFolder.onchange", ""},
            {"javax.portlet.preference.propertyeditor.param.ruleStorageFolder.selectable", ""},
            {"javax.portlet.preference.propertyeditor.param.ruleStorageFolder.validationRegexpMsg", ""},
            {"javax.portlet.preference.propertyeditor.param.ruleStorageFolder.basetypes", ""},
            {"javax.portlet.preference.propertyeditor.param.ruleStorageFolder.roots", "folder.root,folder.system"},
            {"javax.portlet.preference.propertyeditor.param.ruleStorageFolder.unselectable", ""},
            {"javax.portlet.preference.propertyeditor.param.ruleStorageFolder.style", "medium"},
            
            {"javax.portlet.preference.name.targetPicker", "Target Picker"},
            {"javax.portlet.preference.description.targetPicker", ""},
            {"javax.portlet.preference.value.targetPicker", ""},
            {"javax.portlet.preference.propertyeditor.param.targetPicker.validationRegexpMsg", ""},
            {"javax.portlet.preference.propertyeditor.param.targetPicker.validationRegexp", ""},
            {"javax.portlet.preference.propertyeditor.param.targetPicker.onkeypress", ""},
            {"javax.portlet.preference.propertyeditor.param.targetPicker.onselect", ""},
            {"javax.portlet.preference.propertyeditor.param.targetPicker.disabled", "false"},
            {"javax.portlet.preference.propertyeditor.param.targetPicker.onfocus", ""},
            {"javax.portlet.preference.propertyeditor.param.targetPicker.style", "medium"},
            {"javax.portlet.preference.propertyeditor.param.targetPicker.onenter", ""},
            {"javax.portlet.preference.propertyeditor.param.targetPicker.onblur", ""},
            {"javax.portlet.preference.propertyeditor.param.targetPicker.onchange", ""},

            // property groups
            {"javax.portlet.group.name.properties", "Properties"},

            // layouts
            { "javax.portlet.layout.name.default", "default" }
        };
    }
}
