/*
 * Supplies the English base text for the login portlet's descriptor: its title, category and
 * description, and for each preference a display name, description, default value and
 * property-editor parameters. The keys use the same javax.portlet.preference.<kind>.<preference>
 * pattern, so every entry for a preference must repeat its exact name. The JDK's ResourceBundle
 * machinery builds its lookup table from getContents and answers each key from that table.
 */
package com.talrero.portal.portlet.wm_login.resources;

import java.util.ListResourceBundle;

/**
 * English language resources for the Login portlet descriptor.
 * 
 */
public class LoginDescriptorResources extends ListResourceBundle
{

    /**
     * 
     *
     * @see java.util.ListResourceBundle#getContents()
     */
    protected Object[][] getContents()
    {
        // Defaults are stored as Strings, so allowRequestOverride and allowAutoComplete hold the
        // text false and true, and any reader that needs a boolean has to parse them. An empty
        // loginTarget is the case that its display name ties to the default start page. Unlike the
        // other preferences here, secret has only name, description and value rows, with no
        // property-editor parameters.
        return new Object[][] {
            { "javax.portlet.title", "Displays login form" },
            { "javax.portlet.short-title", "Login" },
            { "javax.portlet.category", "System" },
            { "javax.portlet.description", "Login: Displays login form" },
            {"javax.portlet.preference.name.loginTarget", "Login Target (leave empty for default StartPage)"},
            {"javax.portlet.preference.description.loginTarget", ""},
            {"javax.portlet.preference.value.loginTarget", ""},
            {"javax.portlet.preference.propertyeditor.param.loginTarget.validationRegexp", ""},
            {"javax.portlet.preference.propertyeditor.param.loginTarget.validationRegexpMsg", ""},
            {"javax.portlet.preference.name.allowRequestOverride", "Allow the user request to Override Login Target"},
            {"javax.portlet.preference.description.allowRequestOverride", ""},
            {"javax.portlet.preference.value.allowRequestOverride", "false"},
            {"javax.portlet.preference.propertyeditor.param.allowRequestOverride.validationRegexpMsg", ""},
            {"javax.portlet.preference.propertyeditor.param.allowRequestOverride.validationRegexp", ""},
            {"javax.portlet.preference.propertyeditor.param.allowRequestOverride.dhtml", "true"},
            {"javax.portlet.preference.propertyeditor.param.allowRequestOverride.disabled", "false"},
            {"javax.portlet.preference.propertyeditor.param.allowRequestOverride.onclick", ""},
            {"javax.portlet.preference.propertyeditor.param.allowRequestOverride.style", "none"},
            {"javax.portlet.preference.propertyeditor.param.allowRequestOverride.onchange", ""},
            {"javax.portlet.preference.name.secret", "Remember Me Secret"},
            {"javax.portlet.preference.description.secret", "path to file with secret (ex file://c:/secret.txt)"},
            {"javax.portlet.preference.value.secret", ""},
            {"javax.portlet.preference.name.allowAutoComplete", "Allow Auto Complete"},
            {"javax.portlet.preference.description.allowAutoComplete", ""},
            {"javax.portlet.preference.value.allowAutoComplete", "true"},
            {"javax.portlet.preference.propertyeditor.param.allowAutoComplete.validationRegexp", ""},
            {"javax.portlet.preference.propertyeditor.param.allowAutoComplete.validationRegexpMsg", ""},
            {"javax.portlet.preference.propertyeditor.param.allowAutoComplete.style", "none"},
            {"javax.portlet.preference.propertyeditor.param.allowAutoComplete.onclick", ""},
            {"javax.portlet.preference.propertyeditor.param.allowAutoComplete.checked", "false"},
            {"javax.portlet.preference.propertyeditor.param.allowAutoComplete.onchange", ""},            
            {"javax.portlet.preference.propertyeditor.param.allowAutoComplete.disabled", "false"},
            { "javax.portlet.group.name.properties", "Properties" }
        };
    }

}
