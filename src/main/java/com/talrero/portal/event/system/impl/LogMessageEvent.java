package com.talrero.portal.event.system.impl;

import com.talrero.portal.event.impl.SystemEvent;
import com.talrero.portal.event.system.ILogMessageEvent;

import org.apache.logging.log4j.core.LogEvent;

/**
 * A super event for any event caused by system-level but cluster-visible actions. For more information, see the
 * interface contained within: {@link ILogMessageEvent}.
 * 
 *
 */
public class LogMessageEvent extends SystemEvent implements ILogMessageEvent {

	/** Version compatibility */
	private static final long serialVersionUID = 9002292649086388787L;

	/** Underlying object representing the logging event */
	protected LogEvent m_loggingEvent = null;

	/**
	 * Default constructor.
	 */
	public LogMessageEvent() {
	}

	/**
	 * Constructs the LogMessageEvent.
	 * 
	 * @param logEvent The underlying logging event.
	 */
	public LogMessageEvent(LogEvent logEvent) {
		// Log events carry no user, so a null user ID is passed to the base.
		super(null);
		// The log event is stored as given; no getter here exposes it.
		m_loggingEvent = logEvent;
	}

}
