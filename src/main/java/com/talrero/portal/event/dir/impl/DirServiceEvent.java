/*
 * Records an integer action and the thing ID of a directory service. toString adds a readable
 * label for actions 0, 1 and 2 and the service ID when one is present.
 */
package com.talrero.portal.event.dir.impl;

import com.talrero.portal.event.dir.IDirServiceEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.Event;

/**
 * Event describing a directory service that was modified, added or removed.
 * 
 */
public class DirServiceEvent extends Event implements IDirServiceEvent
{
	private static final long serialVersionUID = -2473002493293608060L;
	protected int m_dirServiceAction;
	protected IThingID m_dirServiceID;

	public DirServiceEvent(int dirServiceAction, IThingID dirServiceID)
	{
		m_dirServiceAction = dirServiceAction;
		m_dirServiceID = dirServiceID;
	}

	// javadoc inherited
	public int getDirServiceAction()
	{
		return m_dirServiceAction;
	}

	// javadoc inherited
	public IThingID getDirServiceID()
	{
		return m_dirServiceID;
	}

	// javadoc inherited
	public String toString()
	{
		String string = super.toString();
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(string);
		stringBuilder.append("; action=");

		int action = getDirServiceAction();
		// An action outside 0 to 2 appends no label, so the string shows "action=" followed by
		// nothing.
		switch (action)
		{
		case 0:
			stringBuilder.append("MODIFIED");
			break;

		case 1:
			stringBuilder.append("ADDED");
			break;

		case 2:
			stringBuilder.append("REMOVED");
			break;
		}

		// A null service ID is left out of the string instead of being printed as "null".
		if (m_dirServiceID != null)
		{
			stringBuilder.append("; dirServiceId=");
			stringBuilder.append(m_dirServiceID.toString());
		}

		return stringBuilder.toString();
	}
}
