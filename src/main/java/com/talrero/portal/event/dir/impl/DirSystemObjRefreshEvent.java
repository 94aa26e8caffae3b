package com.talrero.portal.event.dir.impl;

import com.talrero.portal.event.dir.IDirSystemObjRefreshEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.Event;

/**
 * <p>
 * Event identifying a directory object, by its thing ID and directory type,
 * that is being refreshed.
 */
public class DirSystemObjRefreshEvent extends Event implements
		IDirSystemObjRefreshEvent
{
	private static final long serialVersionUID = 5177844065534589514L;
	/** the dir type for which a refresh is happening */
	protected int m_type;
	/** the thing id of the directory object that is being refreshed */
	protected IThingID m_thingID;

	/**
	 * Constructs the dir system obj refresh event.
	 * 
	 * @param type
	 *            the dir type for which a refresh is happening
	 * @param thingID
	 *            the thing id of the directory object that is being refreshed
	 */
	public DirSystemObjRefreshEvent(int type, IThingID thingID)
	{
		m_type = type;
		m_thingID = thingID;
	}

	// javadoc inherited
	public int getType()
	{
		return (m_type);
	}

	// javadoc inherited
	public IThingID getThingID()
	{
		return (m_thingID);
	}

	/**
	 * Equality for DirSystemObjRefreshEvents requires equal thing IDs and
	 * types.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return (false);
		if (!(obj instanceof DirSystemObjRefreshEvent))
			return (false);

		DirSystemObjRefreshEvent event = (DirSystemObjRefreshEvent) obj;
		boolean thing = false;
		boolean type = false;

		if ((event.getThingID() != null) && (getThingID() != null))
		{
			// Thing IDs are compared by string form. Two null IDs are equal, but one null ID makes
			// the events unequal.
			thing = getThingID().toString().equals(event.getThingID().toString());
		} else
		{
			thing = (getThingID() == event.getThingID());
		}

		type = getType() == event.getType();

		return (thing && type);
	}

	/**
	 * The Hashcode is calculated from the string form of the event.
	 */
	public int hashCode()
	{
		// Derived from toString, so it covers the same thing ID and type that equals compares, and
		// throws when the thing ID is null.
		return (toString().hashCode());
	}

	// javadoc inherited
	public String toString()
	{
		// getThingID() must be non-null, or this throws NullPointerException. hashCode fails the
		// same way.
		return (getClass().getCanonicalName().toString() + ": " //$NON-NLS-1$
				+ getThingID().toString() + ": " + getType()); //$NON-NLS-1$
	}
}
