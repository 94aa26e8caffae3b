/*
 * Supplies the English text for a directory-search portlet as a Java ListResourceBundle. Keys map
 * to three kinds of text: error message templates coded POP.012.*, labels for search fields and
 * result columns, and the text for buttons and delete confirmations.
 */
package com.talrero.portal.portlet.wm_dirsearchcontext.resources;

import java.util.ListResourceBundle;

/**
 * Lookups through getString or getObject are answered from a table the base class builds from
 * getContents. A key not found here is looked up in the parent bundle, if one is set, and
 * otherwise raises MissingResourceException. Other languages go in sibling classes named with a
 * locale suffix, such as DirsearchcontextResources_fr.
 */
public class DirsearchcontextResources extends ListResourceBundle {
    /**
     * Each inner array must hold exactly a String key and its value. The base class reads this
     * array when the bundle first needs its table and keeps the result, so these values are fixed
     * once loaded.
     */
    protected Object[][] getContents() {
        // The POP entries use MessageFormat-style positional placeholders. For example, the 0002
        // template formatted with the arguments "ldap" and "timeout" reads "service=ldap,
        // error=timeout". The spaces around the Delete button label are kept as written.
        return new Object[][]{
            {"POP.012.0001.wm_dirsearchcontext", "This portlet is not intended to be viewed standalone"},
            {"POP.012.0002.wm_dirsearchcontext", "Failed to move to next principal in directory services, service={0}, error={1}"},
            {"POP.012.0003.wm_dirsearchcontext", "Failed to convert short move to next principal in directory services, service={0}, error={1}"},
            {"POP.012.0004.wm_dirsearchcontext", "Failed to evaluate expression for object, exp={0}, obj={1}, error={2}"},
            {"POP.012.0005.wm_dirsearchcontext", "Failed to create a directory service iterator, dirService={0}, error={1}"},
            {"POP.012.0006.wm_dirsearchcontext", "Not a valid attribute filter string, string={0}"},
            {"POP.012.0007.wm_dirsearchcontext", "Not a valid attribute filter string, missing separator, string={0}"},
            {"POP.012.0008.wm_dirsearchcontext", "Unable to locate the attribute provider for URI={0}"},
            {"search.field.firstName", "First Name"},
            {"search.field.lastName", "Last Name"},
            {"search.field.user", "User ID"},
            {"search.field.group", "Group ID"},
            {"search.field.groupName", "Group Name"},
            {"search.field.roleName", "Role Name"},
            {"search.field.role", "Role ID"},
            {"search.field.email", "E-mail Address"},
            {"search.field.directoryservice", "Directory Service"},
            {"search.field.dir.group", "Directory Service"},
            {"search.field.core.group", "Core Attributes"},
            {"search.field.attrib.group", "Extended Attributes Filter"},
            {"search.field.attrib.provider", "Attribute Provider"},
            {"search.field.attrib.value", "Attribute Value"},
            
            {"search.result.column.firstName", "FIRST NAME"},
            {"search.result.column.lastName", "LAST NAME"},
            {"search.result.column.uid", "USER ID"},
            {"search.result.column.groupname", "GROUP NAME"},
            {"search.result.column.groupid", "GROUP ID"},
            {"search.result.column.rolename", "ROLE NAME"},
            {"search.result.column.dn", "DN"},
            {"search.result.column.email", "E-MAIL"},
            {"search.result.column.directory", "DIRECTORY SERVICE"},
            {"search.function.addUser", "Add User..."},
            {"search.function.addGroup", "Add Group..."},
            {"search.function.addRole", "Add Role..."},
            {"search.function.delete", "     Delete     "},
            {"search.result.column.edit", "EDIT"},
            {"deleteConfirm.header.users", "Are you sure you want to delete these user(s)?"},
            {"deleteConfirm.header.groups", "Are you sure you want to delete these group(s)?"},
            {"deleteConfirm.header.roles", "Are you sure you want to delete these role(s)?"},
            {"deleteConfirm.button.delete", "Delete"},
            {"directory.search.any", "Any Directory"},
        };
    } 
}
