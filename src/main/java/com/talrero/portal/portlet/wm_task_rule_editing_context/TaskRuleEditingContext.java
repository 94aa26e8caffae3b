/*
 * Specializes the portal rule editing context for task rules. Every committed rule and every new
 * editing session is tagged with the configured rule type, and sessions also carry the task
 * definition URI. The storage alias joins three parts: the task's type id, read through the
 * mechanics view of the task definition (or "global" when no definition is set), a short form of
 * the rule type, and a fixed suffix. For example, a distribution rule on task type id X is stored
 * under "X.distrib.rule.editing.context.xml". The public rule type and object name constants are
 * not read anywhere else in this class.
 */
package com.talrero.portal.portlet.wm_task_rule_editing_context;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.RuleParseException;
import com.talrero.caf.rules.edit.IRuleEditingSession;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.rules.impl.BasePortalRuleEditingContext;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.portlet.wm_task_rule_editing_context.resources.Task_rule_editing_contextResources;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Map;
import java.util.ResourceBundle;

public class TaskRuleEditingContext extends BasePortalRuleEditingContext  
{
	public static final String RULE_TYPE_DISTRIBUTION = "distribution";
	public static final String RULE_TYPE_DELEGATION = "delegation";
	public static final String RULE_TYPE_CHANGE = "change";
	public static final String RULE_TYPE_SCHEDULE = "schedule";
	public static final String RULE_TYPE_FILTER = "filter";
	public static final String RULE_TYPE_FILTER_ALT = "distribution.filter";

	public static final String OBJECT_NAME_TASK = "task";
	public static final String OBJECT_NAME_TASK_DATA = "task_data";
	public static final String OBJECT_NAME_PRINCIPAL = "principal";
	public static final String OBJECT_NAME_NEW_TASK = "new_task";
	public static final String OBJECT_NAME_OLD_TASK = "old_task";
	public static final String OBJECT_NAME_UPDATED_TASK = "updated_task";
	public static final String OBJECT_NAME_NEW_TASK_DATA = "new_task_data";
	public static final String OBJECT_NAME_OLD_TASK_DATA = "old_task_data";
	public static final String OBJECT_NAME_UPDATED_TASK_DATA = "updated_task_data";
	public static final String OBJECT_NAME_TASK_APP = "task_application";
	
	/**
	 * When this is null, getTaskName returns "global", so every task shares one storage alias per
	 * rule type.
	 */
	protected IURI m_taskDefinitionURI;
	protected String m_ruleType;

	public TaskRuleEditingContext(Object id, IURI rulesStorageFolderURI, String ruleType,
	                              IURI taskDefinitionURI)
	{
		super(id, rulesStorageFolderURI);
		m_ruleType = ruleType;
		m_taskDefinitionURI = taskDefinitionURI;
	}

	@Override
	public IRule commitRule(IRuleEditingSession session, String conditionText, String resultText, 
	                         Map variables, Map attributes)
	    throws com.talrero.caf.rules.RuleException, RuleParseException
	{
		// The attributes map is written to, so callers must pass a non-null, mutable map. This
		// entry replaces any "ruleType" value the caller put there.
		attributes.put("ruleType", m_ruleType);
		return super.commitRule(session, conditionText, resultText, variables, attributes);
	}

	@Override
	public IRuleEditingSession createNewSession(IRuleBuilder ruleBuilder, IRule rule, boolean isDesignTime) throws com.talrero.caf.rules.RuleException
	{
		IRuleEditingSession res = super.createNewSession(ruleBuilder, rule, isDesignTime);
		// The attributes are set after the superclass builds the session, so these two entries
		// override any values the superclass placed under the same keys.
		res.getAttributes().put("ruleType", m_ruleType);
		res.getAttributes().put("taskDefinitionURI", m_taskDefinitionURI);
		return res;
	}

	protected Class<? extends ResourceBundle> getResourceBundleClass()
	{
		return Task_rule_editing_contextResources.class;
	}

	protected String getAliasForRuleEditingContextStorage() throws PortalException
	{
		// alias for the rule_editing_context instance object
		String taskName = getTaskName();
		// Worked example: a "filter" rule with no task definition gives
		// "global.distrib.filter.rule.editing.context.xml".
		return taskName + "." + getAliasForRuleType()+".rule.editing.context.xml";
	}
	
	private String getTaskName() throws PortalException
	{
		if(m_taskDefinitionURI == null)
			return "global";
		IMechanicsManager manager = PortalSystem.getComponentProvider(IMechanicsManager.class);
		// The cast assumes the mechanics for a task definition are viewable; other mechanics would
		// throw ClassCastException here.
		IViewableMechanics vm = (IViewableMechanics) manager.getMechanics(m_taskDefinitionURI);
		IView view = vm.view(m_taskDefinitionURI);
		// If the view has no task_type_id, string concatenation in the alias method yields a
		// "null." prefix.
		return (String)view.getProperty("task_type_id");
	}
	
	private String getAliasForRuleType()
	{
		// "filter" and "distribution.filter" both map to "distrib.filter", so they share one
		// stored context per task. Any other type passes through unchanged, and a null type
		// appears as "null" in the alias.
		if(RULE_TYPE_DISTRIBUTION.equals(m_ruleType))
			return "distrib";
		else if(RULE_TYPE_FILTER.equals(m_ruleType) || RULE_TYPE_FILTER_ALT.equals(m_ruleType))
			return "distrib.filter";
		else
			return m_ruleType;
	}
}
