/*
 * Supplies the default-locale text for the business-policy error codes, which are keyed "POP.002."
 * plus a four-digit number, along with a few plain labels such as folder names.
 * ResourceBundle.getBundle creates this class for the base name
 * com.talrero.portal.resources.BizPolicy. On the first key lookup, ListResourceBundle calls
 * getContents once, copies the pairs into a map, and answers later getString or getObject calls
 * from that map. Values containing {0}, {1} and so on are message patterns whose numbered slots
 * the caller fills, so a pattern's highest index sets how many arguments it needs: POP.002.0118
 * uses four, {0} through {3}.
 */
package com.talrero.portal.resources;

import java.util.ListResourceBundle;

/**
 * The class is public and has only the implicit public no-argument constructor, which lets
 * ResourceBundle.getBundle create it by reflection. A locale subclass such as BizPolicy_fr, if one
 * is on the class path, is searched first and falls back to this class for any key it lacks. That
 * makes this class the last resort: a key absent here and in every more specific bundle makes
 * getString throw MissingResourceException. Renaming or moving the class changes the base name
 * that every caller must pass to getBundle.
 */
public class BizPolicy extends ListResourceBundle {
    /**
     * Builds a new array on each call, but ListResourceBundle calls it only while building its
     * lookup table, and getBundle caches bundle instances, so a running bundle keeps the table it
     * built on first lookup. Each row must be exactly a key followed by a value. A null key or
     * value makes the table build throw NullPointerException. If two rows share a key, the later
     * row silently wins, because the rows are put into a hash map in array order.
     */
    protected Object[][] getContents() {
        // Keys are matched as exact, case-sensitive strings, so POP.002.0109.wm_migration and
        // POP.002.0115.wm_migration are separate entries from POP.002.0109 and from any
        // POP.002.0115; sharing a number does not link them. Lookups go by key text alone, so row
        // order and the gaps in the numbering carry no meaning. Values are stored exactly as
        // written, including the leading space of POP.002.0094. If POP.002.0070 is run through
        // java.text.MessageFormat, the doubled quote prints as one apostrophe, so an argument of
        // jsmith yields "jsmith's Root Folder".
        return new Object[][] { 
            // Business Policy errors
            { "POP.002.0001", "The method \"{0}\" has not been implemented."},
            { "POP.002.0002", "Error binding server into RMI Registry: \"{0}\""},
            { "POP.002.0003", "Please restart this server after the master server has initialized for the first time."},
            { "POP.002.0004", "Context is in an invalid state."},
            { "POP.002.0005", "Unable to locate command: {0}" },
            { "POP.002.0006", "Unable to locate biz policy for resource: {0}" },
            { "POP.002.0007", "Unknown error encountered while trying to resolve business policy for uri {0}" }, 
            { "POP.002.0008", "Uri is not a valid thingID: {0}" },
            { "POP.002.0009", "Invalid arguments to create Alias command" },
            { "POP.002.0010", "The arguments are not valid" },
            { "POP.002.0011", "You cannot flush another user's cache"},
            { "POP.002.0012", "Class group name is not specified" }, 
            { "POP.002.0013", "Clipboard is empty" },
            { "POP.002.0014", "Unable to authenticate user: {0}" },
            { "POP.002.0015", "Error getting style for user: {0}" },
            { "POP.002.0016", "Error listing directory groups" },
            { "POP.002.0017", "Error retrieving template list" },       
            { "POP.002.0018", "Error listing users" },
            { "POP.002.0019", "Error updating directory" },
            { "POP.002.0020", "Invalid command ID: {0}" },
            { "POP.002.0021", "Cannot resolve install mechanics for: {0}"},
            { "POP.002.0022", "Location is not a folder: {0}" },
            { "POP.002.0023", "Cannot find folder: {0}" },
            { "POP.002.0024", "Component is not registered, so cannot be uninstalled: {0}"},
            { "POP.002.0025", "Command name is not specified" },
            { "POP.002.0026", "Cannot resolve command [name, type] [{0}, {1}]" },
            { "POP.002.0027", "Attribute target is required" },
            { "POP.002.0028", "Cannot create IInitializableComponentData from: {0}" },
            { "POP.002.0029", "Attribute source is required" },
            { "POP.002.0030", "Cannot create IInitializableComponentData from {0} for provider {1}" },
            { "POP.002.0031", "Cannot find IComponent using IComponentData {0} in provider {1}" },
            { "POP.002.0032", "Cannot get IComponentData for component {0} from provider {1}" },
            { "POP.002.0033", "Component Provider not found: {0}" },
            { "POP.002.0034", "Attribute descriptorSrc is required" },
            { "POP.002.0035", "Skin name is empty" },
            { "POP.002.0036", "Portlet info is not specified" },
            { "POP.002.0037", "Portlet name is empty" },
            { "POP.002.0038", "Portlet is not available: {0}" },
            { "POP.002.0039", "Mechanics is not available: {0}" },
            { "POP.002.0040", "Cannot find system folder for the portlet: {0}" },
            { "POP.002.0041", "Page have to be a folder type" },
            { "POP.002.0042", "Destination container is not a valid thing: {0}" },
            { "POP.002.0043", "Source item container is not a valid thing: {0}" },
            { "POP.002.0044", "Invalid XType: {0}" },
            { "POP.002.0045", "No mechanics found for XType: {0}" },
            { "POP.002.0046", "Item is not a valid thing: {0}" },
            { "POP.002.0047", "Can not create an item with an empty name" },
            { "POP.002.0048", "Delete operation failed" },
            { "POP.002.0049", "Error obtaining owned folder" },
            { "POP.002.0050", "Cannot get current resource uri" },
            { "POP.002.0051", "ResourceURI is not specified" },
            { "POP.002.0052", "PortletBean is not ICommandBean" },
            { "POP.002.0053", "UserID is not of type IThingID or String" },
                    { "POP.002.0057", "No name parameter found" },
                    { "POP.002.0058", "Not a valid skin: {0}" },
                    { "POP.002.0059", "Default xmlimport requires an IThingID for the parent: {0}" },
                    { "POP.002.0060", "Default xmlimport requires the parent to be a container: {0}" },
                    { "POP.002.0061", "Unable to locate acl for aclName: {0}" },
                    { "POP.002.0062", "Unable to find value for acl" },
                    { "POP.002.0063", "Unable to find ace value for: {0}" },
                    { "POP.002.0064", "Unable to find alias name to set the acl" },
                    { "POP.002.0065", "Alias attribute missing on context node" },
                    { "POP.002.0066", "Reference xmlimport requires an IThingID for the parent: {0}" },
                    { "POP.002.0067", "Reference xmlimport requires the parent to be a container: {0}" },
                    { "POP.002.0068", "Reference xmlimport requires a valid target uri: {0}" },
                    { "POP.002.0069", "Root users folder not found" },
                    { "POP.002.0070", "{0}''s Root Folder" },
                    { "POP.002.0071", "My Folders" },
                    { "POP.002.0072", "My Favorites" },
                    { "POP.002.0073", "Private" },
                    { "POP.002.0074", "Saved Searches" },
                    { "POP.002.0075", "Unable to find provider: {0}" },
                    { "POP.002.0076", "The basic update properties requires a thingID: {0}" },
            { "POP.002.0077", "Adding to version control requires a thingID: {0}" },
            { "POP.002.0078", "The resource does not support IVersionableMechanics: {0}" },
            { "POP.002.0079", "Command requires a thingID: {0}" },
            { "POP.002.0080", "Invalid version Uri: {0}" },
            { "POP.002.0081", "Invalid thing ID: {0} " },
                { "POP.002.0082", "User {0} don't have rights to view {1}"},
                { "POP.002.0083", "Could not acquire context, principal data not found on session" },
                { "POP.002.0084", "You cannot set the traits on built in Trait Objects. Instead, create a new one."},
                { "POP.002.0085", "Can't create subscription for non Thing: {0}"},
                { "POP.002.0086", "Unable to import xml. No uid."},
                { "POP.002.0087", "Unable to import xml. Could not acquire uri for uid: {0}"},
                { "POP.002.0088", "Unable to import subscription. Could not acquire thindID for uid: {0}"},
                { "POP.002.0089", "Unable to import subscription. No value specified for 'deliveryMode'."},
                { "POP.002.0090", "Unable to import subscription. No value specified for 'criteria'."},
                { "POP.002.0091", "No matching criteria found for type: {0} and for criteria: {1}."},
                { "POP.002.0092", "Can't set ace for non Thing: {0}"},
                { "POP.002.0093", "Unable to locate alias for: {0}"},
                { "POP.002.0094", " (clone)"},
                { "POP.002.0095", "Unable to create alias: {0} because it already exists."},
                { "POP.002.0096", "Mechanics is not an IBasicMechanics"},
                { "POP.002.0097", "Unable to complete import because type: {0} doesn't exist for node with name: {1}"},
                { "POP.002.0098", "Role xmlimport requires attributes of 'roleProvider' and 'name'"},
                { "POP.002.0099", "Role xmlimport unable to locate roleProvider: {0}"},
                { "POP.002.0103", "Failed to set Alias {0} for resource {1}."}, 
                { "POP.002.0104", "Cluster support is disabled. Please enabled cluster support using My webMethods Server Configurator" }, 
                { "POP.002.0105", "Failed to load xml document from {0}" }, 
                { "POP.002.0106", "Both notification sourceID and sourceName should be specified" }, 
                { "POP.002.0107", "Failed to invoke remote command: {0}. Original error message: {1}" }, 
                { "POP.002.0108", "User UID can not be found in MWS directories: {0}" }, 
                { "POP.002.0109", "Unable import CAF Runtime, CAF application does not exist: {0}" }, 
                { "POP.002.0110", "You have insuffient privileges to impersonate other users." }, 
				{ "POP.002.0111", "Illegal Argument: Command result may not be serialized." },
				{ "POP.002.0112", "Unable to locate the portlet type for component: {0}" },
        { "POP.002.0113", "The parent of the task is already completed" },
        { "POP.002.0114", "User {0} does not have the functional privilege to delegate task {1}" },       
        { "POP.002.0115", "Timeout waiting for a response to the remote command: {0}." },
        { "POP.002.0116", "The reply message was not the expected object type: {0}" },
        { "POP.002.0117", "The JMS connection has not been established" },
        { "POP.002.0118", "Thing with name \"{0}\" for locale \"{1}\" already exists in \"{2}\". Unable to rename \"{3}\"" },
		{ "POP.002.0119", "You need to provide a new password for user: \"{0}\" as the old one has expired." },
		{ "POP.002.0109.wm_migration", "Unable import CAF Runtime, CAF application does not exist: {0}" },
		{ "POP.002.0115.wm_migration", "Unable to import access privileges, principal does not exist: {0}" }
        };
        
    }
}
