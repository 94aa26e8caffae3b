/*
 * Carries a role's URI, the optional account that made the change, and the role's member lists
 * before and after the update. The two constructors differ only in whether a user ID is passed.
 * Equality and hashing compare the URI and user ID by their string forms, and the member lists
 * through the list type's own equals.
 */
package com.talrero.portal.event.dir.impl;

import com.talrero.portal.event.dir.IDirRoleMembershipChangeEvent;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

/**
 * DirRoleMembershipChangeEvent describes an update of the membership of a
 * role.
 */
public class DirRoleMembershipChangeEvent extends DirPrincipalEvent implements
		IDirRoleMembershipChangeEvent
{
	private static final long serialVersionUID = 8903495122250277482L;
	/**
	 * The original role members
	 */
	protected IDirPrincipalList m_originalMembers;
	/**
	 * The updated role members
	 */
	protected IDirPrincipalList m_newMembers;

	/**
	 * The DirRoleMembershipChangeEvent constructor.
	 */
	public DirRoleMembershipChangeEvent(IURI principalURI,
			IDirPrincipalList originalMembers, IDirPrincipalList newMembers)
	{
		super(principalURI);
		m_originalMembers = originalMembers;
		m_newMembers = newMembers;
	}

	public DirRoleMembershipChangeEvent(IURI principalURI, IThingID userID,
			IDirPrincipalList originalMembers, IDirPrincipalList newMembers)
	{
		super(principalURI, userID);
		m_originalMembers = originalMembers;
		m_newMembers = newMembers;
	}

	// javadoc inherited
	public IDirPrincipalList getOriginalMembers()
	{
		return m_originalMembers;
	}

	// javadoc inherited
	public IDirPrincipalList getNewMembers()
	{
		return m_newMembers;
	}

	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (!(obj instanceof DirRoleMembershipChangeEvent))
		{
			return false;
		}

		DirRoleMembershipChangeEvent event = (DirRoleMembershipChangeEvent) obj;
		boolean principal = false;
		boolean oMembers = true;
		boolean nMembers = true;
		boolean user = false;

		// The principal match stays false when either event has no principal URI, so two events
		// that both lack a URI are not equal.
		if (((event.getPrincipalURI() != null) && (getPrincipalURI() != null)))
			principal = event.getPrincipalURI().toString().equals(
					getPrincipalURI().toString());

		// When either list is null, both must be null to match; otherwise the list type's equals
		// decides.
		if (((getOriginalMembers() != null) && (event.getOriginalMembers() != null)))
			oMembers = event.getOriginalMembers().equals(getOriginalMembers());
		else
			oMembers = (getOriginalMembers() == event.getOriginalMembers());

		if (((getNewMembers() != null) && (event.getNewMembers() != null)))
			nMembers = event.getNewMembers().equals(getNewMembers());
		else
			nMembers = (getNewMembers() == event.getNewMembers());

		// User IDs match by string form, and two events with no user ID count as matching.
		if (((getUserID() != null) && (event.getUserID() != null)))
			user = getUserID().toString().equals(event.getUserID().toString());
		else
			user = (getUserID() == event.getUserID());

		return ((principal) && (oMembers) && (nMembers) && (user));
	}

	public int hashCode()
	{
		// 1 serves as a marker that no part was hashed yet; the URI hash replaces it rather than
		// being mixed in.
		int hashcode = 1;
		if (getPrincipalURI() != null)
			hashcode = getPrincipalURI().toString().hashCode();

		if (getUserID() != null)
			hashcode ^= getUserID().toString().hashCode();

		// Only the first member of each list is mixed in, so lists that differ after their first
		// entry hash alike. The size check keeps get(0) off an empty list.
		if ((getOriginalMembers() != null) && (getOriginalMembers().size() > 0)
				&& (getOriginalMembers().get(0) != null))
			hashcode ^= getOriginalMembers().get(0)
					.toString().hashCode();

		if ((getNewMembers() != null) && (getNewMembers().size() > 0)
				&& (getNewMembers().get(0) != null))
			hashcode ^= getNewMembers().get(0).toString()
					.hashCode();

		// When the result is still 1, as when the URI, user and first members are all absent, the
		// superclass hash is used instead. This also happens if the XOR of the parts lands on 1 by
		// chance.
		if (hashcode == 1)
			hashcode = super.hashCode();

		return hashcode;
	}
}
