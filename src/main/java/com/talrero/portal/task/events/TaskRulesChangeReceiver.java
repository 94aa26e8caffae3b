/*
 * Filters portal create, update and delete events down to local changes of scheduling rules. Each
 * one is forwarded to a RuleChangeUpdater, which applies rule-driven schedule changes to the
 * shared store. The RescheduleHandler is built on that same updater and is switched on and off
 * together with the three listener registrations. TaskOrchestratorManager calls activate only once
 * the portal is ready, and reaches both objects through the getters.
 */
package com.talrero.portal.task.events;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.caf.rules.IRule;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.add.ICreateEvent;
import com.talrero.portal.event.modify.IUpdateEvent;
import com.talrero.portal.event.remove.IDeleteEvent;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.task.events.orchestrator.ITaskOrchestratorStore;
import com.talrero.portal.task.events.orchestrator.impl.RescheduleHandler;
import com.talrero.portal.task.events.orchestrator.impl.RuleChangeUpdater;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;

import java.util.Properties;

import org.slf4j.Logger;

public class TaskRulesChangeReceiver implements IUpdateEvent.IListener, ICreateEvent.IListener, IDeleteEvent.IListener
{
    private static Logger logger = LoggingUtils.getLogger(TaskOrchestratorManager.TEO_LOGGER_CATEGORY, TaskRulesChangeReceiver.class);
    
    private RuleChangeUpdater ruleUpdater;
    private RescheduleHandler rescheduleHandler;
    
    public TaskRulesChangeReceiver(ITaskOrchestratorStore store, Properties props)
    {
        // The updater must exist first, because the reschedule handler is constructed around it.
        ruleUpdater = new RuleChangeUpdater(store, props);
        rescheduleHandler = new RescheduleHandler(ruleUpdater);
    }
    public void activate()
    {
        logger.info("Adding ICreateEvent listener");
        ICreateEvent.Listeners.add(this);

        logger.info("Adding IDeleteEvent listener");
        IDeleteEvent.Listeners.add(this);

        logger.info("Adding IUpdateEvent listener");
        IUpdateEvent.Listeners.add(this);
        
        rescheduleHandler.activate();
    }
    
    public void deactivate()
    {
        logger.debug("Removing ICreateEvent listener");
        ICreateEvent.Listeners.remove(this);

        logger.debug("Removing IDeleteEvent listener");
        IDeleteEvent.Listeners.remove(this);
        
        logger.debug("Removing IUpdateEvent listener");
        IUpdateEvent.Listeners.remove(this);
        
        rescheduleHandler.deactivate();

    }
    
    public RuleChangeUpdater getRuleUpdater()
    {
        return ruleUpdater;
    }
    
    public RescheduleHandler getRescheduleHandler()
    {
        return rescheduleHandler;
    }
    
    /* Check if the specified rule is a schedule rule. The rule must be either
     * - a type rule with ruleType attribute set to 'schedule', or
     * - a global task schedule rule
     * 
     */
    private boolean isScheduledRule(IThingID ruleID)
    {
        // Type rules qualify only when their ruleType attribute equals "schedule" exactly; a
        // missing attribute is null, and "schedule".equals(null) is false. A type rule that cannot
        // be loaded counts as not scheduled, so its event is dropped after a warning.
        if (TaskHelper.isRuleType(ruleID))
        {
            try
            {
                IRule rule = TaskHelper.getRule(ruleID);
                String ruleType = (String)rule.getAttributes().get("ruleType");
                if ( !"schedule".equals( ruleType ) )
                    return false;
                else
                    return true;
            }
            catch (PortalException e)
            {
                logger.warn("Could not get rule ", e);
                return false;            
            }
        }
        else if (TaskOrchestratorUtil.isGlobalTaskScheduleRule(ruleID))
            return true;
        else
            return false;
    }
    
    /* (non-Javadoc)
     * @see ICreateEvent#onEvent(ICreateEvent)
     */
    public void onEvent(ICreateEvent ev)
    {
        IThingID ruleId = ev.getAddedID();
        // Only events raised on this node are handled, and this filter runs before any updater
        // call. The rule ID comes from getAddedID here, from getContaineeID for deletes and from
        // getThingId for updates.
        if (ev.isLocalEvent() && isScheduledRule(ruleId))
        {
            logger.debug("rule schedule create event received by task orchestrator");
            try {
                ruleUpdater.createByRule(ruleId);
            } catch (PortalException pe) {
                // Failures are logged and not rethrown, so an error for one rule does not reach
                // the event publisher.
                logger.warn("Could not process rule schedule create event " + ev, pe);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see IDeleteEvent#onEvent(IDeleteEvent)
     */
    public void onEvent(IDeleteEvent ev)
    {
        IThingID ruleId = ev.getContaineeID();
        if (ev.isLocalEvent() && isScheduledRule(ruleId))
        {
            logger.debug("rule schedule delete event received by task orchestrator");
            try {
                ruleUpdater.deleteByRule(ruleId);
            } catch (PortalException pe) {
                logger.warn("Could not process rule schedule delete event " + ev, pe);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see IUpdateEvent#onEvent(IUpdateEvent)
     */
    public void onEvent(IUpdateEvent ev)
    {
        IThingID ruleId = ev.getThingId();
        if (ev.isLocalEvent() && isScheduledRule(ruleId))
        {
            logger.debug("rule schedule update event received by task orchestrator");
            try 
            {
                // A disabled rule is handled exactly like a deletion and its schedules are
                // removed. An enabled rule is updated with false, unlike the true passed by
                // TaskOrchestratorManager.updateByRule.
                boolean ruleEnabled = TaskHelper.isRuleEnabled(ruleId);
                if (ruleEnabled)
                {
                    ruleUpdater.updateByRule(ruleId, false);
                }
                else 
                {
                    ruleUpdater.deleteByRule(ruleId);
                }
                
            } catch (PortalException pe) {
                logger.warn("Could not process rule schedule update event " + ev, pe);                
            }               
        }
    }



}
