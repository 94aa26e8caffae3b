package com.talrero.portal.task.events;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.view.system.IScheduleView;
import com.talrero.portal.service.task.ITaskDefinition;

/**
 * Interface to access reschedule information for custom tasks of a specific type.
 * 
 */
public interface ITaskTypeReschedule
{
    /**
     * Get rescheduling parameters for this task type.
     * 
     * @param taskType
     * @return IScheduleView object, or null if auto recalculate is not defined
     * @throws PortalException
     */
    IScheduleView getAutoRecalculateSchedule(ITaskDefinition taskType) throws PortalException;
    
    /**
     * Remove all rescheduling for this task type.
     * @param taskType
     * @throws PortalException
     */
    void removeAutoRecalculate(ITaskDefinition taskType) throws PortalException;
    
    /**
     * Set rescheduling parameters for this task type.
     * 
     * @param taskType
     * @param locale
     * @param startDate
     * @param recurrenceEndDate
     * @throws PortalException
     */
    void setAutoRecalculate(ITaskDefinition taskType, String locale, String startDate, long recurrenceEndDate) throws PortalException;

    /**
     * Pause schedule re-calculation for this task type.
     * 
     * @param taskType
     * @throws PortalException
     */
    void pauseAutoRecalculation(ITaskDefinition taskType) throws PortalException;
    
    /**
     * Resume schedule re-calculation for this task type.
     * 
     * @param taskType
     * @throws PortalException
     */
    void resumeAutoRecalculation(ITaskDefinition taskType) throws PortalException;
}
