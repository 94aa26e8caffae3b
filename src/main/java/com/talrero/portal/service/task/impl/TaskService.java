/*
 * Creates task things, applies property updates to them, and keeps their serialized task data in
 * the database and in the shared timed cache "TaskDataCache". createTaskForMigration creates the
 * thing and takes a cluster lock on its URI. Under that lock it writes the access entry and the
 * initial fields, then adds the task to the DB index. updateTask reloads the task under a per-task
 * monitor and applies the explicit fields, then acceptance-list changes, then any other keys
 * through reflective "<key>Value" setters, and finally saves; a "taskData" key goes to
 * updateTaskData. getTaskData reads the cache first and falls back to the spTaskDataLoad
 * procedure, writing what it loads back to the cache.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.caf.common.thread.NamedThreadFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.impl.TaskDataHelper;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.mech.task.impl.TaskMechanics;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.service.meta2.IAccessService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.service.meta2.IUserService;
import com.talrero.portal.service.meta2.access.IAccessRight;
import com.talrero.portal.service.meta2.access.IAce;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingState;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.BlobWrapper;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskService;
import com.talrero.portal.service.task.ITaskUpdateContext;
import com.talrero.portal.service.task.IndexEngineType;
import com.talrero.portal.service.task.TaskIndexEngineFactory;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.lock.IClusterLock;
import com.talrero.rtl.util.ObjectUtil;

import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of <code>ITaskService</code>. </br> The <code>TaskService</code> is
 * responsible for creating and updating tasks, and for loading, caching and flushing
 * their task data. To retrieve task data, the <code>getTaskData</code> should be called.
 */
public class TaskService extends BaseComponent implements ITaskService {

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Same key that updateTask checks in its properties map to route a new task data object to
	 * updateTaskData.
	 */
	public static final String AUDIT_PROPERTY_TASK_DATA = "taskData";

	public static final String AUDIT_PROPERTY_ACCEPT_PRINCIPAL = "TaskAcceptPrincipalURI";

	public static final String AUDIT_PROPERTY_TASK_STATUS = "taskStatus";

	/**
	 * Core and maximum size are both MAX_TASK_UPDATE_THREADS and the queue is an unbounded
	 * LinkedBlockingQueue, so once the pool is full extra work waits in the queue instead of
	 * creating threads or being rejected.
	 */
	final ThreadPoolExecutor helperExecutor = new ThreadPoolExecutor(
			TaskMechanics.MAX_TASK_UPDATE_THREADS,
			TaskMechanics.MAX_TASK_UPDATE_THREADS, 60L, TimeUnit.SECONDS,
			new LinkedBlockingQueue(),
			new NamedThreadFactory("TE Update Indexed Task Info"));

	public IURI createTask(IURI principalURI, IURI taskDefinitionURI)
			throws PortalException {
		// Creates the task with no initial task data.
		return createTask(principalURI, taskDefinitionURI, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IURI createTask(IURI principalURI, IURI taskDefinitionURI,
			Serializable taskData) throws PortalException {
		// A null task id makes the thing service assign a new id instead of reusing a given one.
		return createTaskForMigration(principalURI, taskDefinitionURI, taskData,
				null);
	}

	/**
	 * A non-null taskID forces that id through createThingForMigration; null lets createThing
	 * choose one. principalURI and taskDefinitionURI are cast to IThingID, so callers must pass
	 * thing ids, and taskData must be null or an ITaskData because of the cast at indexing time.
	 */
	public IURI createTaskForMigration(IURI principalURI,
			IURI taskDefinitionURI, Serializable taskData, Integer taskID)
			throws PortalException {
		IMetaManager mm = PortalSystem
				.getComponentProvider(IMetaManager.class);
		IMetaContext metaContext = mm.getDefaultContext();
		IThingService thingService = metaContext.getThingService();
		IAccessService accessService = metaContext.getAccessService();
		IUserService userService = metaContext.getUserService();

		IThingID taskThingID = null;
		int taskXTypeID = metaContext.getXTypeService().getXTypeID("task");
		if (taskID != null) {
			taskThingID = thingService.createThingForMigration(taskXTypeID,
					taskID, null, (IThingID) principalURI);
		} else {
			taskThingID = thingService.createThing(taskXTypeID, null,
					(IThingID) principalURI);
		}

		// The URI is rebuilt from the database id and serves as the cluster lock key.
		IURI taskURI = TaskHelper.getURI(taskThingID.getDbID().intValue());

		IClusterLock lock = null;
		try {
			// A null lock means the wait time ran out, which ends in PortalException POP.017.0001.
			// The finally block releases the lock only when it was acquired, so the ACE write,
			// field setup and DB indexing all run while it is held.
			lock = TaskHelper.getLockingService()
					.acquireLock(taskURI,
							TaskMechanics.DEFAULT_LOCK_VALID_TIME,
							TaskMechanics.DEFAULT_LOCK_WAIT_TIME);
			if (lock == null) {
				throw new PortalException(TaskUi.class, "POP.017.0001",
						new Object[] { taskURI });
			}

			synchronized (taskThingID) {
				// Assign everyone the rights to the Task
				IAce ace = accessService.newAce(
						userService.getEveryoneGroupID(),
						IAccessRight.ALL_RIGHTS, IAccessRight.NO_RIGHTS,
						IAccessRight.NO_RIGHTS);
				// Sets the task's entries to one ACE that grants the everyone group ALL_RIGHTS.
				accessService.setAces(taskThingID, Collections.singletonList(ace), false);

				// Fetch Task definition and set initial task info
				ITaskDefinition taskDef = TaskHelper
						.getTaskDefinitionService().getTaskDefinition(
								taskDefinitionURI);

				// The votable flag is kept as an int: true becomes 1, false becomes 0.
				int isVotableValue = taskDef.isVotable() ? 1 : 0;

				TaskThing taskThing = (TaskThing) taskThingID.getThing();
				taskThing.initialize();
				// A new task starts with status 0 and version 1, and records its creator and
				// creation date; saveExtendedInfo persists these fields together.
				taskThing.setStatusValue(0);
				taskThing.setTaskDefinitionIDValue((IThingID) taskDefinitionURI);
				taskThing.setVersionNumberValue(1);
				taskThing.setCreatedByValue((IThingID) principalURI);
				taskThing.setCreatedDateValue(new Date());
				taskThing.setIsVotableValue(isVotableValue);
				taskThing.setTaskVotingTable(taskDef.getTaskVotingTable());
				taskThing.saveExtendedInfo();
			}

			// create basic task entry in the DB index
			TaskIndexEngineFactory.getInstance()
					.getIndexEngineManager(IndexEngineType.DB)
					.indexTask(getTask(taskURI), (ITaskData) taskData);
		} finally {
			if (lock != null) {
				TaskHelper.getLockingService().releaseLock(lock);
			}
		}

		// The created thing id is returned directly as the task URI.
		return taskThingID;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateTask(final ITaskUpdateContext updateContext,
			final Map<String, ?> properties, final boolean hidden)
			throws PortalException {
		// Defaults refreshRemoteCaches to true, so cache changes are pushed to the other engines.
		updateTask(updateContext, properties, hidden, true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateTask(ITaskUpdateContext updateContext,
			Map<String, ?> properties, boolean hidden,
			boolean refreshRemoteCaches) throws PortalException {
		if (properties == null) {
			// With no properties, only the hidden-dependent audit and version fields change before
			// the save.
			properties = Collections.EMPTY_MAP;
		}
		IThingID taskID = (IThingID) updateContext.getTaskURI();

		IThingID sourceID = (IThingID) updateContext.getSourceURI();

		try {
			// The interned id string gives every caller holding an equal task id string the same
			// monitor in this JVM, so updates to one task run one at a time.
			synchronized (taskID.toString().intern()) {
				// get the task thing
				TaskThing taskThing = (TaskThing) taskID.getThing();
				// Reloads the stored info so the version increment and list edits start from
				// current values.
				taskThing.loadTaskInfo();

				if (logger.isTraceEnabled()) {
					logger.trace("TaskService.updateTask " + taskID.getDbID()
							+ " description: "
							+ properties.get("description")
							+ " name: " + properties.get("name")
							+ " version: " + taskThing.getVersionNumber()
							+ " pending updates: "
							+ taskThing.getPendingUpdates() + " Thread: "
							+ Thread.currentThread().getName());
				}
				// If the task belongs to process instance and it has Error
				// status,then do not allow updates
				if (taskThing.getProcessInstanceID() != null
						&& !taskThing.getProcessInstanceID().trim().isEmpty()
						&& taskThing.getStatus() == 4) {
					// A task with a non-blank process instance id and status 4 is rejected. This
					// plain Exception is wrapped into a PortalException by the final catch.
					throw new Exception("Task with id " + taskThing.getDbID()
							+ " belonging to process instance "
							+ taskThing.getProcessInstanceID()
							+ " has status Error and can not be updated");
				}

				// Hidden updates leave last-updated date, updater and version untouched; otherwise
				// version 3, for example, becomes 4.
				if (!hidden) {
					// set last updated date
					taskThing.setLastUpdatedDateValue(new Date());
					// set last updated by
					taskThing.setLastUpdatedByValue(sourceID);
					// updated the version number
					taskThing
							.setVersionNumberValue(taskThing.getVersionNumber() + 1);
				}
				if (properties.containsKey("taskData")) {
					Object taskData = properties
							.get("taskData");
					// The data is written and cached inside the monitor, before the other fields
					// are saved, and the caller's refreshRemoteCaches choice is passed through.
					updateTaskData(updateContext, taskData, refreshRemoteCaches);
				}
				if (properties.containsKey("name")) {
					// Explicit casts here mean a value of the wrong type throws
					// ClassCastException, which is wrapped as PortalException.
					taskThing.setTaskNameValue((String) properties
							.get("name"));
				}

				if (properties.containsKey("isMandatory")) {
					taskThing.setIsMandatory((Integer) properties
							.get("isMandatory"));
				}
				if (properties.containsKey("taskScheduleDate")) {
					taskThing.setTaskScheduleDate((Date) properties
							.get("taskScheduleDate"));
				}

				if (properties.containsKey("description")) {
					taskThing.setTaskDescriptionValue((String) properties
							.get("description"));
				}
				// Works on a copy so the thing's own list is only changed through the setters
				// below.
				List<IThingID> tmp_acceptedByList = taskThing
						.getAcceptedByList();
				List<IThingID> acceptedByList = null;
				if (tmp_acceptedByList == null) {
					acceptedByList = new ArrayList<IThingID>();
				} else {
					acceptedByList = new ArrayList(tmp_acceptedByList);

				}
				IThingID new_accepted_by_uri = (IThingID) properties
						.get("acceptedByURI");
				// Adding an already accepted principal changes nothing; a new one is appended and
				// becomes the last acceptor with the current date.
				if (new_accepted_by_uri != null
						&& !acceptedByList.contains(new_accepted_by_uri)) {
					acceptedByList.add(new_accepted_by_uri);
					// updating last accepted fields
					taskThing.setLastAcceptedByValue(TaskHelper
							.getThingID(new_accepted_by_uri));
					taskThing.setAcceptedByListValue(acceptedByList);
					taskThing.setLastAcceptedDateValue(new Date());
				}
				List<IThingID> incomingAcceptedByList = (List<IThingID>) properties
						.get("acceptedByList");
				// An incoming list replaces the whole list and its first element becomes the last
				// acceptor. An empty list sets no last acceptor here, but the reset below clears
				// the fields if the list was non-empty before.
				if (incomingAcceptedByList != null) {
					if (incomingAcceptedByList.size() > 0) {
						IURI last_acccepted_uri = (IURI) incomingAcceptedByList.get(0);
						// updating last accepted fields
						taskThing.setLastAcceptedByValue(TaskHelper
								.getThingID(last_acccepted_uri));
						taskThing.setLastAcceptedDateValue(new Date());
					}
					acceptedByList = incomingAcceptedByList;
					taskThing.setAcceptedByListValue(acceptedByList);
				}
				IURI un_accept_by_uri = (IURI) properties
						.get("unacceptedByURI");
				// Removal applies to whichever list is current, including one just taken from
				// acceptedByList.
				if (un_accept_by_uri != null
						&& acceptedByList.contains(un_accept_by_uri)) {
					acceptedByList.remove(un_accept_by_uri);
					taskThing.setAcceptedByListValue(acceptedByList);

				}
				// When a non-empty list ends up empty, all accept fields are cleared and the list
				// is stored as null; e.g. list [A] with unacceptedByURI A ends with nulls.
				if (tmp_acceptedByList != null && tmp_acceptedByList.size() > 0
						&& acceptedByList.size() == 0) {
					taskThing.setLastAcceptedDateValue(null);
					taskThing.setLastAcceptedByValue(null);
					taskThing.setAcceptedByListValue(null);
				}

				// Every key, including those handled above, is tried again against a writable
				// TaskThing bean property named with a "Value" suffix; keys without such a
				// property are skipped.
				for (Iterator<?> it = properties.entrySet().iterator(); it.hasNext();) {

					Map.Entry<String, ?> entry = (Map.Entry) it.next();
					String propName = entry.getKey();
					Object propValue = entry.getValue();
					String tempPropName = propName;
					// For example the key "status" looks up a bean property "statusValue".
					propName = propName.concat("Value");
					PropertyDescriptor propDesc = ObjectUtil
							.getPropertyDescriptor(taskThing, propName);

					if ((propDesc == null) || (propDesc.getWriteMethod() == null)) {
						continue;
					}

					// don't allow null primitives (they'll throw an exception
					// when invoked)
					if ((propDesc.getPropertyType().isPrimitive())
							&& (propValue == null)) {
						// A null for a primitive property is skipped, because invoking the setter
						// with null would throw.
						continue;
					}

					// ensure that the propValue is of the appropriate type for
					// the bean
					Object targetValue = ObjectUtil.convertToType(propValue,
							propDesc.getPropertyType());

					// If null was given in and null was converted out then its
					// OK, but if
					// null was given in and not null came out, something went
					// wrong in the type
					// conversion. The target value probably isn't the correct
					// type
					if (((targetValue == null) && (propValue == null))
							|| ((targetValue != null) && (propValue != null))) {

						// carry the callback data inside the attributes map
						// as _callbackData unless it is already there
						if (tempPropName.equals("attributes")) {
							if (!(((Map)targetValue).containsKey("_callbackData"))) {
								Object callbackData = properties.get("callbackData");
								if (callbackData != null) {
									((Map)targetValue).put("_callbackData", callbackData);
								}
							}
						}

						// Reflection failures are wrapped by the catch below. After the loop,
						// saveTaskInfo persists all changes with the same remote refresh flag.
						propDesc.getWriteMethod().invoke(taskThing,
								new Object[] { targetValue });
					}
				}

				// save the task info
				taskThing.saveTaskInfo(refreshRemoteCaches);
			}
		} catch (PortalException e) {
			// PortalExceptions pass through unchanged; any other failure, such as the status check
			// or a cast or reflection error, is wrapped.
			throw e;
		} catch (Exception e) {
			throw new PortalException(e);
		}

	}

	public void deleteTaskData(IURI taskURI) throws PortalException {
		ICacheManager cm = PortalSystem
				.getComponentProvider(ICacheManager.class);
		ITimedCache taskDataCache = (ITimedCache) cm
				.getCache("TaskDataCache");
		// Only the cache is touched here: the entry is flushed locally, then update propagates the
		// removal to other engines.
		ICacheKey cacheKey = taskDataCache.createKey((IThingID) taskURI);

		// remove the task data from the cache and propagate the change
		taskDataCache.flush(cacheKey);
		taskDataCache.update(cacheKey);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void completeTaskPendingUpdate(IURI taskURI) throws PortalException {
		// Pending-update bookkeeping is held by the TaskPendingUpdateManager singleton.
		TaskPendingUpdateManager.getInstance().releasePendingTask(taskURI);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateTaskData(ITaskUpdateContext updateContext,
			Object taskData) throws PortalException {
		updateTaskData(updateContext, taskData, true);
	}

	public void updateTaskData(ITaskUpdateContext updateContext,
			Object taskData, boolean refreshRemoteCaches)
			throws PortalException {
		// Null task data is a no-op: nothing is written, indexed or cached.
		if (taskData == null) {
			return;
		}

		// A byte array is stored as given; any other object is serialized with ObjectUtil.save
		// first.
		byte[] serializedTaskData = taskData instanceof byte[] ? (byte[]) taskData
				: ObjectUtil.save(taskData);

		try {
			// The worker is closed by try-with-resources. The index call casts taskData to
			// ITaskData, so other input, byte arrays included, ends in a PortalException after the
			// procedure has already stored the blob.
			try (ISqlWorker worker = DataManager.createWorker()) {
				Object[] args = { new BlobWrapper(serializedTaskData),
						((IThingID) updateContext.getTaskURI()).getDbID() };

				worker.executeUpdateProc("spTaskDataAddUpdate", args);

				// update the DB index with the task data indexed fields
				TaskIndexEngineFactory
						.getInstance()
						.getIndexEngineManager(IndexEngineType.DB)
						.indexTask(getTask(updateContext.getTaskURI()),
								(ITaskData) taskData);
			}
		} catch (Exception e) {
			// PortalExceptions are rethrown as they are so their own codes survive; other
			// exceptions are wrapped.
			if (e instanceof PortalException) {
				throw (PortalException) e;
			}
			throw new PortalException(e);
		}

		// rebuild the task data object from its serialized form
		taskData = ObjectUtil.load(new ByteArrayInputStream(
				serializedTaskData), taskData.getClass().getClassLoader());

		// The cache gets an object deserialized from the stored bytes with taskData's own class
		// loader, so later changes to the caller's object do not reach the cache.
		ICacheManager cm = PortalSystem
				.getComponentProvider(ICacheManager.class);

		ITimedCache taskDataCache = (ITimedCache) cm
				.getCache("TaskDataCache");

		ICacheKey cacheKey = taskDataCache
				.createKey((IThingID) updateContext.getTaskURI());

		// place the data into the cache
		taskDataCache.put(cacheKey, 0L, taskData);

		// Without refresh, only this engine's cache holds the new value.
		if (refreshRemoteCaches) {
			// ensure the caches are consistent thru all engines
			taskDataCache.update(cacheKey);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ITaskUpdateContext createUpdateContext(IURI sourceURI, IURI taskURI)
			throws PortalException {
		return new TaskUpdateContext(sourceURI, taskURI);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IURI getTaskURIByExternalID(String externalID) throws PortalException {
		// Stays null when the procedure returns no output row, so callers get null for an unknown
		// external id.
		IThingID taskID = null;
		try(ISqlWorker worker = DataManager.createWorker()) {
			Object[] args = { externalID };
			Object[] rout = worker.executeQueryProcOut(
					"spTaskByExternalID", args, new int[] { Types.INTEGER });
			if (rout != null) {
				IMetaManager mm = PortalSystem
						.getComponentProvider(IMetaManager.class);
				IMetaContext metaContext = mm.getDefaultContext();
				// The integer output parameter becomes a thing id of the "task" type.
				taskID = Atomic.createValidThingId(
						"task", ((Integer) rout[0])
								.intValue(), metaContext);

			}
		} catch (SQLException e) {
			throw new PortalException(e);
		}
		return taskID;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ITask getTask(IURI taskURI) throws PortalException {
		// A null URI, a thing that is not a TaskThing, or one that is not in NORMAL state all give
		// null, as does a TaskView that fails to build, after a warning is logged.
		if (taskURI != null) {
			IThing thing = ((IThingID) taskURI).getThing();
			if (thing instanceof TaskThing
					&& thing.getState() == IThingState.NORMAL) {
				try {
					return new TaskView((TaskThing) thing);
				} catch (PortalException e) {
					logger.warn(e.getMessage(), e);
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getTaskData(IURI taskURI, boolean copy, ClassLoader classLoader)
			throws PortalException {
		// Only normal TaskThings are served; anything else returns null without touching the
		// cache.
		IThing thing = ((IThingID) taskURI).getThing();

		if (thing instanceof TaskThing && thing.getState() == IThingState.NORMAL) {
			ICacheManager cm = PortalSystem
					.getComponentProvider(ICacheManager.class);
			ITimedCache taskDataCache = (ITimedCache) cm
					.getCache("TaskDataCache");
			ICacheKey cacheKey = taskDataCache.createKey((IThingID) taskURI);
			ICacheEntry cacheEntry = taskDataCache.getEntry(cacheKey);

			if (cacheEntry != null) {
				Object taskData = cacheEntry.getValue();

				if (taskData != null) {
					// if its a byte[] then handle deserialization
					if (taskData instanceof byte[]) {
						// Cached byte arrays are deserialized with the requested loader and the
						// object replaces them in the cache, so later hits skip deserialization.
						taskData = ObjectUtil.load(
								new ByteArrayInputStream((byte[]) taskData),
								classLoader);

						// write the deserialized object back to the cache
						taskDataCache.put(cacheKey, 0L, taskData);
					}
					// task data was found in the cache so its validity for the
					// classloader requested may need testing...
					boolean classLoaderMatch = false;

					ClassLoader taskDataCL = taskData.getClass().getClassLoader();

					// A null loader accepts any cached object; otherwise the cached object's
					// loader must be equal. Example: data cached under loader A and requested with
					// B is reloaded from the database with B, and that copy overwrites A's.
					classLoaderMatch = ((classLoader != null) && classLoader
							.equals(taskDataCL));

					if ((classLoader == null) || classLoaderMatch) {
						// With copy set the caller gets a clone from TaskDataHelper.cloneObject
						// instead of the cached instance.
						return ((copy) ? TaskDataHelper.cloneObject(taskData)
								: taskData);
					}
				}
			}
			Object taskData = null;
			// taskData was just set to null, so the database load runs on every cache miss, empty
			// entry or loader mismatch.
			if (taskData == null) {
				try(ISqlWorker worker = DataManager.createWorker()) {
					Object[] args = { ((IThingID) taskURI).getDbID() };
					Object[] rout = worker.executeQueryProcOut(
							"spTaskDataLoad", args, new int[] { Types.BLOB });

					// No output row or a null blob leaves taskData null, and that null is still
					// cached and returned.
					if (rout != null) {
						byte[] objectContent = (byte[]) rout[0];
						if (objectContent != null) {
							taskData = ObjectUtil.load(
									new ByteArrayInputStream(objectContent),
									classLoader);

						}
					}
				} catch (SQLException e) {
					throw new PortalException(e);
				}
			}
			// task data was loaded from the database with the requested
			// ClassLoader; put the task data into the cache for other users
			taskDataCache.put(cacheKey, 0L, taskData);

			return ((copy) ? TaskDataHelper.cloneObject(taskData) : taskData);
		}

		return null;
	}

	public boolean isTaskMutable(IURI taskURI) throws PortalException {
		TaskThing taskThing = (TaskThing) ((IThingID) taskURI).getThing();

		// A task counts as mutable only while its pending update count is above zero; a
		// non-TaskThing fails the cast.
		return (taskThing.getPendingUpdates() > 0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isTaskUptoDate(IURI taskURI, int taskVersionNumber) throws PortalException {
		try(ISqlWorker worker = DataManager.createWorker()) {
			// The procedure compares the stored version with the given number and returns a BIT,
			// read here as a Boolean.
			Object[] args = { ((IThingID) taskURI).getDbID(),
					new Integer(taskVersionNumber) };

			Object[] rout = worker.executeQueryProcOut(
					"spTaskIsUpToDate", args, new int[] { Types.BIT });

			return ((Boolean) rout[0]).booleanValue();
		} catch (SQLException e) {
			throw new PortalException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void flushTaskCache(IURI taskURI) {
		// Flushes the metadata first and the task data second.
		flushTaskInfoCache(taskURI);

		flushTaskDataCache(taskURI);
	}

	public void flushTaskInfoCache(IURI taskURI) {
		// remove the task meta data from the local cache
		IThingID taskThingID = (IThingID) taskURI;
		// Delegates to the thing service of the task id's own meta context.
		taskThingID.getMetaContext().getThingService().flushCache(taskThingID);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void flushTaskDataCache(IURI taskURI) {
		// remove the task data from the cache
		ICacheManager cm = PortalSystem
				.getComponentProvider(ICacheManager.class);
		ITimedCache taskDataCache = (ITimedCache) cm
				.getCache("TaskDataCache");
		ICacheKey cacheKey = taskDataCache.createKey((IThingID) taskURI);

		// Unlike deleteTaskData, no update call follows, so the removal is not pushed to other
		// engines.
		taskDataCache.flush(cacheKey);
	}

}
