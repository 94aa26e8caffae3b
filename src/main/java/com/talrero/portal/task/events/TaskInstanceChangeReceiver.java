/*
 * Subscribes to custom task change notifications and forwards each locally raised event to a
 * TaskChangeUpdater, which works on the store passed in by TaskOrchestratorManager. activate and
 * deactivate add this object to, and remove it from, CustomTaskChangeHandler's subscriber list.
 * The manager calls activate only once the portal is ready.
 */
package com.talrero.portal.task.events;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.mech.task.impl.CustomTaskChangeHandler;
import com.talrero.portal.service.task.event.ITaskChangedEvent;
import com.talrero.portal.task.events.orchestrator.ITaskOrchestratorStore;
import com.talrero.portal.task.events.orchestrator.impl.TaskChangeUpdater;

import org.slf4j.Logger;

public class TaskInstanceChangeReceiver implements CustomTaskChangeHandler.ICustomTaskEventSubscriber
{
    private static Logger               logger                     = LoggingUtils.getLogger(TaskOrchestratorManager.TEO_LOGGER_CATEGORY, TaskInstanceChangeReceiver.class);
    private static final String         COMPONENT_DESCRIPTION      = "Task Event Orchestrator";   // not translated
    
    TaskChangeUpdater taskUpdater;
    
    public TaskInstanceChangeReceiver(ITaskOrchestratorStore store)
    {
        taskUpdater = new TaskChangeUpdater(store);
    }
    
    public void deliver( ITaskChangedEvent anEvent )
    {
        // Remote events are dropped, so each node updates the store only for changes raised on
        // that node.
        if (!anEvent.isLocalEvent()) {
            return;
        }
        
        logger.debug("task change event received by task orchestrator");
        
        try {
            // Throwable is caught so that any failure, errors included, is logged as a warning
            // rather than thrown back to CustomTaskChangeHandler.
            taskUpdater.updateByTaskEvent(anEvent);
        }
        catch (Throwable t)
        {
            logger.warn("Could not process received task event " + anEvent, t);
        }
    }

    public void activate()
    {
        logger.info("Adding ITaskChangedEvent listener");
        CustomTaskChangeHandler.addSubscriber(this);
    }

    public void deactivate()
    {
        logger.debug("Removing TaskChangeEvent listener");
        CustomTaskChangeHandler.removeSubscriber(this);
    }
    
    public String getDescription()
    {
        return COMPONENT_DESCRIPTION;
    }

}
