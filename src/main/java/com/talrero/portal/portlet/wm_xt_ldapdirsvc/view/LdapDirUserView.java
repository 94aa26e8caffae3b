/*
 * A directory user built from an LDAP entry, which adds a disabled flag fixed at construction to
 * the shared principal view. Property lookup reports the type as "user" and returns the flag for
 * "disabled". Every other name goes to the parent.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.meta2.thing.IThingID;

import netscape.ldap.LDAPEntry;

public class LdapDirUserView extends LdapDirPrincipalView implements IDirUser {

	protected boolean m_disabled;

	public LdapDirUserView(
			LDAPEntry ldapEntry, IThingID directoryServiceThingID, String dn, int type, String id, String email, boolean disabled) {
		// Without a separate name, the id also serves as the user's display name.
		this(ldapEntry, directoryServiceThingID,dn, type, id, id, email, disabled);
	}

	public LdapDirUserView(
			LDAPEntry ldapEntry, IThingID directoryServiceThingID,String dn, int type, String id, String name, String email, boolean disabled) {
		super(ldapEntry, directoryServiceThingID, dn, type, id, name, email);
		m_disabled = disabled;
	}

	public Object getProperty(String name) throws PortalException {

		if ("type".equalsIgnoreCase(name)) {
			return "user";
		}

		if ("disabled".equalsIgnoreCase(name)) {
			// Autoboxed into a Boolean from the stored flag, not read from the LDAP entry.
			return isDisabled();
		}

		// Unlike the group view, "groupName" gets no alias here and falls through to the entry or
		// the service.
		return super.getProperty(name);
	}

	public boolean isDisabled() throws PortalException {
		return m_disabled;
	}
}
