package com.talrero.portal.event.system.impl;

import com.talrero.portal.event.impl.SystemEvent;
import com.talrero.portal.event.system.IContentSystemEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * A super event for any event caused by administrator-level but cluster-visible actions. For more information, see the
 * interface contained within: {@link IContentSystemEvent}.
 * 
 *
 */
public class ContentSystemEvent extends SystemEvent implements IContentSystemEvent {

	/** Version compatibility */
	private static final long serialVersionUID = 5808678299932421328L;

	/** Value to store the action performed */
	protected int m_action = 0;

	/** Value to store the service name */
	protected String m_serviceName = null;

	/**
	 * Default constructor
	 */
	public ContentSystemEvent() {
	}

	/**
	 * Instantiates the ContentSystemEvent.
	 * 
	 * @param userID See {@link SystemEvent#SystemEvent(IThingID)}.
	 * @param serviceName See {@link ContentSystemEvent#getServiceName()}.
	 * @param action See {@link ContentSystemEvent#getAction()}.
	 */
	public ContentSystemEvent(IThingID userID, String serviceName, int action) {
		// Service name and action are stored after the base event records the user ID.
		super(userID);
		m_serviceName = serviceName;
		m_action = action;
	}

	/**
	 * See {@link IContentSystemEvent#getAction()}
	 */
	@Override
	public int getAction() {
		// Zero when the default constructor was used.
		return m_action;
	}

	/**
	 * See {@link IContentSystemEvent#getServiceName()}
	 */
	@Override
	public String getServiceName() {
		// Null when the default constructor was used.
		return m_serviceName;
	}

}
