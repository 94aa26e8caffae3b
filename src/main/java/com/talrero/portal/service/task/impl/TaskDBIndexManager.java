/*
 * Stores task index data in database tables and answers task searches and counts through stored
 * procedures. Indexing looks up a task's definition and writes its data into that definition's
 * display index table: it updates the row first and inserts one when the update reports no rows.
 * Inside a JSF request, that write runs on a pool thread that carries the caller's context.
 * Searches and counts turn the query and search options into a positional argument list and pick a
 * stored procedure class; the procedure is called by its simple name prefixed with "sp". Result
 * rows become search records, either full task views with optional IDX business columns or records
 * built from task ids alone, which may be wrapped in a lazy list.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.thread.NamedThreadFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskDBOHelper;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.mech.task.impl.TaskMechanics;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.dbo.DisplayField;
import com.talrero.portal.service.meta2.dbo.DisplayIndexTable;
import com.talrero.portal.service.meta2.dbo.impl.Table;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.sql.runtime.base.TaskSearchAll;
import com.talrero.portal.service.sql.runtime.base.TaskSearchAllByTagCount;
import com.talrero.portal.service.sql.runtime.base.TaskSearchAllByTagPaged;
import com.talrero.portal.service.sql.runtime.base.TaskSearchAllCount;
import com.talrero.portal.service.sql.runtime.base.TaskSearchAllPaged;
import com.talrero.portal.service.sql.runtime.base.TaskSearchFromInboxes;
import com.talrero.portal.service.sql.runtime.base.TaskSearchFromInboxesByTagCount;
import com.talrero.portal.service.sql.runtime.base.TaskSearchFromInboxesByTagPaged;
import com.talrero.portal.service.sql.runtime.base.TaskSearchFromInboxesCount;
import com.talrero.portal.service.sql.runtime.base.TaskSearchFromInboxesPaged;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskSearchQueryExtended;
import com.talrero.portal.service.task.ITaskSearchRecord;
import com.talrero.portal.service.task.IndexEngineType;
import com.talrero.portal.service.task.SearchContext;
import com.talrero.portal.service.task.SearchKey.TE_SearchKeys;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskDBIndexManager extends
		ATaskIndexManager<TaskDBIndexConfiguration> {

	/**
	 * DB query result related classes and factories
	 */
	private class TaskDBLazyList extends TaskLazyList {

		private static final long serialVersionUID = -4616165005158948476L;

		/**
		 * Task ids in result order; when built by searchTasksV1 this is a LinkedHashSet, so
		 * duplicates are already gone.
		 */
		private Set<Integer> ids;

		TaskDBLazyList(Set<Integer> ids) {
			super();
			this.ids = ids;
		}

		@Override
		public Iterator<ITaskSearchRecord> iterator() {
			// Each call returns a fresh iterator, so the list can be walked more than once, and
			// records are built only as iteration advances.
			return (new TaskDBResIterator(ids));
		}

	}

	private class TaskDBResIterator extends TaskResultIterator {

		private Iterator<Integer> taskIdsIter;

		TaskDBResIterator(Set<Integer> ids) {
			super();
			this.taskIdsIter = ids.iterator();
		}

		@Override
		public boolean hasNext() {
			return taskIdsIter.hasNext();
		}

		@Override
		protected ITaskSearchRecord newRecord() throws Exception {
			// Advances the same id iterator that hasNext checks, so one record is built per id, on
			// demand.
			return constructRecordV1(taskIdsIter.next());
		}

	}

	private static class TaskViewSimple extends TaskView {
		private static final long serialVersionUID = 2114801082211455310L;
		/**
		 * Resolves the numeric database id to a "task" thing id in the meta manager's default
		 * context before handing it to TaskView.
		 */
		TaskViewSimple(int dbID) throws PortalException {
			super(Atomic.createValidThingId("task", dbID,
					PortalSystem.getComponentProvider(IMetaManager.class)
							.getDefaultContext()));
		}

		@Override
		public int hashCode() {
			try {
				// Hashes by URI so views of the same task hash alike; if the URI cannot be
				// obtained, the inherited hash is used instead.
				return getURI().hashCode();
			} catch (PortalException e) {
				return super.hashCode();
			}
		}

	}

	/**
	 * Builds a record from the row the cursor is on. With business data on, the definition's
	 * display index table is cached in indexTables by definition name, so later rows of the same
	 * definition skip the definition service. A definition without a table caches null, and its
	 * next row queries the service again.
	 */
	static ITaskSearchRecord constructRecord(final ResultSet rs, final ISqlWorker worker, boolean includeBusData,
			Map<String, DisplayIndexTable> indexTables, List<String> fieldNames) throws PortalException, SQLException {
		final TaskView task = new TaskView(worker, rs);
		final Map<String, Object> businessData = new HashMap<>();
		if (includeBusData) {
			DisplayIndexTable indexTable = indexTables.get(task.getTaskDefinitionName());
			if (indexTable == null) {
				ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService()
						.getTaskDefinition(task.getTaskDefinitionURI());
				indexTable = taskDef.getDisplayIndexTable();
				indexTables.put(task.getTaskDefinitionName(), indexTable);
			}
			if (indexTable != null) {
				List<DisplayField> fields = indexTable.getFields();
				for (String fieldName : fieldNames) {
					DisplayField field = null;
					for (DisplayField displayField : fields) {
						// Matches by suffix, and the first field in list order wins; for example
						// column "IDX_amount" matches a field named "amount".
						if (fieldName.endsWith(displayField.getDisplayFieldName())) {
							field = displayField;
							break;
						}
					}
					Object value = null;
					if (field == null) {
						// A column with no matching field is read as a plain object and skips the
						// wasNull handling below.
						value = rs.getObject(fieldName);
					} else {
						String dataType = field.getBizDataType();
						// A field with no declared business type is read as a String.
						if (dataType == null) {
							dataType = String.class.getName();
						}
						if (String.class.getName().equals(dataType)) {
							value = rs.getString(fieldName);
						} else if (Integer.class.getName().equals(dataType)) {
							value = rs.getInt(fieldName);
						} else if (Date.class.getName().equals(dataType)) {
							// A BIGINT column holds the date as epoch milliseconds in a long, and
							// a DATE column is read as a SQL date; for any other type the value stays null.
							if (field.getDbType() == Types.BIGINT) {
								value = new Date(rs.getLong(fieldName));
							} else if (field.getDbType() == Types.DATE
									&& rs.getDate(fieldName) != null) {
								value = new Date(rs.getDate(fieldName).getTime());
							}
						} else if (Long.class.getName().equals(dataType)) {
							value = rs.getLong(fieldName);
						} else if (Short.class.getName().equals(dataType)) {
							value = rs.getShort(fieldName);
						} else if (Byte.class.getName().equals(dataType)) {
							value = rs.getByte(fieldName);
						} else if (Double.class.getName().equals(dataType)) {
							value = rs.getDouble(fieldName);
						} else if (Float.class.getName().equals(dataType)) {
							value = rs.getFloat(fieldName);
						} else if (Character.class.getName().equals(dataType)) {
							String s = rs.getString(fieldName);
							value = s != null && s.length() > 0 ? s.charAt(0) : null;
						} else if (Boolean.class.getName().equals(dataType)) {
							value = rs.getBoolean(fieldName);
						}
						// Primitive getters return 0 or false for SQL NULL, so wasNull is needed
						// to turn those back into null; String columns get "" instead of null.
						if (rs.wasNull()) {
							value = (String.class.getName().equals(dataType)) ? "" : null;
						}
					}
					// Drops "IDX" plus one separator character, so "IDX_amount" is stored under
					// the key "amount".
					fieldName = fieldName.substring("IDX".length() + 1);
					businessData.put(fieldName, value);
				}
			}
		}
		return new ITaskSearchRecord() {
			@Override
			public Map<String, Object> getBusinessData() {
				return businessData;
			}

			@Override
			public ITask getTask() {
				return task;
			}
		};
	}

	/**
	 * Record with only a task view built from the id; getBusinessData returns null, not an empty
	 * map.
	 */
	static ITaskSearchRecord constructRecordV1(int taskId) throws PortalException {
		final ITask task = new TaskViewSimple(taskId);
		return new ITaskSearchRecord() {

			@Override
			public Map<String, Object> getBusinessData() {
				return null;
			}

			@Override
			public ITask getTask() {
				return task;
			}

		};
	}

	private static TaskDBIndexManager instance;

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static TaskDBIndexManager getInstance() {
		if (instance == null)
			instance = new TaskDBIndexManager();
		return instance;
	}

	public String getType() {
		return IndexEngineType.DB.toString();
	}

	public void initialize() {
		// Do nothing currently
	}

	/**
	 * For example, TaskSearchAllPaged maps to the procedure name "spTaskSearchAllPaged".
	 */
	private static String getDbProcName(Class<? extends IStoredProcedure> procClazz) {
		return "sp" + procClazz.getSimpleName();
	}

	/**
	 * Reads the whole result set eagerly. When business data is requested, the IDX column labels
	 * are collected once from the metadata, before any row is read, and then used for every row.
	 */
	private static List<ITaskSearchRecord> returnPagedTaskList(final ISqlWorker worker, final SearchContext opts,
			final Class<? extends IStoredProcedure> procClazz, final List<Object> args) throws Exception {
		final boolean includeBusData = opts.get(TE_SearchKeys.INCLUDE_BUSINESS_DATA, false);
		// The argument list is positional, so its order must match the procedure's parameters.
		final ResultSet rs = worker.executeQueryProcResult(getDbProcName(procClazz), args.toArray(new Object[args.size()]));
		final List<String> fieldNames = new ArrayList<>();
		if (includeBusData) {
			ResultSetMetaData rsMD = rs.getMetaData();
			for (int i = 1; i <= rsMD.getColumnCount(); i++) {
				String columnLabel = rsMD.getColumnLabel(i);
				if (StringTools.notEmpty(columnLabel)
						&& columnLabel.startsWith("IDX")) {
					fieldNames.add(columnLabel);
				}
			}
		}
		// The definition-to-table cache lives only for this call, so a later search looks the
		// definitions up again.
		Map<String, DisplayIndexTable> indexTables = new HashMap<>();
		List<ITaskSearchRecord> tasks = new ArrayList<>();
		while (rs.next()) {
			tasks.add(constructRecord(rs, worker, includeBusData, indexTables, fieldNames));
		}
		return tasks;
	}

	/**
	 * Column 1 of each row is taken as a task id. Without lazy fetch, every record is built now;
	 * with it, only the ids are collected and records are built while the returned list is
	 * iterated.
	 */
	private List<ITaskSearchRecord> searchTasksV1(final ISqlWorker worker, final boolean lazyFetch,
			final Class<? extends IStoredProcedure> procClazz, final List<Object> args) throws PortalException, SQLException {
		ResultSet rs = worker.executeQueryProcResult(getDbProcName(procClazz),
				args.toArray(new Object[args.size()]));
		if (!lazyFetch) {
			List<ITaskSearchRecord> result = new ArrayList<>();
			while (rs.next()) {
				result.add(constructRecordV1(rs.getInt(1)));
			}
			return result;
		} else {
			// Keeps the procedure's row order and drops repeated ids.
			Set<Integer> ids = new LinkedHashSet<>();
			while (rs.next()) {
				ids.add(rs.getInt(1));
			}
			return new TaskDBLazyList(ids);
		}
	}

	// thread pool for the helper method

	private final ThreadPoolExecutor helperExecutor = new ThreadPoolExecutor(
			TaskMechanics.MAX_TASK_UPDATE_THREADS,
			TaskMechanics.MAX_TASK_UPDATE_THREADS,
			60, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(),
			new NamedThreadFactory("TE Update Indexed Task Info"));

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Does the table creation, dropping and reindexing used by the index lifecycle methods.
	 */
	private final TaskDBOHelper tDBOHelper = new TaskDBOHelper();

	/**
	 * Null until configure is called; getConfiguration returns it as stored.
	 */
	private TaskDBIndexConfiguration config;

	@Override
	public void configure(TaskDBIndexConfiguration configuration) {
		checkArgs(new Object[][] {
				{ configuration, "configuration" }
		});
		config = configuration;
	}

	/**
	 * Arguments are sent in this order: the query, the business-data flag, each principal id as
	 * its own argument, then includeRoles for tag searches or inboxType otherwise. For example,
	 * two principals in an inbox search give [query, false, 11, 22, inboxType].
	 */
	@Override
	public int countTasks(final ITaskSearchQueryExtended searchQuery,
			final SearchContext searchOptions) throws PortalException {
		checkArgs(new Object[][] {
				{ searchQuery, "searchQuery" },
				{ searchOptions, "searchOptions" }
		});
		logger.debug("Task search DB mode - search context : " + searchOptions);
		final SearchContext opts = Optional.ofNullable(searchOptions).orElse(new SearchContext());
		final boolean includeBusData = opts.get(TE_SearchKeys.INCLUDE_BUSINESS_DATA, false);
		final boolean userTasks = opts.get(TE_SearchKeys.USER_TASKS, false);
		final Integer[] principalURIs = opts.get(TE_SearchKeys.PRINCIPAL_IDS, null);
		final boolean includeRoles = opts.get(TE_SearchKeys.INCLUDE_ROLES, false);
		final boolean tagSearch = opts.get(TE_SearchKeys.TAG_SEARCH, false);
		final String inboxType = opts.get(TE_SearchKeys.INBOX_TYPE, null);

		Class<? extends IStoredProcedure> procClazz = null;
		List<Object> args = new ArrayList<>();
		args.add(searchQuery);
		args.add(includeBusData);
		if (userTasks) {
			// USER_TASKS needs PRINCIPAL_IDS; a null array throws before any query is sent.
			args.addAll(Arrays.asList(principalURIs));
			args.add(tagSearch ? includeRoles : inboxType);
			procClazz = tagSearch ? TaskSearchFromInboxesByTagCount.class : TaskSearchFromInboxesCount.class;
		} else {
			procClazz = tagSearch ? TaskSearchAllByTagCount.class : TaskSearchAllCount.class;
		}

		try (ISqlWorker worker = DataManager.createWorker()) {
			final ResultSet rs = worker.executeQueryProcResult(getDbProcName(procClazz),
					args.toArray(new Object[args.size()]));
			// Only the first column of the first row is read; a procedure that returns no row
			// makes getInt fail, which comes back as a PortalException.
			rs.next();
			return rs.getInt(1);
		} catch (Exception e) {
			throw new PortalException(e);
		}
	}

	/**
	 * Does nothing when the definition has no display index table or no table can be derived from
	 * it.
	 */
	public void createIndex(final ITaskDefinition taskDef) throws PortalException {
		checkArgs(new Object[][] {
				{ taskDef, "taskDef" }
		});
		final DisplayIndexTable displayTable = taskDef.getDisplayIndexTable();
		if (displayTable != null) {
			Table table = tDBOHelper.createTableFromDisplayIndexTable(displayTable);
			if (table != null) {
				tDBOHelper.createTable(table);
			}
		}
	}

	public void deleteIndex(final ITaskDefinition taskDef) throws PortalException {
		checkArgs(new Object[][] {
				{ taskDef, "taskDef" }
		});
		final DisplayIndexTable displayTable = taskDef.getDisplayIndexTable();
		// Drops the table only if it already exists, so deleting twice is harmless.
		if (displayTable != null && tDBOHelper.isTableExist(displayTable.getTableName())) {
			Table table = tDBOHelper.createTableFromDisplayIndexTable(displayTable);
			if (table != null) {
				tDBOHelper.dropTable(table);
			}
		}
	}

	public void deleteTask(final ITask task) {
		checkArgs(new Object[][] {
				{ task, "task" }
		});

	}

	public void deleteTasks(final List<ITask> tasks) {
		checkArgs(new Object[][] {
				{ tasks, "tasks" }
		});
		tasks.forEach(e -> deleteTask(e));
	}

	@Override
	public TaskDBIndexConfiguration getConfiguration() {
		return config;
	}

	/**
	 * Skips the write when the definition has no display index table or the table has no fields.
	 * Any failure, including a timeout, is wrapped in a PortalException.
	 */
	@Override
	public void indexTask(final ITask task, final ITaskData taskData) throws PortalException {
		checkArgs(new Object[][] {
				{ task, "task" }
		});
		try (ISqlWorker worker = DataManager.createWorker()) {
			ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService()
					.getTaskDefinition(task.getTaskDefinitionURI());
			DisplayIndexTable table = taskDef.getDisplayIndexTable();
			if (table != null && !table.getFields().isEmpty()) {
				final IURI taskURI = task.getURI();
				// On a JSF request thread, the write moves to the helper pool. The caller's
				// context is installed on the pool thread, and afterwards request-scope attributes
				// are cleared and the thread's previous context is put back.
				if (FacesContext.getCurrentInstance() != null) {
					// use a thread for the helper method within a servlet request context
					final IContext currentContext = (PortalSystem.getComponentProvider(
							IContextProvider.class)).acquireContext(true);
					// The pool thread uses the caller's worker; the caller waits on the future, so
					// the try block does not close the worker while the write runs.
					final ISqlWorker asyncWorker = worker;
					Future<Object> future = helperExecutor.submit(() -> {
						IContextProvider cp = PortalSystem
								.getComponentProvider(IContextProvider.class);
						// need to clear the thread local variable after using it and then restore to the old copy
						IContext oldContext = cp.getCurrentContextForThread();
						try {
							cp.setCurrentContext(currentContext);
							//do the buz logic
							callDBOHelper(table, new TaskIndexTableView(taskURI, taskData), asyncWorker);
							return null;
						} finally {
							Optional.ofNullable(currentContext).ifPresent(c -> c.clearAttributes(IContext.SCOPE_REQUEST));
							// restore what was there before.
							cp.setCurrentContext(oldContext);
						}
					});
					// Blocks for at most 120 seconds; an exception thrown on the pool thread comes
					// back wrapped in an ExecutionException.
					future.get(120, TimeUnit.SECONDS);
				} else {
					callDBOHelper(table, new TaskIndexTableView(taskURI, taskData), worker);
				}
			}
		} catch (Exception e) {
			throw new PortalException(e);
		}
	}

	/**
	 * Indexes entries in the map's iteration order; the first failure stops the rest.
	 */
	public void indexTasks(final Map<ITask, ITaskData> tasks) throws PortalException {
		checkArgs(new Object[][] {
				{ tasks, "tasks" }
		});
		for (Map.Entry<ITask, ITaskData> taskEntry : tasks.entrySet()) {
			indexTask(taskEntry.getKey(), taskEntry.getValue());
		}
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void reindexTasks(final ITaskDefinition taskDef) throws PortalException {
		checkArgs(new Object[][] {
				{ taskDef, "taskDef" }
		});

		try {
			tDBOHelper.reindexAllTasks(taskDef);
		} catch (Exception e) {
			throw new PortalException(e);
		}
	}

	/**
	 * Reloads each task's current data and indexes it again, rather than reusing data held by the
	 * caller.
	 */
	public void reindexTasks(final List<ITask> tasks) throws PortalException {
		checkArgs(new Object[][] {
				{ tasks, "tasks" }
		});
		updateTasks(tasks);
	}

	/**
	 * The procedure is picked by query class: exactly TaskSearchQueryV2 uses the paged procedures,
	 * and any other class, subclasses included, uses the older ones.
	 */
	@Override
	public List<ITaskSearchRecord> searchTasks(final ITaskSearchQueryExtended searchQuery,
			final SearchContext searchOptions) throws PortalException {
		checkArgs(new Object[][] {
				{ searchQuery, "searchQuery" },
				{ searchOptions, "searchOptions" }
		});
		logger.debug("Task search DB mode - search context : " + searchOptions);
		SearchContext opts = Optional.ofNullable(searchOptions).orElse(new SearchContext());
		boolean includeBusData = opts.get(TE_SearchKeys.INCLUDE_BUSINESS_DATA, false);
		boolean userTasks = opts.get(TE_SearchKeys.USER_TASKS, false);
		Integer[] principalURIs = opts.get(TE_SearchKeys.PRINCIPAL_IDS, null);
		boolean includeRoles = opts.get(TE_SearchKeys.INCLUDE_ROLES, false);
		boolean tagSearch = opts.get(TE_SearchKeys.TAG_SEARCH, false);
		String inboxType = opts.get(TE_SearchKeys.INBOX_TYPE, null);
		boolean isASC = opts.get(TE_SearchKeys.isASC, false);
		final boolean lazyFetch = opts.get(TE_SearchKeys.LAZY_FETCH, false);
		try (ISqlWorker worker = DataManager.createWorker();) {
			Class<? extends IStoredProcedure> procClazz = null;
			List<Object> args = new ArrayList<>();
			args.add(searchQuery);
			// The sort flag is added only when true, so ascending searches pass one more argument
			// than descending ones.
			if (isASC) {
				args.add(isASC);
			}
			if (searchQuery.getClass() == TaskSearchQueryV2.class) {
				args.add(includeBusData);
				if (userTasks) {
					args.addAll(Arrays.asList(principalURIs));
					args.add(tagSearch ? includeRoles : inboxType);
					procClazz = tagSearch ? TaskSearchFromInboxesByTagPaged.class : TaskSearchFromInboxesPaged.class;
				} else {
					procClazz = tagSearch ? TaskSearchAllByTagPaged.class : TaskSearchAllPaged.class;
				}
				return returnPagedTaskList(worker, searchOptions, procClazz, args);
			} else {
				// This path ignores the business-data and tag options and always passes inboxType
				// after the principal ids.
				if (userTasks) {
					args.addAll(Arrays.asList(principalURIs));
					args.add(inboxType);
					procClazz = TaskSearchFromInboxes.class;
				} else {
					procClazz = TaskSearchAll.class;
				}
				return searchTasksV1(worker, lazyFetch, procClazz, args);
			}
		} catch (Exception e) {
			throw new PortalException(e);
		}
	}

	@Override
	public void stopReindex(final ITaskDefinition taskDef) throws PortalException {
		checkArgs(new Object[][] {
				{ taskDef, "taskDef" }
		});
		try {
			// Asks the helper to stop a reindex for the definition's URI; any failure is wrapped
			// in a PortalException.
			tDBOHelper.stopReindexAllTasks(taskDef.getURI());
		} catch (Exception e) {
			throw new PortalException(e);
		}
	}

	public void updateTask(final ITask task) throws PortalException {
		checkArgs(new Object[][] {
				{ task, "task" }
		});
		IURI taskURI = task.getURI();
		// Loads the task's data through the task service, using the class loader for that task,
		// before indexing it.
		indexTask(task, (ITaskData) TaskHelper.getTaskService().getTaskData(taskURI, true, TaskHelper.getClassLoader(taskURI)));
	}

	public void updateTasks(final List<ITask> tasks) throws PortalException {
		checkArgs(new Object[][] {
				{ tasks, "tasks" }
		});
		// Tasks are updated one by one; a failure stops the loop, and tasks already done stay
		// indexed.
		for (ITask task : tasks) {
			updateTask(task);
		}
	}

	void callDBOHelper(DisplayIndexTable displayTable, TaskIndexTableView taskView, final ISqlWorker worker)
			throws PortalException {
		// Update first, then insert: if updateIndex reports 0 rows, the task has no index row yet,
		// so createNewIndex adds one.
		if (TaskDBOHelper.updateIndex(displayTable, taskView, worker) == 0) {
			TaskDBOHelper.createNewIndex(displayTable, taskView, worker);
		}
	}

}
