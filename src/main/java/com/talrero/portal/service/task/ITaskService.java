package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;

import java.io.Serializable;
import java.util.Map;

/**
 * Service interface for creating and updating tasks, as well as obtaining
 * information about tasks.
 */
public interface ITaskService extends ITaskComponent
{
	/**
	 * Creates a task.
	 * 
	 * @param sourceURI
	 * @param taskTypeURI
	 * @param taskData
	 * @return the unique key (thing ID) of the task that can be used to get a task or to update the task.
	 * @throws PortalException
	 */
	IURI createTask(IURI sourceURI, IURI taskTypeURI, Serializable taskData)
			throws PortalException;
	
	/**
	 * The caller supplies the task ID, so it must not collide with an existing task.
	 */
	IURI createTaskForMigration(IURI sourceURI, IURI taskTypeURI, Serializable taskData, Integer taskId) 
	throws PortalException;

	/**
	 * Creates a task.
	 * 
	 * @param sourceURI
	 * @param taskTypeURI
	 * @return the unique key (thing ID) of the task that can be used to get a task or to update the task.
	 * @throws PortalException
	 */
	IURI createTask(IURI sourceURI, IURI taskTypeURI)
			throws PortalException;

	/**
	 * Updates a task.
	 * 
	 * @param updateCtx
	 * @param fieldValues
	 * @param validate
	 * @param notify
	 * @throws PortalException
	 */
	void updateTask(ITaskUpdateContext updateCtx, Map<String, ?> fieldValues, boolean validate, boolean notify)
			throws PortalException;
	/**
	 * This is the same as the four-argument form, with notification left to the implementation's
	 * default.
	 */
	void updateTask(ITaskUpdateContext updateCtx, Map<String, ?> fieldValues, boolean validate)
			throws PortalException;

	/**
	 * Replaces the task data.
	 * 
	 * @param updateCtx
	 * @param taskData
	 * @throws PortalException
	 */
	void updateTaskData(ITaskUpdateContext updateCtx, Object taskData)
			throws PortalException;
	
	/**
	 * Sets TASK_INFO.pendingUpdate = TASK_INFO.pendingUpdate -1
	 * Is used in case the task is created and updated immediately. The update and send
	 * notification must be performed after the transaction is committed. In order to do this
	 * the updateTask is invoked with URI containing the ID of TASK_INFO.pendingUpdate which holds
	 * the data which was set during creation and must be saved and notified for. After the 
	 * database transaction is committed and the code has reached "notifyTaskChanges" the method 
	 * "commit" must be invoked which will set the value of TASK_INFO.pendingUpdate = 0 which indicates
	 * that the task is no longer pending for update.
	 * 
	 * @param taskURI
	 */
	void completeTaskPendingUpdate(IURI taskURI)
	throws PortalException;
	
	/**
	 * Creates an update context - an object which is passed as a parameter to some methods
	 * used to modify task state (e.g.: updateTask, updateTaskData).
	 *
	 * @param sourceURI
	 *            - the source initiating the change
	 * @param taskURI
	 *            - a URI referencing the task to be changed
	 * @return
	 */
	ITaskUpdateContext createUpdateContext(IURI sourceURI, IURI taskURI)
			throws PortalException;

	/**
	 * Returns the task URI that has the specified external ID.  If there is no task
	 * that has the external ID, then returns null.
	 * 
	 * @param externalTaskID the external task ID, typically the BpmTask ID.
	 * @return the URI for the task with the specified external ID
	 * @throws PortalException if there was a problem obtaining the task URI
	 */
	IURI getTaskURIByExternalID(String externalTaskID)
			throws PortalException;

	/**
	 * Returns a task record.
	 * 
	 * @param taskURI URI that identifies the task, normally obtained when creating a task
	 * @return the task object
	 * @throws PortalException if there is a problem obtaining the task object or 
	 * the object referenced by the URI is not a task
	 */
	ITask getTask(IURI taskURI)
			throws PortalException;

	/**
	 * Return the serialized object associated to the task. If the 'useCache'
	 * parameter is set, the object could be returned from cache without loading
	 * its content from the database. In that case, don't change the returned
	 * object's attributes.
	 * 
	 * @param taskURI the URI of the task, obtained from createTask method
	 * @param useCache the flag indicating if taskData might be cached
	 * @param userClassLoader the classloader to be used when deserializing the taskData
	 * @return
	 * @throws PortalException
	 */
	Object getTaskData(IURI taskURI, boolean useCache, ClassLoader userClassLoader)
		throws PortalException;
	
	/**
	 * Removes a taskData from data base
	 * @param taskURI
	 * @throws PortalException
	 */
	void deleteTaskData(IURI taskURI) throws PortalException;

	/**
	 * Checks whether the specified task is mutable or not.
	 * 
	 * @param taskURI  the URI of the task in question
	 * @return true if the task can be edited
	 */
	boolean isTaskMutable(IURI taskURI)
		throws PortalException;
	
	/**
	 * Checks whether BpmTask from TaskInfo is on the same version as the one
	 * we are updating.
	 * @param taskURI 
	 * @param newBPMTaskVersion
	 * @return
	 * @throws PortalException
	 */
	boolean isTaskUptoDate(IURI taskURI, int newBPMTaskVersion)
		throws PortalException;

	/**
	 * Flush the task cache for the given task.
	 */
	public void flushTaskCache(IURI taskURI);
	
	/**
	 * Flush cache for serialized task data of the given task.
	 */
	public void flushTaskDataCache(IURI taskURI);
}
