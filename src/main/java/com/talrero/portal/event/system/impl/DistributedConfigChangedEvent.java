package com.talrero.portal.event.system.impl;

import com.talrero.portal.event.impl.SystemEvent;
import com.talrero.portal.event.system.IDistributedConfigChangedEvent;

/**
 * <p>
 * This event is sent to notify all nodes in a cluster that the distributed server configuration that has been changed
 * and that their local copy of the config needs to be updated.
 * 
 *
 */
public class DistributedConfigChangedEvent extends SystemEvent implements IDistributedConfigChangedEvent {

	private static final long serialVersionUID = 4560547734743589359L;

	/**
	 * Relative name of the config file.
	 */
	protected String m_configFileName = null;

	/**
	 * Default constructor.
	 */
	public DistributedConfigChangedEvent() {
	}

	/** Constructs DistributedConfigChangedEvent. */
	public DistributedConfigChangedEvent(String configFileName) {
		// No user is tied to this event, so the base receives a null user ID.
		super(null);
		// Relative file name; null when the default constructor was used.
		m_configFileName = configFileName;
	}

	/**
	 * Returns the relative name of the changed config file.
	 */
	public String getConfigFileName() {
		return m_configFileName;
	}

}
