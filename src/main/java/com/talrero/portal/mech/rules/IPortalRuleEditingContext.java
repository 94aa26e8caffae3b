package com.talrero.portal.mech.rules;

import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.edit.IRuleEditingContext;

import java.util.List;

/**
 * Extends IRuleEditingContext to add methods that are specific to Portal.
 * 
 */
public interface IPortalRuleEditingContext extends IRuleEditingContext
{
	/**
	 * Return a list of <code>IExpressionNode</code>s for this identifier.  The nodes
	 * returned here will be the ones on which a rule expression will be built in the
	 * rule editing interface.
	 * @param includeFunctions if true, functions should be included - otherwise, they
	 *   should be excluded from the list
	 * @param addOperatorsIfMissing if true, typical binary operators will be added
	 */
	public List getExpressionNodeList( boolean includeFunctions, boolean addOperatorsIfMissing ) throws RuleException;

}
