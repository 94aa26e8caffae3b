package com.talrero.portal.event.system.impl;

import com.talrero.portal.event.impl.SystemEvent;
import com.talrero.portal.event.system.ILoggingConfigEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * A super event for any event caused by system-level but cluster-visible actions. For more information, see the
 * interface contained within: {@link ILoggingConfigEvent}.
 * 
 *
 */
public class LoggingConfigEvent extends SystemEvent implements ILoggingConfigEvent {

	/** Version compatibility */
	private static final long serialVersionUID = 6220731134912141054L;

	/**
	 * Default Constructor.
	 */
	public LoggingConfigEvent() {
	}

	/** Constructs the LoggingConfigEvent. */
	public LoggingConfigEvent(IThingID userID) {
		// No extra state; the type itself signals that logging configuration changed.
		super(userID);
	}
}
