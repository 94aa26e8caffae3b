package com.talrero.portal.portlet.wm_xt_portalrules.mechanics;

import com.talrero.portal.event.impl.SystemEvent;
import com.talrero.portal.event.rules.IRuleChangedEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.IUsingPortletClassloader;

/**
 * The PortalRuleChangedEvent class represents an event that identifies
 * the rule container that changed.
 */
public class PortalRuleChangedEvent extends SystemEvent implements IRuleChangedEvent, IUsingPortletClassloader
{
	//-------------------------------------------------------------------------
	// MEMBERS
	//-------------------------------------------------------------------------

	IThingID m_ruleContainer = null;
	
	//-------------------------------------------------------------------------
	// CONSTRUCTORS
	//-------------------------------------------------------------------------

	/**
	 * Instantiates a new PortalRuleChangedEvent.
	 *
	 * @param ruleContainer The ID of the rule container that changed
	 */
	public PortalRuleChangedEvent(IThingID ruleContainer)
	{
		// The event carries no source; listeners read the changed container from getRuleContainer.
		super(null);
		m_ruleContainer = ruleContainer;
	}

	//-------------------------------------------------------------------------
	// ACCESSORS
	//-------------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see com.talrero.portal.event.rules.IRuleChangedEvent#getRuleContainer()
	 */
	@Override
	public IThingID getRuleContainer() {
		// May return null if the event was built with a null container.
		return m_ruleContainer;
	}
}
