package com.talrero.portal.portlet.impl.wm_xt_rule.commands;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

/**
 * Command bean for {@link GetOrderedRules}
 */
public class GetOrderedRulesCommandBean extends CommandBean
{
	private static final long serialVersionUID = -4749709264082738192L;
	
	/**
	 * Stays null until set; the command then falls back to the resourceURI property.
	 */
	protected IURI m_rootRulesContainer = null;
	
	
	/**
	 * @return the rootRulesContainer
	 */
	public IURI getRootRulesContainer()
	{
		return m_rootRulesContainer;
	}


	/**
	 * @param rootRulesContainer the rootRulesContainer to set
	 */
	public void setRootRulesContainer(IURI rootRulesContainer)
	{
		// Setting null here lets initializeBean fill the value from resourceURI.
		m_rootRulesContainer = rootRulesContainer;
	}
}
