package com.talrero.portal.portlet.impl.wm_xt_rule.mechanics;

import com.talrero.portal.event.impl.SystemEvent;
import com.talrero.portal.event.rules.IRuleChangedEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.IUsingPortletClassloader;

/**
 * Implementation of a wm_xt_rule specific rule-changed event
 * 
 */
public class RuleChangedEvent extends SystemEvent implements IRuleChangedEvent, IUsingPortletClassloader
{
	private static final long serialVersionUID = -1215520647312342259L;
	
	
	IThingID  m_ruleContainer = null;
	
	
	/**
	 * Constructor
	 * @param ruleContainer the container whose rules changed
	 */
	public RuleChangedEvent(IThingID ruleContainer)
	{
		// No event context is passed, so listeners must get the affected container from
		// getRuleContainer.
		super (null); // null event context
		m_ruleContainer = ruleContainer;
	}


	/**
	 * May return null, because the constructor stores its argument without checking it.
	 */
	public IThingID getRuleContainer()
	{
		return m_ruleContainer;
	}
}
