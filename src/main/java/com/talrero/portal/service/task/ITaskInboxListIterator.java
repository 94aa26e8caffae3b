package com.talrero.portal.service.task;

/**
 * List Iterator specifically targeted for inbox based task retrieval
 *
 */
public interface ITaskInboxListIterator extends ITaskListIterator {
}
