/*
 * Reruns rule updates for a task type when that type's auto-recalculate schedule fires, and
 * manages that schedule through ScheduleHelper. activate registers this handler as an
 * IScheduleEvent listener and deactivate removes it, so events arrive only between those two
 * calls. onEvent reads the schedule info for the fired thing, ignores it unless its first element
 * is AUTORECALC_MARKER, and passes every rule of the named task type to the shared
 * RuleChangeUpdater. The remaining methods create, delete, pause or resume that schedule by
 * delegating to ScheduleHelper.
 */
package com.talrero.portal.task.events.orchestrator.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.system.IScheduleEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.system.IScheduleView;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.task.events.ITaskTypeReschedule;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;

import java.util.List;

import org.slf4j.Logger;

public class RescheduleHandler implements
IScheduleEvent.IListener, ITaskTypeReschedule {

    private static Logger logger = LoggingUtils.getLogger("TaskEventOrchestrator", RescheduleHandler.class);
    
    // first element of schedule output should be this marker string
    static String AUTORECALC_MARKER = "autorecalculate";
    
    /**
     * Receives every rule of the task type named by a matching event.
     */
    private RuleChangeUpdater ruleUpdater;
    
    public RescheduleHandler(RuleChangeUpdater updater) {
        this.ruleUpdater = updater;
    }
    
    public void activate() {
        logger.info("Adding IScheduleEvent listener");
        IScheduleEvent.Listeners.add(this);
    }
    
    public void deactivate() {
        logger.info("Removing IScheduleEvent listener");
        IScheduleEvent.Listeners.remove(this);
    }
    
    public void onEvent(IScheduleEvent event) {
        
        try {
            // Expected layout: element 0 is the marker and element 1 is the task type ID.
            String[] scheduleInfo = ScheduleHelper.getTEOScheduleInfo(event.getThingId());
            
            if (scheduleInfo.length == 0) {
                return; // not a schedule for this handler
            }
            
            if (!AUTORECALC_MARKER.equals(scheduleInfo[0])) {
                return; // not a schedule for this handler
            }
            
            String taskTypeID = scheduleInfo[1];
            
            ITaskDefinition taskType = TaskOrchestratorUtil.getTaskTypeDefinition(taskTypeID);
            
            if (taskType != null) {
                logger.info("Rescheduling tasks for type " + taskType.getTaskTypeID());
                
                List<IThingID> rules = TaskOrchestratorUtil.getRules(taskType, false);
                
                for (int i=0; i < rules.size(); i++) {
                    // Rules are handled in list order, each with false; a PortalException stops
                    // the loop, leaving later rules unprocessed, and is only logged.
                    ruleUpdater.updateByRule(rules.get(i), false);
                }
                
            } else {
                logger.warn("Could not find definition for task type " + taskTypeID);
            }
            
        } catch (PortalException pe) {
            // A PortalException is logged and not rethrown, so onEvent never passes one on to its
            // caller.
            logger.error("Could not process schedule event", pe);
        }
        
    }

    @Override
    public IScheduleView getAutoRecalculateSchedule(ITaskDefinition taskType) throws PortalException {
        return ScheduleHelper.getTEOSchedule(taskType);
        
    }

    @Override
    public void pauseAutoRecalculation(ITaskDefinition taskType) throws PortalException {
        logger.info("Pausing scheduled recalculation for task type " + taskType.getTaskTypeID());
        // true pauses the schedule's run state; resumeAutoRecalculation passes false for the same
        // schedule.
        ScheduleHelper.updateTEOScheduleRunState(taskType, true);
    }

    @Override
    public void resumeAutoRecalculation(ITaskDefinition taskType) throws PortalException {
        logger.info("Resuming scheduled recalculation for task type " + taskType.getTaskTypeID());
        ScheduleHelper.updateTEOScheduleRunState(taskType, false);
    }

    @Override
    public void removeAutoRecalculate(ITaskDefinition taskType) throws PortalException {
        ScheduleHelper.deleteTEOSchedule(taskType);

    }

    @Override
    public void setAutoRecalculate(ITaskDefinition taskType, String interval,
            String timeAt, long nextTime) throws PortalException {
        ScheduleHelper.createTEOSchedule(taskType, interval, timeAt, nextTime);
        
    }
}
