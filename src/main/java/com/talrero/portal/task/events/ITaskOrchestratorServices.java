package com.talrero.portal.task.events;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITaskComponent;
import com.talrero.portal.service.task.ITaskDefinition;

/**
 * The interface exposed by the Task Event Orchestrator runtime component. The
 * OSGi Declarative Services runtime is used to publish the component.
 * 
 */
public interface ITaskOrchestratorServices extends ITaskComponent
{    
    /**
     * Update custom task instances by the specified rule and schedule
     * 
     * @param ruleID scheduled rule ID
     * @throws PortalException
     */
    void updateByRule(IThingID ruleID) throws PortalException;
    
    /**
     * Update all custom task instances by system rules and schedules
     * 
     * @throws PortalException
     */
    void recalculateAllRules() throws PortalException;
    
    /**
     * Retrieve custom task rescheduler interface
     * 
     * @return ITaskTypeReschedule
     * @throws PortalException
     */
    ITaskTypeReschedule getRescheduler() throws PortalException;
    
    /**
     * Retrieve coordinator configuration storage
     * 
     * @throws PortalException
     */
    StorageConfig getStorageConfig() throws PortalException;
    
    /**
     * Retrieve active coordinator configuration storage
     * 
     * @throws PortalException
     */
    StorageConfig getActiveStorageConfig() throws PortalException;
    
    /**
     * Update coordinator configuration storage
     * 
     * @param newConfig storage configuration
     * @throws PortalException
     */
    void updateStorageConfig(StorageConfig newConfig) throws PortalException;
    
    /**
     * Retrieve number of all tasks to update schedule for
     * 
     * @throws PortalException
     */
    int getTotalScheduleCount() throws PortalException;
    
    /**
     * Retrieve number of tasks to update schedule for given task type
     * 
     * @param taskType
     * @throws PortalException
     */
    int getScheduleCount(ITaskDefinition taskType) throws PortalException;
    
    /**
     * Pause/Resume schedule processing
     * @param paused
     */
    public void pauseScheduleProcessing(boolean paused);
    
    /**
     * Check if schedule processing is paused
     * 
     * @return IsPaused
     */
    public boolean isScheduleProcessingPaused();
}
