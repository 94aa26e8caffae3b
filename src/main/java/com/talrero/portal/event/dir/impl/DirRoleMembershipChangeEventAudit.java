/*
 * Adds an integer action to the role membership change event. The first two constructors leave the
 * action at 0, and setAction can change it later. Because equals and hashCode are inherited, the
 * action plays no part in equality.
 */
package com.talrero.portal.event.dir.impl;

import com.talrero.portal.event.dir.IDirRoleMembershipChangeEvent;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

/**
 * DirRoleMembershipChangeEvent for Auditing, carrying an additional action.
 * 
 */
public class DirRoleMembershipChangeEventAudit extends
		DirRoleMembershipChangeEvent implements IDirRoleMembershipChangeEvent
{
	private static final long serialVersionUID = -3446590855771636645L;
	/**
	 * Unlike the other fields, this one is mutable after construction through setAction.
	 */
	protected int action;

	/**
	 * The DirRoleMembershipChangeEventAudit constructor.
	 */
	public DirRoleMembershipChangeEventAudit(IURI principalURI,
			IDirPrincipalList originalMembers, IDirPrincipalList newMembers)
	{
		super(principalURI, originalMembers, newMembers);
	}

	public DirRoleMembershipChangeEventAudit(IURI principalURI,
			IThingID userID, IDirPrincipalList originalMembers,
			IDirPrincipalList newMembers)
	{
		super(principalURI, userID, originalMembers, newMembers);
	}

	public DirRoleMembershipChangeEventAudit(IURI principalURI,
			IThingID userID, IDirPrincipalList originalMembers,
			IDirPrincipalList newMembers, int newAction)
	{
		super(principalURI, userID, originalMembers, newMembers);
		action = newAction;
	}

	public int getAction()
	{
		return (action);
	}

	public void setAction(int newAction)
	{
		action = newAction;
	}
}
