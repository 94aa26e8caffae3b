/*
 * Supplies the English descriptor texts and preference defaults for the System Directory User
 * portlet as a ListResourceBundle. Keys of the form javax.portlet.preference.<kind>.<pref> give
 * each preference its name, description and default value. Keys of the form
 * javax.portlet.preference.propertyeditor.param.<pref>.<param> hold editor settings such as a
 * validation pattern and its error message. The preferences cover display style, naming and
 * publishing fields, and user fields: names, e-mail, password, salt, DN, a disabled flag
 * defaulting to false and a password expiry timestamp defaulting to -1. The password editor uses a
 * password input type, and the last five entries name the preference groups.
 */
package com.talrero.portal.portlet.wm_xt_sysdiruser.resources;

import java.util.ListResourceBundle;

/**
 * Values are mostly Strings, but the visualStyle titles and values entries are String arrays
 * paired by index, so Default Container View selects dbo_view.jsp, which is also the default
 * value; read those two with getStringArray or getObject, since getString throws
 * ClassCastException on an array.
 */
public class Xt_sysdiruserDescriptorResources extends ListResourceBundle {
    @Override
	protected Object[][] getContents() {
        // Hands ListResourceBundle the shared static table, the same array on every call; the
        // bundle builds its key lookup from these rows, so each row must be a two-element array of
        // a String key and its value.
        return contents;
    }
    
    private static final Object[][] contents = {
        {"javax.portlet.title", "System Directory User"},
        {"javax.portlet.short-title", "System Directory User"},
        {"javax.portlet.category", "Dynamic Business Objects"},
        {"javax.portlet.description", "System Directory User: System Directory User"},

        {"javax.portlet.preference.name.visualStyle", "Visual Style"},
        {"javax.portlet.preference.description.visualStyle", ""},
        {"javax.portlet.preference.value.visualStyle", "dbo_view.jsp"},
        {"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", ""},
        {"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", ""},
        {"javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String[] { "Default Container View", "Custom Container View" } },
        {"javax.portlet.preference.propertyeditor.param.visualStyle.values", new String[] { "dbo_view.jsp", "dbo_custom_view.jsp" } },
         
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

         {"javax.portlet.preference.name.firstName", "First Name"},
         {"javax.portlet.preference.description.firstName", ""},
         {"javax.portlet.preference.value.firstName", ""},
         {"javax.portlet.preference.propertyeditor.param.firstName.validationRegexp", "^.{1,255}$"},
         {"javax.portlet.preference.propertyeditor.param.firstName.validationRegexpMsg", "Please enter a valid First Name"},

         {"javax.portlet.preference.name.lastName", "Last Name"},
         {"javax.portlet.preference.description.lastName", ""},
         {"javax.portlet.preference.value.lastName", ""},
         {"javax.portlet.preference.propertyeditor.param.lastName.validationRegexp", "^.{0,255}$"},
         {"javax.portlet.preference.propertyeditor.param.lastName.validationRegexpMsg", "Please enter a valid Last Name"},

         {"javax.portlet.preference.name.email", "E-mail"},
         {"javax.portlet.preference.description.email", ""},
         {"javax.portlet.preference.value.email", ""},
         {"javax.portlet.preference.propertyeditor.param.email.validationRegexp", "^.+@.+\\..+$"},
         {"javax.portlet.preference.propertyeditor.param.email.validationRegexpMsg", "Please enter a valid E-mail Address"},

         {"javax.portlet.preference.name.password", "Password"},
         {"javax.portlet.preference.description.password", ""},
         {"javax.portlet.preference.value.password", ""},
         {"javax.portlet.preference.propertyeditor.param.password.validationRegexp", "^.{1,255}$"},
         {"javax.portlet.preference.propertyeditor.param.password.validationRegexpMsg", "Please enter a valid Password"},
         {"javax.portlet.preference.propertyeditor.param.password.inputType", "password"},

         {"javax.portlet.preference.name.salt", "salt"},
         {"javax.portlet.preference.description.salt", ""},
         {"javax.portlet.preference.value.salt", ""},
         {"javax.portlet.preference.propertyeditor.param.salt.validationRegexp", ""},
         {"javax.portlet.preference.propertyeditor.param.salt.validationRegexpMsg", ""},

         {"javax.portlet.preference.name.dn", "DN"},
         {"javax.portlet.preference.description.dn", ""},
         {"javax.portlet.preference.value.dn", ""},
         {"javax.portlet.preference.propertyeditor.param.dn.validationRegexp", "^.{1,255}$"},
         {"javax.portlet.preference.propertyeditor.param.dn.validationRegexpMsg", "Please enter a valid dn"},

         {"javax.portlet.preference.name.disabled", "Disabled"},
         {"javax.portlet.preference.description.disabled", ""},
         {"javax.portlet.preference.value.disabled", "false"},

         {"javax.portlet.preference.name.passwordValidUntil", "Password Expiration Timestamp"},
         {"javax.portlet.preference.description.passwordValidUntil", ""},
         {"javax.portlet.preference.value.passwordValidUntil", "-1"},
         {"javax.portlet.preference.propertyeditor.param.passwordValidUntil.validationRegexp", "^$|^-?\\d{1,19}$"},
         {"javax.portlet.preference.propertyeditor.param.passwordValidUntil.validationRegexpMsg", "Value must be a long"},
         {"javax.portlet.preference.propertyeditor.param.passwordValidUntil.onselect", ""},
         {"javax.portlet.preference.propertyeditor.param.passwordValidUntil.style", "medium"},
         {"javax.portlet.preference.propertyeditor.param.passwordValidUntil.onblur", ""},
         {"javax.portlet.preference.propertyeditor.param.passwordValidUntil.onenter", ""},
         {"javax.portlet.preference.propertyeditor.param.passwordValidUntil.onfocus", ""},
         {"javax.portlet.preference.propertyeditor.param.passwordValidUntil.onkeypress", ""},
         {"javax.portlet.preference.propertyeditor.param.passwordValidUntil.onchange", ""},
         {"javax.portlet.preference.propertyeditor.param.passwordValidUntil.disabled", "false"},
         
         {"javax.portlet.group.name.general", "General"},
         {"javax.portlet.group.name.location", "Location"},
         {"javax.portlet.group.name.publish", "Publish Context"},
         {"javax.portlet.group.name.instance", "Instance Container"},
         {"javax.portlet.group.name.user", "User"}
    };
}
