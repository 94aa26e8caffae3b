/*
 * Supplies the English text for the service layer's message keys and access control labels through
 * java.util.ListResourceBundle, which calls getContents and answers lookups by key from the
 * result. Most values are message patterns with numbered placeholders; the keys outside the
 * POP.004 numbering are a portlet preferences group name, the labels and one regular expression.
 * That expression, role-name.validation.regexp, takes a first character that is not whitespace
 * followed by 0 to 99 characters that are not vertical whitespace, so a matching role name is 1 to
 * 100 characters long.
 */
package com.talrero.portal.resources;

import java.util.ListResourceBundle;

/**
 * Resource bundle for the service layer messages in the POP.004 range (global, cache, meta, sql,
 * directory, content, version, portlet and install services), plus the labels of the access
 * control editors ("label.&lt;group&gt;" and "label.&lt;resource type&gt;.&lt;right&gt;"). Numbers are
 * skipped where no message is used.
 */
public class Service extends ListResourceBundle {

    /**
     * Loaded once and cached. Placeholders are filled by position from the caller's arguments.
     * Keys 0162 to 0175 describe repeat intervals and 0176 to 0185 describe points in time; the
     * ordinal keys come in groups of four (first, second, third, other) starting at 0176 and 0180.
     */
    @Override
    protected Object[][] getContents() {
        // Each row pairs a key with its text, as ListResourceBundle expects. Row order does not
        // matter because lookups go by key, so 0191 can sit before 0187 and two keys can share the
        // same text, as 0015 and 0114 do. A key that is missing here makes the standard getString
        // throw MissingResourceException unless a parent bundle has it. With a value of 3, key
        // 0163 reads "Every 3 years". With a value of 2, key 0181, the second of the month group,
        // reads "On the 2nd day of the month".
        return new Object[][] {
        // global provider / message formatting
        {"POP.004.0001", "Resource bundle not found: \"{0}\""},
        {"POP.004.0002", "Error message not found: key \"{0}\" in resource bundle \"{1}\""},
        {"POP.004.0003", "Source object not found: \"{0}\""},
        {"POP.004.0004", "Error formatting message \"{0}\""},

        // service initialization
        {"POP.004.0006", "Invalid cache type ID \"{0}\": cache type IDs must not be greater than 50"},
        {"POP.004.0007", "The dynamic classes folder must not be on the system class path"},
        {"POP.004.0008", "Unable to initialize the content services: \"{0}\""},
        {"POP.004.0013", "The alias service cannot start: the AliasCache is not available"},
        {"POP.004.0014", "The alias service cannot start: the AliasCache has no component data"},
        {"POP.004.0015", "Unknown datasource: \"{0}\""},
        {"POP.004.0016", "Unable to initialize the schedule service: \"{0}\""},
        {"POP.004.0017", "The thing service cannot start: the thing cache is not available"},
        {"POP.004.0018", "The thing service cannot start: the thing cache has no component data"},
        {"POP.004.0019", "No queue is specified for the email service"},
        {"POP.004.0020", "Unable to start the notification deliverer: \"{0}\""},
        {"POP.004.0021", "No database connection configuration file is specified"},
        {"POP.004.0022", "The version service \"{0}\" has no meta context"},
        {"POP.004.0023", "The root folder of the version services could not be found"},
        {"POP.004.0024", "The version service \"{0}\" could not be registered"},

        // meta
        {"POP.004.0032", "The parent and the owner must belong to the same meta context as the new thing"},
        {"POP.004.0033", "The server is busy. The operation was cancelled after repeated database deadlocks; please try again."},
        {"POP.004.0034", "The thing \"{0}\" does not belong to the meta context \"{1}\""},
        {"POP.004.0035", "Unknown datasource in URI"},
        {"POP.004.0036", "Invalid schedule: interval \"{0}\", time \"{1}\""},
        {"POP.004.0038", "Unknown type: \"{0}\""},
        {"POP.004.0039", "Unable to unregister the XType \"{0}\""},
        {"POP.004.0040", "An XType can only be converted to an XType of the same base type"},
        {"POP.004.0046", "The name of a group cannot be changed"},
        {"POP.004.0056", "Unable to save the subscription: it has no data"},
        {"POP.004.0057", "Unable to add the subscription: it has no data"},
        {"POP.004.0058", "Scheduled publishing entry \"{0}\" not found"},
        {"POP.004.0059", "Archived items cannot be created directly"},
        {"POP.004.0060", "Unable to save the role information"},
        {"POP.004.0061", "Unable to load the role information"},

        // cache
        {"POP.004.0065", "Unsupported alias data version {0}; the current version is {1}"},
        {"POP.004.0066", "Unknown alias type {0}"},
        {"POP.004.0067", "The components of a primary-only cache key cannot be changed"},
        {"POP.004.0068", "Unable to register the cache entry in the database"},
        {"POP.004.0069", "Only serializable objects can be stored in a database cache"},

        // directory
        {"POP.004.0072", "The thing \"{0}\" is not a directory principal"},
        {"POP.004.0073", "The directory URI \"{0}\" does not name a directory service"},
        {"POP.004.0074", "Unable to look up \"{0}\": the directory service \"{1}\" is not available"},
        {"POP.004.0077", "Unknown principal type: {0}"},
        {"POP.004.0080", "Unable to connect to the LDAP server \"{0}\""},
        {"POP.004.0086", "The directory service \"{0}\" does not support paged results"},
        {"POP.004.0087", "There is no previous page"},
        {"POP.004.0088", "There is no next page"},

        // install
        {"POP.004.0097", "This install service cannot install the component \"{0}\""},
        {"POP.004.0098", "This install service cannot uninstall the component \"{0}\""},
        {"POP.004.0100", "The component \"{0}\" does not exist"},
        {"POP.004.0101", "Unable to read the component information: \"{0}\""},

        // portlets
        {"POP.004.0106", "No portlet is registered for \"{0}\""},
        {"POP.004.0107", "The portlet descriptor has no portlet name"},
        {"POP.004.0108", "Properties"},
        {"POP.004.0109", "The portlet URI must be a thing ID"},
        {"POP.004.0110", "The portlet bean class \"{0}\" does not implement IPortletBean"},
        {"POP.004.0111", "The portlet bean class \"{0}\" does not implement IPooledObject"},
        {"javax.portlet.group.name.portlet-preferences", "Portlet Preferences"},

        // sql
        {"POP.004.0114", "Unknown datasource: \"{0}\""},
        {"POP.004.0116", "No database connection is available for the datasource \"{0}\""},
        {"POP.004.0117", "The database connection is closed"},

        // version
        {"POP.004.0120", "No content service is configured to store versions of \"{0}\""},
        {"POP.004.0121", "The versioned item \"{0}\" has no content"},
        {"POP.004.0122", "No content store is available for \"{0}\""},
        {"POP.004.0123", "Invalid user ID: \"{0}\""},
        {"POP.004.0124", "Unknown user: \"{0}\""},
        {"POP.004.0125", "Invalid version ID: \"{0}\""},

        // views, directory tools, content
        {"POP.004.0126", "The list view has no query to run"},
        {"POP.004.0128", "Unable to resolve the directory URI \"{0}\""},
        {"POP.004.0129", "The directory URI \"{0}\" does not name a principal ({1})"},
        {"POP.004.0132", "Unknown XType ID: {0}"},
        {"POP.004.0133", "Unknown XType: \"{0}\""},
        {"POP.004.0134", "Errors occurred while loading the classes of \"{0}\""},
        {"POP.004.0140", "No content services are configured"},
        {"POP.004.0141", "The content service \"{0}\" has no configuration"},
        {"POP.004.0158", "The language pack has no component name"},

        // schedule phrases
        {"POP.004.0161", "Never"},
        {"POP.004.0162", "Every year"},
        {"POP.004.0163", "Every {0} years"},
        {"POP.004.0164", "Every month"},
        {"POP.004.0165", "Every {0} months"},
        {"POP.004.0166", "Every week"},
        {"POP.004.0167", "Every {0} weeks"},
        {"POP.004.0168", "Every day"},
        {"POP.004.0169", "Every {0} days"},
        {"POP.004.0170", "Every hour"},
        {"POP.004.0171", "Every {0} hours"},
        {"POP.004.0172", "Every minute"},
        {"POP.004.0173", "Every {0} minutes"},
        {"POP.004.0174", "Every second"},
        {"POP.004.0175", "Every {0} seconds"},
        {"POP.004.0176", "On the {0}st day of the year"},
        {"POP.004.0177", "On the {0}nd day of the year"},
        {"POP.004.0178", "On the {0}rd day of the year"},
        {"POP.004.0179", "On the {0}th day of the year"},
        {"POP.004.0180", "On the {0}st day of the month"},
        {"POP.004.0181", "On the {0}nd day of the month"},
        {"POP.004.0182", "On the {0}rd day of the month"},
        {"POP.004.0183", "On the {0}th day of the month"},
        {"POP.004.0184", "At minute {0}"},
        {"POP.004.0185", "at second {0}"},
        {"POP.004.0191", "of every year"},

        {"POP.004.0187", "Principal not found: \"{0}\""},
        {"POP.004.0189", "No thing factory is registered for XType {0}"},
        {"POP.004.0192", "Unable to delete the item \"{0}\": {1}"},
        {"POP.004.0194", "No SQL query is specified"},
        {"POP.004.0195", "No datasource is specified"},
        {"POP.004.0197", "Invalid value for the property \"{0}\": {1}"},

        // database startup
        {"POP.004.0200", "Unable to connect to the database of server \"{0}\". Check the database connection configuration."},
        {"POP.004.0201", "The database is not initialized: the table TBLPORTALVERSION cannot be read"},
        {"POP.004.0202", "Unable to connect to the database of server \"{0}\". Check the database configuration in config/mws.db.xml and that the database is running."},

        {"POP.004.0203", "The user \"{0}\" is not allowed to set permissions on \"{1}\""},
        {"POP.004.0204", "A search on business data needs a task type condition"},
        {"POP.004.0205", "The storage for the server white list could not be found"},
        {"POP.004.0206", "Unable to connect to the database \"{0}\""},
        {"POP.004.0207", "The server white list cannot be updated: no business policy is available"},
        {"POP.004.0208", "Invalid role name: \"{0}\""},
        // the rule RoleProviderMechanicsHelper.validateRoleName checks new role names against: the role
        // name's rule of wm_xt_role (not empty, at most 100 characters)
        {"role-name.validation.regexp", "[^\\s][^\\v]{0,99}"},
        {"POP.004.0209", "Unable to create the role"},
        {"POP.004.0210", "Items of an unknown XType cannot be created"},
        {"POP.004.0211", "The XType \"{0}\" is not a managed storage type: {1}"},
        {"POP.004.0212", "Unable to lock \"{0}\" within {1} ms"},

        // access control labels
        {"label.ace.none", "None"},
        {"label.ace.custom", "Custom"},
        {"label.ace.denied_all", "Deny All"},
        {"label.ace.granted_all", "Grant All"},
        {"label.ace.view_only", "View Only"},
        {"label.mws_object.name", "Name"},
        {"label.mws_object.info", "Information"},
        {"label.mws_object.owner", "Owner"},
        {"label.mws_object.description", "Description"},
        {"label.mws_basic", "Basic"},
        {"label.mws_container", "Container"},
        {"label.mws_portlet", "Portlet"},
        {"label.mws_xtype", "Type"},
        {"label.mws_securityrealm", "Security Realm"},
        {"label.wm.access.privileges", "Access Privileges"},
        {"label.wm.functional.privileges", "Functional Privileges"},
        {"label.mws_object.Read", "Read"},
        {"label.mws_object.Modify", "Modify"},
        {"label.mws_object.Delete", "Delete"},
        {"label.mws_object.Modify_Permission", "Modify Permissions"},
        {"label.mws_object.Create_Item", "Create Items"},
        {"label.mws_object.Create_Container", "Create Containers"},
        {"label.mws_object.Portlet_Modify_Properties_User", "Modify Portlet Properties for User"},
        {"label.mws_xtype.Read", "Read"},
        {"label.mws_xtype.Modify", "Modify"},
        {"label.mws_xtype.Delete", "Delete"},
        {"label.mws_xtype.Modify_Permission", "Modify Permissions"},
        {"label.mws_xtype.Create_Item", "Create Items"},
        {"label.mws_securityrealm.Read", "Read"},
        {"label.mws_securityrealm.Modify", "Modify"},
        {"label.mws_securityrealm.Delete", "Delete"},
        {"label.mws_securityrealm.Modify_Permission", "Modify Permissions"},
        {"label.mws_securityrealm.Create_Item", "Create Items"},
        {"label.mws_securityrealm.Create_Container", "Create Containers"},
        {"label.mws_securityrealm.Portlet_Modify_Properties_User", "Modify Portlet Properties for User"}
        };
    }
}
