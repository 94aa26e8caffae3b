/*
 * Binds one rule ID from a RulesMapObject lookup to an action that fires it against the current
 * task. fire does nothing when the ID is null, which is what an unmatched name lookup yields. Only
 * routing rules are evaluated, and afterwards the task's distribution is updated.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuleWrapper
{
 	private Logger logger = LoggerFactory.getLogger(getClass());

 	private final RulesMapObject rulesMapObject;
 	IThingID ruleID;
 	public RuleWrapper(RulesMapObject rulesMapObject, IThingID ruleID)
 	{
 		this.rulesMapObject=rulesMapObject;
 		this.ruleID=ruleID;
 	}

 	public void fire()
 	{
 		if(ruleID==null)
 		{
 			if ( logger.isDebugEnabled() )
 				logger.debug("No rule specified to fire");
 			return;
 		}
 		try
 		{
 			IURI taskURI = TaskHelper.getCurrentTaskURI();
 			TaskMechanics tm = (TaskMechanics)TaskHelper.getTaskMechanics();
			TaskRuleContext taskRuleContext= rulesMapObject.taskRuleContext;
			// If the shared faces context has been released, a new rule context is built from the
			// task's definition for this call only; rulesMapObject keeps its old one.
			if(taskRuleContext.getFacesContext().isReleased())
		    	//init task rule context
				taskRuleContext = TaskFacesHelper.initTaskRuleContext(tm.getTask(taskURI).getTaskDefinitionURI());	
			if("routing".equals(rulesMapObject.ruleType))
			{
				tm.m_taskChangeHandler.evaluateDistribRule(taskRuleContext,ruleID, taskURI,rulesMapObject.ruleType);
                TaskChangeHandler.updateDistribution(taskURI);
            }
 		}
 		catch(Exception e)
 		{
 			logger.warn(e.getMessage(), e);
 		}
 	}
}
