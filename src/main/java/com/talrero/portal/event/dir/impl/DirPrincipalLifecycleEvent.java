package com.talrero.portal.event.dir.impl;

import com.talrero.portal.event.dir.IDirPrincipalLifecycleEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

/**
 * DirPrincipalLifecycleEvent describes an action that was taken against a
 * principal, e.g. the principal was created or deleted, or its group or role
 * membership changed.
 * 
 */
public class DirPrincipalLifecycleEvent extends DirPrincipalEvent implements
		IDirPrincipalLifecycleEvent
{
	private static final long serialVersionUID = 775229737374177304L;
	/**
	 * Describes the action that created the event
	 */
	protected int m_action;

	/**
	 * Creates the event without the account that performed the change.
	 * 
	 * @param principalURI
	 *            URI of the principal which was affected by the action that
	 *            this event describes
	 * @param action
	 *            defines the action that created this event
	 */
	public DirPrincipalLifecycleEvent(IURI principalURI, int action)
	{
		// The account is left null, so this event equals another only if that one also has no
		// account.
		this(principalURI, action, null);
	}

	/**
	 * See above. This constructor allows setting of the account that performed
	 * the change which fired this event.
	 * 
	 * @param principalURI
	 *            URI of the principal which was affected by the action that
	 *            this event describes
	 * @param action
	 *            defines the action that created this event
	 * @param userID
	 *            the account that performed the change
	 */
	public DirPrincipalLifecycleEvent(IURI principalURI, int action,
			IThingID userID)
	{
		super(principalURI, userID);
		m_action = action;
	}

	// javadoc inherited
	public int getAction()
	{
		return m_action;
	}

	// javadoc inherited
	public String toString()
	{
		String string = super.toString();
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(string);
		stringBuilder.append("; action=");

		int action = getAction();
		// Only -1 through 4 get a name; any other action code adds nothing after "action=".
		switch (action)
		{
		case -1:
			stringBuilder.append("ACTION_PRE_INITIALIZE");
			break;

		case 0:
			stringBuilder.append("ACTION_INITIALIZED");
			break;

		case 1:
			stringBuilder.append("ACTION_CREATED");
			break;

		case 2:
			stringBuilder.append("ACTION_DELETED");
			break;

		case 3:
			stringBuilder.append("ACTION_GROUP_MEMBERSHIP_CHANGED");
			break;

		case 4:
			stringBuilder.append("ACTION_ROLE_MEMBERSHIP_CHANGED");
			break;
		}

		return stringBuilder.toString();
	}

	/**
	 * Equality for DirPrincipalLifecycleEvent objects requires equal Principal
	 * URIs, actions and user IDs.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		if (!(obj instanceof DirPrincipalLifecycleEvent))
			return false;

		DirPrincipalLifecycleEvent dirPrincEvent = (DirPrincipalLifecycleEvent) obj;
		boolean principal = false;
		boolean action = false;
		boolean user = false;

		// If either principal URI is null, principal stays false, so the two events are never
		// equal, even to each other or to themselves.
		if ((getPrincipalURI() != null)
				&& (dirPrincEvent.getPrincipalURI() != null))
		{
			// URIs and user IDs are compared by their string forms, not by their own equals.
			principal = getPrincipalURI().toString().equals(
					dirPrincEvent.getPrincipalURI().toString());
		}

		action = getAction() == dirPrincEvent.getAction();

		if ((getUserID() != null) && (dirPrincEvent.getUserID() != null))
		{
			user = getUserID().toString().equals(
					dirPrincEvent.getUserID().toString());
		} else
		{
			// When either user ID is null, the events match only if both are null.
			user = getUserID() == dirPrincEvent.getUserID();
		}

		return (principal && action && user);
	}

	/**
	 * The Hashcode calculation is simplified just using the principal URI and
	 * the action.
	 */
	public int hashCode()
	{
		// A null principal URI throws here. User ID is left out, so events differing only by
		// account share a hash.
		return getPrincipalURI().toString().hashCode() + getAction();
	}
}
