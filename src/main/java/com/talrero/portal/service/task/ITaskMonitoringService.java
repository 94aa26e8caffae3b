package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;

import java.util.Map;

/**
 * Internal service for the Task Engine responsible for publication of task and
 * generic events.
 * 
 */
public interface ITaskMonitoringService extends ITaskComponent
{
	/**
	 * Send a task created/deleted event.
	 * 
	 * @param currTask the information object for a newly created/deleted task
	 * @param prevTask the previous state of the task, or <code>null</code> if the task is newly created
	 * @throws PortalException
	 */
	void publishTaskEvent(ITask currTask, ITask prevTask)
		throws PortalException;
	
	/**
     * Publish generic event from Portal
     * 
	 * @param eventName
	 * @param utfAsciiEqUtf8
	 * @throws PortalException
	 */
	void publishGenericEvent (String eventName, Map<String, String> utfAsciiEqUtf8)
	throws PortalException;
	
    /**
     * Set configuration 
     * 
     * @param configurationName
     * @throws PortalException
     */
	void pushConfiguration (String configurationName)
	throws PortalException;
}
