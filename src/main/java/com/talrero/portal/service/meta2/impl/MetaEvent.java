package com.talrero.portal.service.meta2.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaEvent;
import com.talrero.rtl.event.Event;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells the other cluster nodes to refresh meta data; the event ID is one of the
 * IMetaEventService.MESSAGE_* codes, which the receiving MetaEventService handles itself.
 * Subclasses carrying other IDs apply their effect in onEvent.
 */
public class MetaEvent extends Event implements IMetaEvent
{
	private static final long serialVersionUID = -3170925683129405472L;

	protected int m_eventID;

	/**
	 * Leaves the event ID at 0 until setEventID is called.
	 */
	public MetaEvent()
	{
	}

	public MetaEvent(int eventID)
	{
		m_eventID = eventID;
	}

	public int getEventID()
	{
		return m_eventID;
	}

	public void setEventID(int eventID)
	{
		m_eventID = eventID;
	}

	/**
	 * A plain meta event carries no action for IDs the event service does not know.
	 */
	public void onEvent(IMetaContext context)
	{
		// The logger name is MetaEvent even for subclasses that call this method.
		Logger logger = LoggerFactory.getLogger(MetaEvent.class);
		// The guard avoids building the message, and calling context.toString(), when debug
		// logging is off.
		if (logger.isDebugEnabled())
			logger.debug("No refresh action for meta event " + m_eventID + " in context " + context);
	}

	public String toString()
	{
		// The runtime class name, so each subclass shows its own.
		return getClass().getName() + "[eventID=" + m_eventID + "]";
	}
}
