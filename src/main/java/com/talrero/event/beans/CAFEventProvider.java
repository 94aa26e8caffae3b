package com.talrero.event.beans;

import com.talrero.caf.event.ICAFEvent;

public abstract class CAFEventProvider
{
	/**
	 * Event object that subclasses raise.
	 */
	protected ICAFEvent event;

	/**
	 * Raises the event.  This method is implemented by subclasses.
	 */
	public abstract void raise();
}
