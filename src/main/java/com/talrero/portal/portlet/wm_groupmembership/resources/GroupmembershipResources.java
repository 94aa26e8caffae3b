/*
 * Holds the view and edit strings for the group membership portlet; the header and ldap.exceptions
 * entries carry a {0} placeholder that the caller fills in.
 */
package com.talrero.portal.portlet.wm_groupmembership.resources;

import java.util.ListResourceBundle;

public class GroupmembershipResources extends ListResourceBundle {
	protected Object[][] getContents() {
		return new Object[][] {
				{"view.no-principal", "No user or group specified."},
				{"view.header", "Groups in Which {0} Has Membership"},
				{"view.edit", "Edit"},
				{"edit.group.title", "Group Membership"},
				{"edit.membership.title", "Group Membership"},
				{"edit.submit", " Apply "},
				{"ldap.exceptions", "Unable to retrieve data from {0} ldaps"}
		};
	}
}
