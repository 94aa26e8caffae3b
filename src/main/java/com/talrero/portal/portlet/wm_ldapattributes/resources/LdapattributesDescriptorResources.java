/*
 * Supplies, as a ListResourceBundle, the texts a portlet descriptor looks up by javax.portlet.*
 * key: the portlet's title, short title, category and description, the display name, default value
 * and property-editor settings of two preferences, ldapAttributes and ldapAttributeTitles, the
 * ldapAttributes group name, the default layout name and the EditUser method label. ResourceBundle
 * calls getContents to build its lookup table the first time a key is requested, and every key is
 * then served from that table.
 */
package com.talrero.portal.portlet.wm_ldapattributes.resources;

import java.util.ListResourceBundle;

/**
 * Each ldapAttributes row has a matching ldapAttributeTitles row with the same value, under the
 * same javax.portlet.preference.<part>.<preference> or propertyeditor.param.<preference>.<param>
 * pattern.
 */
public class LdapattributesDescriptorResources extends ListResourceBundle {

    /**
     * Each row is a key and its value; ListResourceBundle rejects a null key or value with
     * NullPointerException, so unset settings here are given as empty strings.
     */
    protected Object[][] getContents() {
        // The two titles rows hold an empty String[] rather than a String, so they must be read
        // with getObject or getStringArray; getString on those keys throws ClassCastException.
        return new Object[][] {
            {"javax.portlet.title",
              "Extended Ldap Attribute Provider"},
            {"javax.portlet.short-title",
              "Ldap Attribute Provider"},
            {"javax.portlet.category",
              "Users & Groups"},
            {"javax.portlet.description",
              "Ldap Attribute Provider: Extended Ldap Attribute Provider"},       
            {"javax.portlet.preference.name.ldapAttributes",
              "LDAP Attribute Names"},       
            {"javax.portlet.preference.description.ldapAttributes",
              ""},       
            {"javax.portlet.preference.value.ldapAttributes",
              ""},       
            {"javax.portlet.preference.propertyeditor.param.ldapAttributes.validationRegexpMsg",
              ""},       
            {"javax.portlet.preference.propertyeditor.param.ldapAttributes.validationRegexp",
              ""},       
            {"javax.portlet.preference.propertyeditor.param.ldapAttributes.showOrder",
              "true"},       
            {"javax.portlet.preference.propertyeditor.param.ldapAttributes.dhtml",
              "true"},       
            {"javax.portlet.preference.propertyeditor.param.ldapAttributes.showEdit",
              "true"},       
            {"javax.portlet.preference.propertyeditor.param.ldapAttributes.style",
              "medium"},       
            {"javax.portlet.preference.propertyeditor.param.ldapAttributes.size",
              "4"},       
            {"javax.portlet.preference.propertyeditor.param.ldapAttributes.onchange",
              ""},       
            {"javax.portlet.preference.propertyeditor.param.ldapAttributes.titles",
              new String[] {}},       
            {"javax.portlet.preference.name.ldapAttributeTitles",
              "LDAP Attribute Titles"},       
            {"javax.portlet.preference.description.ldapAttributeTitles",
              ""},       
            {"javax.portlet.preference.value.ldapAttributeTitles",
              ""},       
            {"javax.portlet.preference.propertyeditor.param.ldapAttributeTitles.validationRegexpMsg",
              ""},       
            {"javax.portlet.preference.propertyeditor.param.ldapAttributeTitles.validationRegexp",
              ""},       
            {"javax.portlet.preference.propertyeditor.param.ldapAttributeTitles.showOrder",
              "true"},       
            {"javax.portlet.preference.propertyeditor.param.ldapAttributeTitles.dhtml",
              "true"},       
            {"javax.portlet.preference.propertyeditor.param.ldapAttributeTitles.showEdit",
              "true"},       
            {"javax.portlet.preference.propertyeditor.param.ldapAttributeTitles.style",
              "medium"},       
            {"javax.portlet.preference.propertyeditor.param.ldapAttributeTitles.size",
              "4"},       
            {"javax.portlet.preference.propertyeditor.param.ldapAttributeTitles.onchange",
              ""},       
            {"javax.portlet.preference.propertyeditor.param.ldapAttributeTitles.titles",
              new String[] {}},       
            {"javax.portlet.group.name.ldapAttributes",
              "Ldap Attributes"},       
            {"javax.portlet.layout.name.default",
              "default"},       
            {"javax.portlet.method.name.EditUser",
              "Edit User"}      

                } ;
    }
}
