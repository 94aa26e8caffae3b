/*
 * Steps through task URIs: hasNext and next may throw PortalException, and close ends the
 * iteration.
 */
package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;

/**
 * Iterator for list of tasks
 */
public interface ITaskListIterator
{
	boolean hasNext() throws PortalException;

	IURI next() throws PortalException;

	void close();
}
