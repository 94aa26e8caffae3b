/*
 * Keeps the database link between tasks and inboxes through stored procedures, and answers task
 * searches by handing a SearchContext of option keys to the index engine picked by each query's
 * search engine type. Each add or remove raises a distribution-changed event, but only when the
 * procedure reports affected rows. User-scoped searches first turn principal URIs into directory
 * thing IDs with getPrincipalActors, adding roles and groups on request, and processRoles turns
 * those into database ids for the context. init configures the DB index manager and registers it
 * as an OSGi service. Iterator results either take over a live worker and result set, or wrap an
 * already fetched list in SimpleTaskListIterator.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirPrincipalProvider;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingIDProxy;
import com.talrero.portal.service.meta2.type.IThingType;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.task.ITaskDistributionService;
import com.talrero.portal.service.task.ITaskInboxEntry;
import com.talrero.portal.service.task.ITaskInboxListIterator;
import com.talrero.portal.service.task.ITaskIndexManager;
import com.talrero.portal.service.task.ITaskListIterator;
import com.talrero.portal.service.task.ITaskSearchQueryExtended;
import com.talrero.portal.service.task.ITaskSearchRecord;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.service.task.IndexEngineType;
import com.talrero.portal.service.task.SearchContext;
import com.talrero.portal.service.task.SearchKey;
import com.talrero.portal.service.task.SearchKey.TE_SearchKeys;
import com.talrero.portal.service.task.TaskIndexEngineFactory;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.service.task.event.ITaskDistributionChangedEvent.DistributionChangeType;
import com.talrero.portal.service.task.event.impl.TaskDistributionChangedEvent;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Task Inbox Manager
 */
public class TaskDistributionService extends BaseComponent implements ITaskDistributionService
{

	/**
	 * Looked up in init, and stays null when the system runs in library mode.
	 */
	ITaskSystem m_taskSystem = null;
    /**
     * Resolved lazily in getPrincipalActors on the first role lookup, from the directory service
     * of the admin user, and then reused by every later call on this instance.
     */
    IDirPrincipalProvider m_principalProvider = null;

    @Override
	public void init(IComponentData componentData, String phase) throws InitializationException
	{
		super.init(componentData, phase);
		// In library mode init stops after the base initialization, so neither the task system
		// lookup nor the DB index manager registration takes place.
		if (PortalSystem.isLibraryMode())
			return;
		m_taskSystem = PortalSystem.getComponentProvider(ITaskSystem.class);
        //Register the DB task index manager as an OSGi service.
        try {
            // The singleton gets a fresh default configuration before it is registered, and the
            // "type" property carries the DB engine name so this registration can be told apart
            // from other ITaskIndexManager services.
            ITaskIndexManager<TaskDBIndexConfiguration> dbIndexMng = TaskDBIndexManager.getInstance();
            dbIndexMng.configure(new TaskDBIndexConfiguration());
            Hashtable<String, Object> props = new Hashtable<>();
			props.put("type", IndexEngineType.DB.toString());
			BundleContext ctx = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
			ctx.registerService(ITaskIndexManager.class, dbIndexMng, props);
        } catch (PortalException e) {
            // A failure in configure aborts initialization instead of leaving an unconfigured
            // manager registered.
            throw new InitializationException(e);
        }
	}

	@Override
	public void addTaskToInbox(IURI inboxSourceURI, IURI taskURI, IURI referenceURI, int type) throws PortalException
	{
		// try-with-resources releases the worker on every path, including the integrity-violation
		// path below.
		try (ISqlWorker worker = DataManager.createWorker())
		{
			IThingID inboxSourceID = TaskHelper.getThingID(inboxSourceURI);
			// The task URI is cast directly, so it has to already be an IThingID, while the source
			// and reference URIs go through TaskHelper.getThingID.
			IThingID taskID = (IThingID) taskURI;
			IThingID referenceID = TaskHelper.getThingID(referenceURI);
			// Only a missing reference is replaced, by database id 0, while the source id is
			// dereferenced as it stands.
			Object[] args = new Object[]
			{ inboxSourceID.getDbID(), taskID.getDbID(), new Integer(type), referenceID != null ? referenceID.getDbID() : new Integer(0) };
			int rowsAffected = worker.executeUpdateProc("spTaskInboxAdd", args);
			// No event is raised when the procedure changes nothing, so listeners only hear about
			// real additions.
			if (rowsAffected > 0)
				fireTaskDistributionChangedEvent(taskURI, DistributionChangeType.ADD);
		}
		catch (SQLIntegrityConstraintViolationException sqlExc)
		{
			String errorMessage = sqlExc.getMessage();
			errorMessage = "Failed to assign the task with uri " + taskURI + " to the SourceURI " + inboxSourceURI + ", check for any duplicate entries in the assignee list \n" + errorMessage;
			Exception newExc = new Exception(errorMessage);
			newExc.setStackTrace(sqlExc.getStackTrace());
			throw new PortalException(newExc);
		}
		catch (SQLException e)
		{
			throw new PortalException(e);
		}
	}

	@Override
	public void removeTaskFromInbox(IURI inboxSourceURI, IURI taskURI, IURI referenceURI, int type) throws PortalException
	{
		try (ISqlWorker worker = DataManager.createWorker())
		{
			IThingID inboxSourceID = TaskHelper.getThingID(inboxSourceURI);
			IThingID taskID = (IThingID) taskURI;
			IThingID referenceID = (IThingID) referenceURI;
			// Unlike addTaskToInbox, every id that is null here is sent as 0, and the reference
			// URI is cast directly rather than resolved through TaskHelper.
			Object[] args = new Object[]
			{ inboxSourceID != null ? inboxSourceID.getDbID() : 0, taskID != null ? taskID.getDbID() : 0, type, referenceID != null ? referenceID.getDbID() : 0 };
			int rowsAffected = worker.executeUpdateProc("spTaskInboxRemove", args);
			// The REMOVE event fires only when at least one row was affected.
			if (rowsAffected > 0)
				fireTaskDistributionChangedEvent(taskURI, DistributionChangeType.REMOVE);
		}
		catch (SQLException e)
		{
			throw new PortalException(e);
		}
	}

	@Override
	public void removeTaskFromAll(IURI taskURI, int type) throws PortalException
	{
		try (ISqlWorker worker = DataManager.createWorker())
		{
			IThingID taskID = (IThingID) taskURI;
			// Only the task id and type are passed, so no source inbox or reference narrows the
			// removal.
			Object[] args = new Object[]
			{ taskID.getDbID(), new Integer(type) };
			int rowsAffected = worker.executeUpdateProc("spTaskInboxRemoveAll", args);
			if (rowsAffected > 0)
				fireTaskDistributionChangedEvent(taskURI, DistributionChangeType.REMOVE_ALL);
		}
		catch (SQLException e)
		{
			throw new PortalException(e);
		}
	}

    @Override
    public List<ITaskSearchRecord> searchAllTasksPaged(TaskSearchQueryV2 query, boolean includeBusData) throws PortalException {
        // Each paged search builds its own SearchContext and, unlike the non-paged searches, does
        // not set LAZY_FETCH.
        SearchContext searchOptions = new SearchContext();
		searchOptions.put(TE_SearchKeys.INCLUDE_BUSINESS_DATA, includeBusData);
		return getTaskList(query,searchOptions);
    }


    @Override
    public List<ITaskSearchRecord> searchAllTasksByTagPaged(TaskSearchQueryV2 query, boolean includeBusData) throws PortalException {
        SearchContext searchOptions = new SearchContext();
        searchOptions.put(TE_SearchKeys.INCLUDE_BUSINESS_DATA, includeBusData);
        // TAG_SEARCH is the only key that sets this search apart from searchAllTasksPaged.
        searchOptions.put(TE_SearchKeys.TAG_SEARCH, true);
        return getTaskList(query,searchOptions);
    }

    @Override
    public List<ITaskSearchRecord> searchUserTasksByTagPaged(IURI[] principalURIs, TaskSearchQueryV2 query, boolean includeRoles, boolean includeBusData) throws PortalException {
        SearchContext searchOptions = new SearchContext();
        searchOptions.put(TE_SearchKeys.USER_TASKS, true);
        searchOptions.put(TE_SearchKeys.TAG_SEARCH, true);
        searchOptions.put(TE_SearchKeys.INCLUDE_BUSINESS_DATA, includeBusData);
        searchOptions.put(TE_SearchKeys.INCLUDE_ROLES, includeRoles);
        // PRINCIPAL_IDS holds the database ids of the given principals, plus their roles and
        // groups when includeRoles is true. They are resolved here, before the engine runs.
        searchOptions.put(TE_SearchKeys.PRINCIPAL_IDS, processRoles(includeRoles, principalURIs));
        return getTaskList(query,searchOptions);
    }

    @Override
    public int searchAllTasksTotalCount(TaskSearchQueryV2 query, boolean includeBusData) throws PortalException {
        // Count methods mirror the paged searches key for key, so a total stays consistent with
        // the pages only while both build the same options.
        SearchContext searchOptions = new SearchContext();
        searchOptions.put(TE_SearchKeys.INCLUDE_BUSINESS_DATA, includeBusData);
        return countTasks(query,searchOptions);
    }

    @Override
    public int searchAllTasksByTagTotalCount(TaskSearchQueryV2 query, boolean includeBusData) throws PortalException {
        SearchContext searchOptions = new SearchContext();
        searchOptions.put(TE_SearchKeys.TAG_SEARCH, true);
        searchOptions.put(TE_SearchKeys.INCLUDE_BUSINESS_DATA, includeBusData);
        return countTasks(query,searchOptions);
    }

    @Override
	public List<ITaskSearchRecord> searchUserTasksPaged(IURI[] principalURIs, TaskSearchQueryV2 query, boolean includeRoles, boolean includeBusData, String inboxType) throws PortalException {
        SearchContext searchOptions = new SearchContext();
		searchOptions.put(TE_SearchKeys.USER_TASKS, true);
		searchOptions.put(TE_SearchKeys.INCLUDE_BUSINESS_DATA, includeBusData);
		searchOptions.put(TE_SearchKeys.INCLUDE_ROLES, includeRoles);
		searchOptions.put(TE_SearchKeys.PRINCIPAL_IDS, processRoles(includeRoles, principalURIs));
		searchOptions.put(TE_SearchKeys.INBOX_TYPE, inboxType);
		return getTaskList(query,searchOptions);
	}

	@Override
	public List<ITaskSearchRecord> searchUserTasksPaged(IURI[] principalURIs, TaskSearchQueryV2 query, boolean includeRoles, boolean includeBusData, String inboxType, boolean excludeVoted) throws PortalException {
		SearchContext searchOptions = new SearchContext();
		searchOptions.put(TE_SearchKeys.USER_TASKS, true);
		searchOptions.put(TE_SearchKeys.INCLUDE_BUSINESS_DATA, includeBusData);
		searchOptions.put(TE_SearchKeys.INCLUDE_ROLES, includeRoles);
		searchOptions.put(TE_SearchKeys.PRINCIPAL_IDS, processRoles(includeRoles, principalURIs));
		searchOptions.put(TE_SearchKeys.INBOX_TYPE, inboxType);
		return getTaskList(query,searchOptions);
	}

    
    /**
     * Builds the same options as the five-argument searchUserTasksPaged, so the count and the page
     * results describe the same set.
     */
    @Override
    public int searchUserTasksTotalCount(IURI[] principalURIs, TaskSearchQueryV2 query, boolean includeRoles, boolean includeBusData, String inboxType) throws PortalException 
    {
        SearchContext searchOptions = new SearchContext();
        searchOptions.put(TE_SearchKeys.USER_TASKS, true);
        searchOptions.put(TE_SearchKeys.INCLUDE_BUSINESS_DATA, includeBusData);
        searchOptions.put(TE_SearchKeys.INCLUDE_ROLES, includeRoles);
        searchOptions.put(TE_SearchKeys.PRINCIPAL_IDS, processRoles(includeRoles, principalURIs));
        searchOptions.put(TE_SearchKeys.INBOX_TYPE, inboxType);
        return countTasks(query, searchOptions);
    }

    @Override
    public int searchUserTasksByTagTotalCount(IURI[] principalURIs, TaskSearchQueryV2 query, boolean includeRoles, boolean includeBusData) throws PortalException {
        SearchContext searchOptions = new SearchContext();
        searchOptions.put(TE_SearchKeys.USER_TASKS, true);
        searchOptions.put(TE_SearchKeys.TAG_SEARCH, true);
        searchOptions.put(TE_SearchKeys.INCLUDE_BUSINESS_DATA, includeBusData);
        searchOptions.put(TE_SearchKeys.INCLUDE_ROLES, includeRoles);
        searchOptions.put(TE_SearchKeys.PRINCIPAL_IDS, processRoles(includeRoles, principalURIs));
        return countTasks(query,searchOptions);
    }

    @Override
    public int searchUserTasksTotalCount(IURI[] principalURIs, TaskSearchQueryV2 query, boolean includeRoles, boolean includeBusData, String inboxType, boolean excludeVoted) throws PortalException{
		SearchContext searchOptions = new SearchContext();
		searchOptions.put(TE_SearchKeys.USER_TASKS, true);
		searchOptions.put(TE_SearchKeys.INCLUDE_BUSINESS_DATA, includeBusData);
		searchOptions.put(TE_SearchKeys.INCLUDE_ROLES, includeRoles);
		searchOptions.put(TE_SearchKeys.PRINCIPAL_IDS, processRoles(includeRoles, principalURIs));
		searchOptions.put(TE_SearchKeys.INBOX_TYPE, inboxType);
		return countTasks(query, searchOptions);
	}

	// Lists the inbox entries matching the given inbox, task, reference and type
	@Override
	public List<ITaskInboxEntry> listTaskInboxes(IURI inboxURI, IURI taskURI, IURI referenceURI, int type) throws PortalException
	{
		// The worker is released by hand in the finally block, which runs only after the whole
		// result set has been read into the list.
		ISqlWorker worker = null;
		List<ITaskInboxEntry> result = new ArrayList<ITaskInboxEntry>();
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		IMetaContext mc = mm.getDefaultContext();
		try
		{
			// Null filter arguments are passed to the procedure as database id 0.
			IThingID inboxID = (IThingID) inboxURI;
			IThingID taskID = (IThingID) taskURI;
			IThingID referenceID = (IThingID) referenceURI;
			Object[] args = new Object[]
			{ inboxID != null ? inboxID.getDbID() : 0, taskID != null ? taskID.getDbID() : 0, type, referenceID != null ? referenceID.getDbID() : 0 };
			worker = DataManager.createWorker();
			ResultSet rs = worker.executeQueryProcResult("spTaskListInboxes", args);
			while (rs.next())
			{
				int sourceDbID = rs.getInt(1);
				// Source and reference are held only as proxies carrying the raw id at this point.
				// They are resolved to full thing ids after the worker is released, while the task
				// id is built right away as type "task".
				ThingIDProxy sourceThingIDProxy = new ThingIDProxy(sourceDbID);

				int taskDbID = rs.getInt(2);
				taskID = Atomic.createValidThingId("task", taskDbID, mc);

				// This overwrites the type parameter with each row's value, which is safe because
				// the procedure arguments were already built from the original.
				type = rs.getInt(3);
				int referenceDbID = rs.getInt(4);
				ThingIDProxy referenceThingIDProxy = new ThingIDProxy(referenceDbID);

				result.add(new TaskInboxEntry(sourceThingIDProxy, taskID, type, referenceThingIDProxy));

			}
		}
		catch (SQLException e)
		{
			throw new PortalException(e);
		}
		finally
		{
			Optional.ofNullable(worker).ifPresent(ISqlWorker::release);
		}
		// Runs after the finally block, so resolving ids does not keep the database worker held.
		fixTaskInboxEntryList(mc, result);
		return result;
	}

	/**
	 * Replaces each entry's proxy source and reference with a valid thing id created from the
	 * database id alone, without a type name. Every entry must be a TaskInboxEntry whose URIs are
	 * IThingIDs, as listTaskInboxes builds them.
	 */
	private static void fixTaskInboxEntryList(IMetaContext mc, List<ITaskInboxEntry> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			TaskInboxEntry ie = (TaskInboxEntry) list.get(i);
			ie.setSourceInboxURI(Atomic.createValidThingId(((IThingID) ie.getSourceInboxURI()).getDbID(), mc));
			ie.setReferenceURI(Atomic.createValidThingId(((IThingID) ie.getReferenceURI()).getDbID(), mc));
		}
	}

	/**
	 * On success the worker is not released here, because its ownership passes to the
	 * TaskListIterator together with the open result set. It is released here only if setup
	 * throws.
	 */
	public ITaskListIterator listAllTasks() throws PortalException 
	{
		ISqlWorker worker = null;
		try
		{
			worker = DataManager.createWorker();
			ResultSet rs = worker.executeQueryProcResult("spTaskListAll", null);
			return new TaskListIterator(worker, rs);
		}
		catch (Exception e)
		{
			Optional.ofNullable(worker).ifPresent(ISqlWorker::release);
			throw new PortalException(e);
		}
	}

	public ITaskInboxListIterator listUserTasks(IURI principalURI, boolean includeRoles) throws PortalException
	{
		List<IThingID> principalRoles = getPrincipalActors(new IURI[] { principalURI }, includeRoles);

		ISqlWorker worker = null;
		try
		{
			// get all task, which are assigned to the inbox
			Object[] args = new Object[principalRoles.size()];
			// One procedure argument per actor id. An empty actor list sends no arguments at all.
			for (int i = 0; i < principalRoles.size(); i++)
			{
				IThingID roleID = principalRoles.get(i);
				args[i] = roleID.getDbID();
			}
			worker = DataManager.createWorker();
			ResultSet rs = worker.executeQueryProcResult("spTaskListFromInboxes", args);
			// As in listAllTasks, the returned iterator now owns the worker and result set.
			return new TaskInboxListIterator(worker, rs);
		}
		catch (Exception e)
		{
			Optional.ofNullable(worker).ifPresent(ISqlWorker::release);
			throw new PortalException(e);
		}
	}

	@Override
	public ITaskListIterator searchAllTasks(TaskSearchQuery query) throws PortalException
	{
		// Non-paged searches go through getNonPagedList, which sets LAZY_FETCH, and are fully
		// fetched before the iterator wraps the list.
		return new SimpleTaskListIterator(getNonPagedList(query,new SearchContext()));
	}
	@Override
	public ITaskListIterator searchAllTasks(TaskSearchQuery query,Boolean isASC) throws PortalException
	{
		SearchContext searchOptions = new SearchContext();
		searchOptions.put(SearchKey.TE_SearchKeys.isASC, isASC);
		return new SimpleTaskListIterator(getNonPagedList(query,searchOptions));
	}

	@Override
	public ITaskInboxListIterator searchUserTasks(IURI[] principalURI, TaskSearchQuery query, boolean includeRoles, String inboxType) throws PortalException
	{
		SearchContext searchOptions = new SearchContext();
		searchOptions.put(TE_SearchKeys.USER_TASKS, true);
		searchOptions.put(TE_SearchKeys.INCLUDE_ROLES, includeRoles);
		searchOptions.put(TE_SearchKeys.PRINCIPAL_IDS, processRoles(includeRoles, principalURI));
		searchOptions.put(TE_SearchKeys.INBOX_TYPE, inboxType);
		return new SimpleTaskListIterator(getNonPagedList(query,searchOptions));
	}

	@Override
	public ITaskInboxListIterator searchUserTasks(IURI principalURI, TaskSearchQuery query, boolean includeRoles, String inboxType) throws PortalException {

		// Delegates with a one-element array, so a single principal follows the same role
		// expansion path.
		return searchUserTasks(new IURI[]{principalURI}, query, includeRoles, inboxType);
	}
	/**
	 * Collects the thing ids of each principal and, with includeRoles, its roles and groups, in a
	 * list without duplicates. A URI that does not look up to a principal ends the whole call at
	 * once, dropping ids already collected. For example, [userA, folderX] returns just [folderX],
	 * and [userA, unknownURI] returns an empty list.
	 */
	public List<IThingID> getPrincipalActors(IURI[] principalURIs, boolean includeRoles) throws PortalException
	{
		List<IThingID> result = new ArrayList<IThingID>();

		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);

		for (IURI principalURI : principalURIs) {
			Object obj = dirSystem.lookup(principalURI);
			if (!(obj instanceof IDirPrincipal)) {

				if (principalURI instanceof IThingID) {
					IThingID principalID = (IThingID) principalURI;
					if (principalID.getTypeID() == IThingType.FOLDER) {
						// A folder thing id that is not a directory principal is returned alone as
						// its own actor.
						return Collections.singletonList(principalID);
					}
				}

				// The raw EMPTY_LIST is immutable, so callers must not add to the returned list.
				return Collections.EMPTY_LIST;
            }
			IDirPrincipal principal = (IDirPrincipal) obj;

			// add the user itself
			IThingID principalThingID = getThingID(principal);
			// The contains check does a linear scan that keeps ids unique. Two principals sharing
			// a role add that role's id once.
			if (!result.contains(principalThingID))
				result.add(principalThingID);

			if (includeRoles) {
				//// add the user's roles
				if (m_principalProvider == null) {
					IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
					IThingID adminUserID = mm.getDefaultContext().getUserService().getAdminUserID();
					IDirPrincipal adminPrincipal = (IDirPrincipal) dirSystem.lookup(adminUserID);
					IDirService dirService = dirSystem.getDirectoryServiceFromThingID(adminPrincipal.getDirectoryServiceThingID());
					m_principalProvider = dirService.getDirPrincipalProvider();
				}
				// Role membership is queried with the URI passed in, not principal.getURI(), and
				// through the cached admin-directory provider.
				IDirPrincipalList roles = m_principalProvider.getRoleMembership(principalURI);
				for (int i = 0; i < roles.size(); i++) {
					IDirPrincipal role = roles.get(i);
					IThingID roleID = getThingID(role);
					if (!result.contains(roleID))
						result.add(roleID);
				}

				//// add groups (if not a role already)
				if (!(principal instanceof IDirRole)) {
					IDirService dirService = dirSystem.getDirectoryServiceFromThingID(principal.getDirectoryServiceThingID());
					IDirPrincipalList groups = dirService.getDirPrincipalProvider().getGroupMembership(principal.getURI());
					for (int i = 0; i < groups.size(); i++) {
						IDirPrincipal group = groups.get(i);
						IThingID groupID = getThingID(group);
						if (!result.contains(groupID))
							result.add(groupID);
					}
				}
			}

		}
		return result;
	}

	/**
	 * Directory principals are mapped to thing ids through their directory principal id, and that
	 * id is what the result list compares for duplicates.
	 */
	private static IThingID getThingID(IDirPrincipal dirPrincipal) throws PortalException
	{
		return dirPrincipal.getDirectoryPrincipalID();
	}

	private static void fireTaskDistributionChangedEvent(IURI taskURI, DistributionChangeType operation)
	{
		// The event carries only the task URI and the kind of change, not the inbox involved.
		new TaskDistributionChangedEvent(taskURI, operation).raise();
	}

	/**
	 * Walks an already fetched list of search records and returns each record's task URI. next
	 * succeeds only after a hasNext call that returned true, because it reads the flag stored by
	 * that call, and both methods throw once close has been called.
	 */
	private class SimpleTaskListIterator implements ITaskInboxListIterator
	{

		SimpleTaskListIterator(List<ITaskSearchRecord> taskList)
		{
			taskListIter = taskList.iterator();
		}

		@Override
		public void close()
		{
			// Closing only sets the flag, because the wrapped list holds no database resources.
			closed = true;
		}

		@Override
		public boolean hasNext() throws PortalException
		{
			checkClosed();
			hasNext = taskListIter.hasNext();
			return hasNext;
		}

		@Override
		public IURI next() throws PortalException
		{
			checkClosed();
			if(hasNext)
				return taskListIter.next().getTask().getURI();
			throw new PortalException(new IllegalAccessException("Iterator already reached the end of the collection!"));
		}

		private void checkClosed() throws PortalException
		{
			if(closed)
				throw new PortalException(new IllegalAccessException("Iterator is already closed!"));
		}
		
		private boolean closed;
		private boolean hasNext;
		private final Iterator<ITaskSearchRecord> taskListIter;
	}

	/**
	 * Adds LAZY_FETCH to the caller's context, so the SearchContext passed in is changed by this
	 * call.
	 */
	private static List<ITaskSearchRecord> getNonPagedList(ITaskSearchQueryExtended searchQuery,SearchContext searchOptions) throws PortalException {
		searchOptions.put(TE_SearchKeys.LAZY_FETCH, true);
		return getTaskList(searchQuery, searchOptions);
	}

	//Returns List<ITaskSearchRecord>
	private static List<ITaskSearchRecord> getTaskList(ITaskSearchQueryExtended searchQuery, SearchContext searchOptions) throws PortalException{
		return TaskIndexEngineFactory.getInstance().getIndexEngineManager(searchQuery.getSearchEngineType())
				.searchTasks(searchQuery, searchOptions);
	}

	private static int countTasks(ITaskSearchQueryExtended searchQuery, SearchContext searchOptions) throws PortalException{
		return TaskIndexEngineFactory.getInstance().getIndexEngineManager(searchQuery.getSearchEngineType())
				.countTasks(searchQuery, searchOptions);
	}

	/**
	 * Maps each actor thing id to its database id. An empty actor list, for example from an
	 * unknown principal, yields an empty array.
	 */
	private Integer[] processRoles(boolean includeRoles, IURI... principalURIs) throws PortalException {
		return getPrincipalActors(principalURIs, includeRoles).stream().map(IThingID::getDbID).collect(Collectors.toList()).toArray(new Integer[0]);
	}

}
