/*
 * A directory group built from an LDAP entry, which adds a stored SID to the shared principal
 * view. Property lookup reports the type as "group" and treats "groupName" as an alias for "name".
 * All other names go to the parent.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirGroup;
import com.talrero.portal.service.meta2.thing.IThingID;

import netscape.ldap.LDAPEntry;

public class LdapDirGroupView extends LdapDirPrincipalView implements IDirGroup {

	protected String m_sid;

	public LdapDirGroupView(
			LDAPEntry ldapEntry,
			IThingID directoryServiceThingID,
			String dn,
			int type,
			String id,
			String email, String sid) {
		// Without a separate name, the id also serves as the group's display name.
		this(ldapEntry, directoryServiceThingID, dn, type, id, id, email, sid);
	}

	public LdapDirGroupView(
			LDAPEntry ldapEntry,
			IThingID directoryServiceThingID,
			String dn,
			int type,
			String id,
			String name,
			String email, String sid) {

		super(ldapEntry, directoryServiceThingID, dn, type, id, name, email);
		m_sid = sid;
	}

	public Object getProperty(String name) throws PortalException {
		// Checked ahead of the parent, which would otherwise answer "principal".
		if ("type".equalsIgnoreCase(name)) {
			return "group";
		}

		if ("groupName".equalsIgnoreCase(name)) {
			// Renamed rather than returned, so the parent's case-insensitive "name" branch answers
			// with getName().
			name = "name";
		}

		return super.getProperty(name);
	}

	public String getSid() {
		return m_sid;
	}
}
