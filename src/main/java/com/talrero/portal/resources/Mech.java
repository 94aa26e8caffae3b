/*
 * Supplies the default English text for the POP.003 message codes, plus a few dotted keys such as
 * directory-root.name and build.unknown, as a ListResourceBundle. The codes cover directory and
 * principal setup, access checks on items, versioning and check-out, page layout parsing,
 * component install, aliases, subscriptions and login failures. A lookup such as getString on a
 * bundle loaded for this class finds the value by key in the table that getContents returns.
 * Numbered placeholders like {0} and {1} stay in the text for the caller to fill. POP.003.0100 and
 * POP.003.0101 hold date-time patterns in SimpleDateFormat syntax rather than sentences.
 */
package com.talrero.portal.resources;

import java.util.ListResourceBundle;

/**
Contains the POP.003 messages.
*/
public class Mech extends ListResourceBundle {

	/**
	 * ListResourceBundle calls getContents the first time the bundle is asked for a key and loads
	 * every row into a hash map, so row order has no effect on lookups. Each row must be a {key,
	 * value} pair with a String key and a non-null value, or loading throws. If two rows share a
	 * key, the later row's value wins. If a key is absent from this table and from any parent
	 * bundle, getString throws MissingResourceException. Every value here is a String, so
	 * getString returns each one without a ClassCastException.
	 */
	@Override
	protected Object[][] getContents() {
		// Placeholders are matched by index, not by where they appear. POP.003.0153, "{0} cannot
		// add a {2} to {1}.", formatted with MessageFormat and the arguments user1, Home and note,
		// gives "user1 cannot add a note to Home.". A value with no placeholder, such as
		// POP.003.0018, reads the same whatever arguments are passed. The escaped double quotes
		// are literal text, so POP.003.0010 formatted with ldap1 reads: Directory Service not
		// found: "ldap1". POP.003.0120 and POP.003.0121 carry the same text but remain separate
		// keys.
		Object[][] ret ={ 

		//---------------POP.003.#### - POP.003.9999----------------//
		
		{"POP.003.0001", "The method \"{0}\" has not been implemented."},
		{"POP.003.0002", "The mapping for the right name \"{0}\" ({1}) cannot be converted into a bit set."},
		{"POP.003.0003", "No access model specified in property \"{0}\"."},
		{"POP.003.0004", "Unable to register principal types: \"{0}\"."},
		{"POP.003.0006", "Error initializing content service: \"{0}\"."},
		{"POP.003.0007", "Cannot list roles, directory service \"{0}\" not found."},
		{"POP.003.0008", "Could not locate system directory: \"{0}\"."},
		{"POP.003.0009", "Error setting system directory: \"{0}\"."},
		{"POP.003.0010", "Directory Service not found: \"{0}\"."},
		{"POP.003.0011", "Tried to load uri from admin group but got back null: \"{0}\"."},
		{"POP.003.0012", "\"{0}\" does not have permission to modify the Administrators group."},
		{"POP.003.0013", "\"{0}\" does not have permission to modify the directory configuration."},
		{"POP.003.0014", "Cannot update directory config, domain not found: \"{0}\"."},
		{"POP.003.0015", "Cannot update directory config, Administrator user not found: \"{0}\"."},
		{"POP.003.0016", "Cannot update directory config, Everyone group not found: \"{0}\"."},
		{"POP.003.0017", "Cannot update directory config, Guest user not found: \"{0}\"."},
		{"POP.003.0018", "Cannot remove the system directory."},
		{"POP.003.0019", "Received directory event [eventID, domain, isLocal] : [{0}, {1}, {2}]."},
		{"POP.003.0020", "Error handling directory event [directory, action] - [{0}, {1}]."},
		{"POP.003.0021", "System directory does not have Administrator user."},
		{"POP.003.0022", "System directory does not have Everyone group.  Everyone group access will not be available."},
		{"POP.003.0023", "System directory does not have Guest user.  Guest access will not be available."},
		{"POP.003.0024", "The type \"{0}\" is either 'disabled' or not deployed to this MWS cluster node. Please contact the My webMethods Server Administrator."},
		{"POP.003.0025", "{0} cannot view the content of {1}."},
		{"POP.003.0026", "{0} cannot list the shortcuts to {1}."},
		{"POP.003.0027", "{0} cannot list the notes for {1}."},
		{"POP.003.0028", "{0} cannot view the access list for {1}."},
		{"POP.003.0029", "{0} cannot view the authentication scheme for {1}."},
		{"POP.003.0030", "{0} cannot create an item of type {1}."},
		{"POP.003.0031", "{0} cannot update the content of {1}."},
		{"POP.003.0032", "{0} cannot add the note for {1}."},
		{"POP.003.0033", "{0} cannot remove the note for {1}."},
		{"POP.003.0034", "{0} cannot update the properties of {1}."},
		{"POP.003.0035", "{0} cannot delete {1}."},
		{"POP.003.0036", "{0} cannot clone remote item {1}."},
		{"POP.003.0037", "{0} cannot destroy {1}."},		
		{"POP.003.0038", "{0} cannot store content {1}."},
		{"POP.003.0039", "{0} cannot contain a duplicate reference to {1}."},

		{"POP.003.0040", "Cannot uninstall \"{0}\" because it has \"{1}\" published instances. Please delete them first and try again."},
		{"POP.003.0041", "Could not find xtype for src uri: \"{0}\"."},
		{"POP.003.0042", "Could not find xtype on dest system by its name: \"{0}\"."},
		{"POP.003.0043", "Could not get view : src thing: \"{0}\"."},	
	   	{"POP.003.0044", "{0} is checked out."},
	   	{"POP.003.0045", "{0} is not versioned."},
		{"POP.003.0046", "{0} cannot view version number of {1}."},
		{"POP.003.0047", "{0} cannot list the versions of {1}."},
		{"POP.003.0048", "{0} cannot add to versioning {1}."},
		{"POP.003.0049", "{0} cannot remove from versioning {1}."},
		{"POP.003.0050", "{0} is checked out by {1}."},
		{"POP.003.0051", "{0} cannot set the current version of {1}."},
		{"POP.003.0052", "{0} cannot publish a version of {1}."},
		{"POP.003.0053", "{0} cannot check out {1}."},
		{"POP.003.0054", "{0} is not checked out."},
		{"POP.003.0055", "{0} cannot check in {1}."},
		{"POP.003.0056", "{0} cannot undo the check out of {1}."},
		{"POP.003.0057", "Source branch is not found: \"{0}\"."},
		{"POP.003.0058", "Destination branch is not found: \"{0}\"."},
		{"POP.003.0059", "{0} cannot be added to versioning because parent is null."},
		{"POP.003.0060", "Not initialized: call init(PageData) first."},
		{"POP.003.0061", "Column must be contained by a row."},
		{"POP.003.0062", "Property must be contained by a portlet."},
		{"POP.003.0063", "Portlet must contain 'uri' attribute."},
		{"POP.003.0064", "Property must contain 'name' attribute."},
		{"POP.003.0065", "Wiring must be contained by a portlet."},
		{"POP.003.0066", "Wiring must contain 'name' attribute."},
		{"POP.003.0067", "Wiring must contain 'portlet' attribute."},
		{"POP.003.0068", "Wiring must contain 'property' attribute."},
		{"POP.003.0069", "The content service \"{0}\" is not available.  Please contact the My webMethods Server Administrator."},
		{"POP.003.0070", "\"{0}\" is not editable as it does not exist in a sandbox."},
		{"POP.003.0071", "Cannot lookup install service: \"{0}\"."},
		{"POP.003.0072", "ComponentUri is not a thingID: \"{0}\"."},
		{"POP.003.0073", "{0} cannot install component."},
		{"POP.003.0074", "{0} cannot read search service."},
		{"POP.003.0075", "{0} cannot set access entries on {1}."},
	    {"POP.003.0076", "{0} cannot remove access entries from {1}."},
	    {"POP.003.0077", "{0} cannot set the authentication scheme of {1}."},
	    {"POP.003.0078", "{0} cannot set the owner of {1}."},
	    {"POP.003.0079", "Internal error. Access right lengths do not match."},
		{"POP.003.0080", "No auth scheme for auth Level: \"{0}\"."},
		{"POP.003.0081", "No implementation for auth scheme: \"{0}\"."},
		{"POP.003.0082", "{0} cannot list the contents of {1}."},
		{"POP.003.0083", "{0} cannot add an item to {1}."},
		{"POP.003.0084", "{0} cannot add a shortcut to {1}."},
		{"POP.003.0085", "{0} cannot remove an item from {1}."},
		{"POP.003.0086", "{0} cannot remove a shortcut from {1}."},
		{"POP.003.0087", "You cannot copy this container into a descendant of itself."},
		{"POP.003.0088", "You cannot move this container into a descendant of itself."},
		
		{"POP.003.0090", "{0} cannot contain a duplicate name."},
		{"POP.003.0091", "Unable to create xtype with null name: \"{0}\"."},
		{"POP.003.0092", "{0} is a reserved folder and cannot be modified."},	
		{"POP.003.0093", "You cannot move a reserved item."},	
		{"POP.003.0094", "{0} is a reserved folder and can not be versioned."},
		
		{"POP.003.0095", "{0} cannot change the columns of {1}."},
		{"POP.003.0096", "{0} cannot move portlet {1}."},
		{"POP.003.0097", "{0} cannot minimize portlet {1}."},
		{"POP.003.0098", "No existing column layout data exists."},	
		
		{"POP.003.0099", "{0} cannot view this item."},
		
		{"POP.003.0100", "yyyy-MM-dd HH:mm"},
		{"POP.003.0101", "yyyy-MM-dd HH:mm:ss z"},

		{"POP.003.0102", "Unable to locate: \"{0}\"."},
		{"POP.003.0103", "Unable to locate: \"{0}\" invalid type."},
		{"POP.003.0104", "{0} cannot modify user."},
		{"POP.003.0105", "Cannot modify attribute on principal, {0} not found."},
		{"POP.003.0106", "Cannot set email address on principal, email address attribute not configured properly."},
		{"POP.003.0107", "{0} cannot create an alias."},
		{"POP.003.0108", "Alias not found: \"{0}\"."},
		{"POP.003.0109", "{0} cannot delete the \"{2}\" alias."},
		{"POP.003.0110", "Internal ScheduleMechanics error."},
		{"POP.003.0111", "{0} cannot view the subscription of {1}."},
		{"POP.003.0112", "{0} cannot list the subscriptions to {1}."},
		{"POP.003.0113", "{0} cannot edit the subscription to {1}."},
		{"POP.003.0114", "Unclosed skin property: \"{1}\".  Please close with semicolon (;)."},
		{"POP.003.0115", "Cannot create cookie for URI: \"{0}\"."},
		{"POP.003.0116", "User page size must be >= 0 (zero indicates default)."},
		{"POP.003.0117", "Cannot set password on user, user not found: \"{0}\"."},
		{"POP.003.0118", "Cannot get roles for user, user not found: \"{0}\"."},
		{"POP.003.0119", "Unable to locate mechanics: \"{0}\"."},
		{"POP.003.0120", "{0} cannot cut {1}."},
		{"POP.003.0121", "{0} cannot cut {1}."},
		{"POP.003.0122", "A datasource named \"{0}\" already exists."},
		{"POP.003.0123", "You cannot copy a reserved item."},	
		{"POP.003.0124", "{0} cannot access datasource."},
	    {"POP.003.0125", "No shell property: \"{0}\"."},
	    {"POP.003.0126", "compression not allowed."},

		{"POP.003.0127", "My webMethods Server System Administrator"},
		{"POP.003.0128", "My webMethods Server Everyone Group"},

		{"POP.003.0129", "Cannot initialize principal, invalid type: \"{0}\"."},
		{"POP.003.0130", "Error in thread resyncing group properties [domain]: \"{0}\"."},

		{"POP.003.0131", "Circular wiring dependency:"},
		{"POP.003.0132", "\"{0}\" depends on \"{1}\"."},

		{"POP.003.0133", "Not available"},
		{"POP.003.0134", "{0}'s account has been disabled."},
		{"POP.003.0135", "Unable to find the content location for: \"{0}\". Content service is not available or out of sync with the database. Please try again. If the problem persists, contact the My webMethods Server Administrator."},

		{"POP.003.0136", "Cannot install component \"{0}\" because it requires \"{1}\" to be installed first."},
		{"POP.003.0137", "Unable to create with unknown type: \"{0}\"."},
		{"POP.003.0138", "Not available."},
		{"POP.003.0139", "Component \"{0}\" installation failed. System state is recovered by uninstalling the component. Original error: {1}"},
		{"POP.003.0140", "Component \"{0}\" installation failed. System state is recovered by reinstalling the previous version of the component. Original error: {1}\""},

		{"POP.003.0141", "The username/password you entered is invalid."},
		{"POP.003.0142", "Invalid principal type: \"{0}\"."},
		{"POP.003.0143", "{0} cannot set policy on {1}."},
		{"POP.003.0144", "{0} cannot remove policy from {1}."},
			
		{"directory-root.name", "Directory Services"},
		{"directory-root.description", "Root of the directory services."},
		{"POP.003.0145", "Item"},
		
		{"POP.003.0146", "{0} cannot modify the members of group: {1}"},
		{"POP.003.0147", "{0} cannot modify the membership of principal: {1}"},
		{"POP.003.0148", "Command Error, Parent is not a container. Class= {0}"},
		{"POP.003.0149", "Unable to find ancestor \"{0}\" of resource \"{1}\""},
		{"POP.003.0150", "{0} cannot create users or groups in the \"{1}\" directory service."},
		{"POP.003.0151", "{0} cannot modify the members of role: {1}"},
		{"POP.003.0152", "skin property \"{0}\" not found"},
		{"build.unknown", "Unknown"},
		{"POP.003.0153", "{0} cannot add a {2} to {1}."},
		{"POP.003.0154", "{0} cannot remove a {2} from {1}."},
		{"POP.003.0155", "My webMethods Server webspace {0} should have an valid alias"},
		{"POP.003.0156", "Unclosed skin property: \"{1}\".  Please close with \"]."},

		{"POP.003.0160", "Failed to resolve wiring for property \"{0}\""},
		{"POP.003.0161", "Failed to find rule editing context expression list \"{0}\""},
		
		{"POP.003.0162", "A group cannot be a member of itself."},
		{"default.portlet.category", "Default"},
		
		{"automatic.versioning","Automatic versioning on update."},

		{"POP.003.0163", "Invalid username or Password."},
		{"POP.003.0164", "{0} cannot copy {1}."},
		{"POP.003.0165", "{0} cannot clone {1}."},
		{"POP.003.0166", "{0} is a system component. And will not be uninstalled."},
		{"POP.003.0167", "Too many failed login attempts for: \"{0}\".  You may try to login again in {1} minutes."},
		{"POP.003.0168", "Password has expired for: \"{0}\". Please contact an administrator to reset your password."},
        {"POP.003.0169", "{0} is reserved and cannot be used for an alias."},
        
        {"POP.003.0170", "Failed to load thing {0} from parent container {1}, error={2}"},
        {"POP.003.0171", "The uploaded file type is not allowed. The allowed file extensions are: {0}"},
        {"POP.003.0172", "Unexpected error while getting the groups for user: \"{0}\"."},
        {"POP.003.0173", "Unexpected error while getting the roles for user: \"{0}\"."},
        {"POP.003.0174", "A role cannot be a member of a group."},
        {"POP.003.0175", "The \"{0}\" web application has the same context path \"{1}\", as \"{2}\" which is already installed. You cannot install two applications with the same context path."},
        {"POP.003.0176", "The one-time password is missing or invalid."}

		};

		// Returns the array built on this call. ListResourceBundle keeps its own map of the pairs
		// after the first load, and ResourceBundle.getBundle caches bundle instances. A changed
		// row therefore shows up only once a new instance of this class is loaded.
		return ret;

	}
 }
