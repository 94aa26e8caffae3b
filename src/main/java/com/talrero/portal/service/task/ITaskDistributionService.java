/*
 * Records which inboxes hold which tasks and runs task searches, either across all tasks or
 * limited to given user inboxes. Adding and removing both take an inbox, a task, a task reference
 * URI and an int inbox type. Each paged search has a TotalCount method that takes exactly the same
 * parameters. A caller can therefore fetch one page and also work out how many pages there are.
 */
package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import java.util.List;

public interface ITaskDistributionService extends ITaskComponent {

	/**
	 * Takes the same four arguments as removeTaskFromInbox, so a remove can name exactly what an
	 * earlier add stored.
	 */
	void addTaskToInbox(IURI inboxToAddURI, IURI taskURI, IURI taskReferenceURI, int inboxType )
		throws PortalException;

	void removeTaskFromInbox(IURI inboxURI, IURI taskURI, IURI taskReferenceURI, int inboxType )
		throws PortalException;

	/**
	 * Unlike removeTaskFromInbox, no inbox is named, so the removal is not tied to a single inbox.
	 */
	void removeTaskFromAll(IURI taskURI, int inboxType )
		throws PortalException;

    List<ITaskInboxEntry> listTaskInboxes(IURI taskURI, IURI processURI, IURI tpsTask, final int inboxType)
        throws PortalException;

    /**
     * Returns iterators for all tasks; the user-inbox searches below return
     * ITaskInboxListIterator, a subtype.
     */
    ITaskListIterator listAllTasks() 
        throws PortalException;
	ITaskListIterator searchAllTasks(TaskSearchQuery query) 
		throws PortalException;
	/**
	 * isBlind is a boxed Boolean, unlike the primitive flags elsewhere in this interface.
	 */
	ITaskListIterator searchAllTasks(TaskSearchQuery query, Boolean isBlind) 
			throws PortalException;
	ITaskInboxListIterator searchUserTasks(IURI userInbox, TaskSearchQuery query, boolean indexSearch, String priorityLevel) 
		throws PortalException;
	/**
	 * Same as the overload above, but accepts several inboxes at once.
	 */
	ITaskInboxListIterator searchUserTasks(IURI[] userInboxes, TaskSearchQuery query, boolean indexSearch, String priorityLevel) 
			throws PortalException;

    /**
     * Returns one page as a List rather than an iterator; the extra overload adds
     * includeCompleted.
     */
    List<ITaskSearchRecord> searchUserTasksPaged(IURI[] userInboxes, TaskSearchQueryV2 search, boolean indexSearch, boolean includeDelegated, String priorityLevel) 
	        throws PortalException;
    List<ITaskSearchRecord> searchUserTasksPaged(IURI[] userInboxes, TaskSearchQueryV2 search, boolean indexSearch, boolean includeDelegated, String priorityLevel, boolean includeCompleted) 
            throws PortalException;
    List<ITaskSearchRecord> searchAllTasksPaged(TaskSearchQueryV2 search, boolean indexSearch) 
	        throws PortalException;
    List<ITaskSearchRecord> searchAllTasksByTagPaged(TaskSearchQueryV2 search, boolean indexSearch)
            throws PortalException;
    List<ITaskSearchRecord> searchUserTasksByTagPaged(IURI[] userInboxes, TaskSearchQueryV2 search, boolean indexSearch, boolean includeDelegated)
             throws PortalException;
	/**
	 * Pass the same arguments as the paged call; with 45 matches and 20 rows per page, a caller
	 * shows 3 pages, the last holding 5.
	 */
	int searchUserTasksTotalCount(IURI[] userInboxes, TaskSearchQueryV2 search, boolean indexSearch, boolean includeDelegated, String priorityLevel) 
	        throws PortalException;
	int searchUserTasksTotalCount(IURI[] userInboxes, TaskSearchQueryV2 search, boolean indexSearch, boolean includeDelegated, String priorityLevel, boolean includeCompleted)
			throws PortalException;
    int searchAllTasksTotalCount(TaskSearchQueryV2 search, boolean indexSearch) 
	        throws PortalException;
    int searchUserTasksByTagTotalCount(IURI[] userInboxes, TaskSearchQueryV2 search, boolean indexSearch, boolean includeDelegated)
             throws PortalException;
    int searchAllTasksByTagTotalCount(TaskSearchQueryV2 search, boolean indexSearch) 
	        throws PortalException; 
	
	ITaskInboxListIterator listUserTasks(IURI userInbox, boolean indexSearch) 
		throws PortalException;
	/**
	 * Returns actor IDs for the inboxes; entireHierarchy widens the lookup.
	 */
	List<IThingID> getPrincipalActors(IURI[] userInboxes, boolean entireHierarchy) throws PortalException;

}
