package com.talrero.portal.service.task;

import com.talrero.portal.system.IURI;

/**
 * Context object passed to task update operations. Use
 * ITaskService.createUpdateContext to create! Pass the reference to the update*
 * methods for service implementation to properly treat the update.
 */
public interface ITaskUpdateContext
{
	/**
	 * Returns the source identifier supplied with this update context.
	 */
	IURI getSourceURI();

	/**
	 * Returns the task unique identifier supplied with this update context. 
	 */
	IURI getTaskURI();
}
