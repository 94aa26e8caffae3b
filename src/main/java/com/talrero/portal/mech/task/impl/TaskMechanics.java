/*
 * Task engine mechanics: permission checks for task operations; creating, updating, rolling back
 * and deleting tasks; task searches; comment and attachment containers; completion callbacks; and
 * actions that arrive by e-mail. Writes run in DataManager transactions that are retried on
 * DeadlockException. Most changes funnel into the eight-argument updateTask, which locks the task,
 * applies the properties, rebuilds inbox entries, writes an audit entry and queues a
 * TaskChangedEvent. Searches either run listTasksImpl on a thread pool or call the distribution
 * service's paged queries after preparePagedQuery rewrites the terms. The change and timed-event
 * handlers exist only on an unclustered server or on one in the taskengine role.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.bpm.process.BpmProcessManagerFactory;
import com.talrero.bpm.process.IBpmProcess;
import com.talrero.bpm.process.IBpmProcessDefinition;
import com.talrero.bpm.process.IBpmProcessManager;
import com.talrero.bpm.process.IBpmProcessStep;
import com.talrero.bpm.process.IBpmProcessTransitionDefinition;
import com.talrero.bpm.process.impl.BpmProcessManager;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.ThreadLocalUtil;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.caf.common.thread.NamedThreadFactory;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.object.DateRange;
import com.talrero.caf.faces.render.util.Base64;
import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.RuleException;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.task.ITaskBizPolicy;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskInfo;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.IRemoteCommandTransport;
import com.talrero.portal.bizPolicy.command.task.UpdateTaskNotify;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.IMechanicsResolver;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.impl.MechanicsManager;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.portlet.IPortletProxyMechanics;
import com.talrero.portal.mech.socialkeyword.IKeywordMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.IContentMechanics;
import com.talrero.portal.mech.storage.impl.ContainerMechanics;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.service.meta2.access.IAccessRight;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.impl.DeadlockHandler;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.meta2.type.IThingType;
import com.talrero.portal.service.notification.delivery.INotificationSourceEvent;
import com.talrero.portal.service.notification.delivery.impl.SubscriptionDeliveryEvent;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.socialbpm.app.impl.TaskSocialBPMFacade;
import com.talrero.portal.service.socialbpm.app.impl.TaskSocialBPMHelper;
import com.talrero.portal.service.socialkeyword.Keyword;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskAuditEntry;
import com.talrero.portal.service.task.ITaskConstants;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskList;
import com.talrero.portal.service.task.ITaskListIterator;
import com.talrero.portal.service.task.ITaskSearchRecord;
import com.talrero.portal.service.task.ITaskUpdateContext;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.TaskSearchQueryTerm;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.service.task.event.ITaskTimedEvent;
import com.talrero.portal.service.task.event.impl.TaskChangedEvent;
import com.talrero.portal.service.task.event.impl.TaskChangedEventRetry;
import com.talrero.portal.service.task.event.impl.TaskReindexStopEvent;
import com.talrero.portal.service.task.event.impl.TaskTimedEvent;
import com.talrero.portal.service.task.event.impl.TaskVotingStrategyUpdateStopEvent;
import com.talrero.portal.service.task.impl.TaskIndexedView;
import com.talrero.portal.service.task.impl.TaskList;
import com.talrero.portal.service.task.impl.TaskListIterator;
import com.talrero.portal.service.task.impl.TaskPendingUpdateManager;
import com.talrero.portal.service.task.impl.TaskThing;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.lock.IClusterLock;
import com.talrero.rtl.encode.HTMLEncoder;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.FileUtil;

import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.ThreadUtil;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.mail.internet.MimeMessage;

import org.apache.logging.log4j.ThreadContext;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskMechanics extends ContainerMechanics implements ITaskMechanics, ITaskConstants {
    protected Logger logger = LoggingUtils.getLogger("task", getClass());
    
	// use the light-weight locking implementation
	public static final boolean USE_LIGHT_WEIGHT_LOCKING = Boolean.parseBoolean(System
			.getProperty("task.lock.lightweight","false"));

	// use the light-weight event implementation
	public static final boolean USE_LIGHT_WEIGHT_EVENTS = Boolean.parseBoolean(System
			.getProperty("task.event.lightweight","true"));

	// use the light-weight timed event implementation
	public static final boolean USE_LIGHT_WEIGHT_TIMED_EVENTS = Boolean.parseBoolean(System
			.getProperty("task.timed.event.lightweight","true"));

	// make lightweight events persistent
	public static final boolean LIGHT_WEIGHT_EVENTS_PERSISTENT = Boolean.parseBoolean(System
			.getProperty("task.event.lightweight.persistent","false"));

	// make lightweight timed events persistent
	public static final boolean LIGHT_WEIGHT_TIMED_EVENTS_PERSISTENT = Boolean.parseBoolean(System
			.getProperty("task.timed.event.lightweight.persistent","true"));

	/**
	 * Validity passed to the locking service when createTask and updateTask take task locks. It is
	 * read from task.lock.valid.time and defaults to 30000.
	 */
	public static final long DEFAULT_LOCK_VALID_TIME = Integer
			.parseInt(System.getProperty("task.lock.valid.time", "30000"));

	/**
	 * Wait limit for createTask's lock, fixed at twice the validity. With the default 30000 the
	 * wait is 60000.
	 */
	public static final long DEFAULT_LOCK_WAIT_TIME = 2 * DEFAULT_LOCK_VALID_TIME;

	/**
	 * Sizes both the inbox semaphore and the search thread pool below. The default is 50.
	 */
	public static final int MAX_INBOX_SEARCH_THREADS = Integer
			.parseInt(System.getProperty("task.inbox.search.threads", "50"));

	/**
	 * Number of permits on m_taskUpdateSemaphore, which caps how many updateTask bodies run at
	 * once. The default is 30.
	 */
	public static final int MAX_TASK_UPDATE_THREADS = Integer
			.parseInt(System.getProperty("task.update.threads", "30"));

	// default maximum results of a task query
	public static final int MAX_TASK_RESULTS = Integer
			.parseInt(System.getProperty("task.max.results", "1000"));

	// propagate task updates synchronously to the other cluster nodes
	public static final boolean REMOTE_SYNC_UPDATE = Boolean.parseBoolean(System
			.getProperty("task.update.sync", "false"));
	
	//This property indicates whether completed task is upgradable or not
	public static final boolean UPDATE_COMPLETED_TASK = Boolean.parseBoolean(System
			.getProperty("update.completed.task", "false"));
	
	//This property indicates if a user should be allowed to see the task info if it is part of subtasks etc or based on permission set
	public static final boolean TASK_BASED_PERMISSIONS = Boolean.parseBoolean(System
			.getProperty("task.based.permission", "true"));
	
	/**
	 * Guards construction of the completion and timed-event handlers in initHandlers.
	 */
	final Object lock = new Object();

	/**
	 * PerfUtil action tokens, one per timed operation. Each is paired as actionStart/actionEnd
	 * inside a try/finally in the method it measures.
	 */
	static Object perfTokenDelete = PerfUtil.actionInit("Task", "TaskMechanics.delete");

	static Object perfTokenUpdate = PerfUtil.actionInit("Task", "TaskMechanics.update");

	static Object perfTokenSearch = PerfUtil.actionInit("Task", "TaskMechanics.search");

	static Object perfTokenSearchIndex = PerfUtil.actionInit("Task", "TaskMechanics.searchIndex");

	static Object perfTokenCountIndex = PerfUtil.actionInit("Task", "TaskMechanics.countIndex");

	static Object perfTokenGet = PerfUtil.actionInit("Task", "TaskMechanics.getInfo");

	static Object perfTokenGetData = PerfUtil.actionInit("Task", "TaskMechanics.getData");

	static Object perfTokenUpdateCluster = PerfUtil.actionInit("Task", "TaskMechanics.updateCluster");
	
	/**
	 * These handlers stay null until initHandlers or init creates them, and shutdown nulls most of
	 * them again. All of them except the custom change handler are created only on an unclustered
	 * server or a cluster member in the taskengine role.
	 */
	TaskChangeHandler m_taskChangeHandler = null;

	CustomTaskChangeHandler m_customTaskChangeHandler = null;

	TaskScheduleHandler m_taskScheduleHandler = null;

	TaskReindexHandler m_taskReindexHandler = null;
	
	TaskVotingStrategyHandler m_taskVotingStrategyHandler = null;

	TaskProcessHandler m_processHandler = null;

	TaskCompletionHandler m_taskCompletionHandler = null;

	TaskTimedEventHandler m_taskTimedEventHandler = null;

	/**
	 * Fair semaphore that limits concurrent inbox searches in listTasksImpl and listTasksPaged to
	 * MAX_INBOX_SEARCH_THREADS.
	 */
	Semaphore m_inboxSemaphore = new Semaphore(MAX_INBOX_SEARCH_THREADS, true);

	/**
	 * Fair semaphore held for the body of the eight-argument updateTask. It is released in that
	 * method's finally.
	 */
	Semaphore m_taskUpdateSemaphore = new Semaphore(MAX_TASK_UPDATE_THREADS, true);

	/**
	 * Set in init only when the role.webm.apps.fabric.admin URI resolves, otherwise left null.
	 * isAdminOrSysadminRole treats a match with this role as granting view access.
	 */
	IDirRole administratorRole;

	/**
	 * Directory admin role taken from the role system in init. isAdminOrSysadminRole also accepts
	 * it.
	 */
	IDirRole sysadminRole;

	/**
	 * Portal locale copied from the global provider. It is the locale for containers created in
	 * getCreateStorageContainer and the language getTaskURIs uses to read container names.
	 */
	Locale m_systemLocale;

	RefreshTaskHandler m_refreshTaskHandler = null;

	/**
	 * Consulted by updateTask before each write. When it reports out-of-date case data, the update
	 * still commits but the result code becomes 2.
	 */
	TaskCaseHandler m_caseHandler = new TaskCaseHandler();

    /**
     * Drives the deadlock retry loops in createTask and updateTask: initDeadlock runs before each
     * loop, and handleDeadlock runs after each rollback caused by DeadlockException.
     */
    private DeadlockHandler m_dlh = new DeadlockHandler(); 

	public TaskMechanics() {
	}

	/**
	 * Keeps only the portal locale from the global provider. The other bind methods below only
	 * log, because the services they bind are fetched later through
	 * PortalSystem.getComponentProvider.
	 */
	@Reference
	protected void bindGlobalProvider(IGlobalProvider globalProvider) {
		if (logger.isTraceEnabled())	logger.trace("Bound IGlobalProvider");
		m_systemLocale = globalProvider.getPortalSystemLocale();
	}
	
	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
		if (logger.isTraceEnabled())	logger.trace("Bound IEventContainerSupport");
	}
	
	@Reference
	protected void bindMetaManager(IMetaManager metaManager) {
		if (logger.isTraceEnabled())	logger.trace("Bound IMetaManager");
	}
	
	/**
	 * Binds the DBO Storage Service for the default meta context.
	 */
	@Reference(target="(metaContext=default)")
	protected void bindDBOStorageService(IDBOStorageService service) {
		if (logger.isTraceEnabled())	logger.trace("Bound IDBOStorageService");
	}
	
	@Reference
	protected void bindClusterProvider(IClusterProvider clusterProvider) {
		if (logger.isTraceEnabled())	logger.trace("Bound IClusterProvider");
	}
	
	@Reference
	protected void bindDirSystem(IDirSystem dirSystem) throws InitializationException {
		if (logger.isTraceEnabled())	logger.trace("Bound IDirSystem");
	}
	
	@Reference
	protected void bindMechanicsManager(IMechanicsManager mechanicsManager) {
		if (logger.isTraceEnabled())	logger.trace("Bound IMechanicsManager");
	}
	
	/**
	 * Builds the engine-side handlers once per instance and initializes them for the given startup
	 * phase.
	 */
	protected void initHandlers(IComponentData componentData, String phase) throws Exception {
		// Sets the scg configuration root as a JVM-wide system property on every call, before the
		// role check.
		System.setProperty("com.talrero.sc.config.configRoot", FileUtil
				.getRealLocation("home:/config/scg"));
		IClusterProvider cp = PortalSystem
				.getComponentProvider(IClusterProvider.class);
		
		// Only an unclustered server or a cluster member in the taskengine role runs these
		// handlers; on other servers the fields stay null.
		if (!cp.isClustered() || cp.isServerInRole("taskengine")) {
			// Prevents a second init from creating duplicate handlers. Both handlers are set
			// together, so checking two of them is enough.
			if (m_taskChangeHandler == null && m_taskScheduleHandler == null) {
				m_taskChangeHandler = new TaskChangeHandler(this);
				m_taskScheduleHandler = new TaskScheduleHandler(this);
				m_taskReindexHandler = new TaskReindexHandler(this);
				m_taskVotingStrategyHandler = new TaskVotingStrategyHandler(this);
				m_processHandler = new TaskProcessHandler(this);
				m_refreshTaskHandler = new RefreshTaskHandler();

				// init process manager
				BpmProcessManager.init();				

				// The handlers are constructed first and then initialized in this fixed order. The
				// process handler and the completion handler get no init call here.
				m_taskChangeHandler.init(componentData, phase);
				m_taskScheduleHandler.init(componentData, phase);
				m_taskReindexHandler.init(componentData, phase);
				m_taskVotingStrategyHandler.init(componentData, phase);
				// The completion and timed-event handlers are published under the shared lock
				// object.
				synchronized (lock) {
					m_taskCompletionHandler = new TaskCompletionHandler(this);
					m_taskTimedEventHandler = new TaskTimedEventHandler(this);
					m_taskTimedEventHandler.init(componentData, phase);
				}
				m_refreshTaskHandler.init(componentData, phase);
			}
		}
	}
	
	/**
	 * Init.
	 * 
	 * @param componentData the componentData.
	 * @param phase the startup phase.
	 * 
	 * @throws InitializationException on error.
	 */
	@Override
	public void init(IComponentData componentData,
			String phase) throws InitializationException {
		// The base container mechanics initialize first. Any exception after that is wrapped in
		// InitializationException.
		super.init(componentData, phase);
		try {
			// handlers
			TaskHelper.init(phase);
			initHandlers(componentData,phase);

			// Unlike the other handlers, the custom change handler is created on every server, so
			// fireTaskChangedEvent can always queue non-retry events to it.
			if (m_customTaskChangeHandler == null) {
				m_customTaskChangeHandler = new CustomTaskChangeHandler(this);
				m_customTaskChangeHandler.init(componentData, phase);
			}

			// proxy meta mechanics
			MechanicsManager mm = (MechanicsManager) getManager();
			// Puts TaskCommentsMechanicsResolver in front of the existing meta resolver, wrapping
			// it instead of replacing it.
			IMechanicsResolver resolver = mm.getResolver("meta");
			mm.addResolver("meta", new TaskCommentsMechanicsResolver(resolver));
			

			IDirSystem ds = PortalSystem.getComponentProvider(IDirSystem.class);
			// The fabric admin role is optional, while the directory admin role is always looked
			// up.
			IThingID adminRoleID = (IThingID) PortalSystem.getPortalSystem()
				.acquireURI("role.webm.apps.fabric.admin");
			if (adminRoleID != null) {
				administratorRole = ds.getRoleSystem().getRoleFromThing(adminRoleID);
			}
			sysadminRole = ds.getRoleSystem().getAdminRole();
		} catch (Exception e) {
			throw new InitializationException(e);
		}
	}

	@Override
	public void shutdown() {
		// Handlers are stopped in the order below inside one try. An exception skips the remaining
		// stops and is ignored, and the fields are still nulled afterwards.
		super.shutdown();

		try {
			if (m_taskChangeHandler != null)
				m_taskChangeHandler.shutdown();
			if (m_customTaskChangeHandler != null)
				m_customTaskChangeHandler.shutdown();
			if (m_taskScheduleHandler != null)
				m_taskScheduleHandler.shutdown();
			// The completion handler is only asked to stop; it gets no shutdown call.
			if (m_taskCompletionHandler != null)
				m_taskCompletionHandler.requestStop();
			if (m_taskTimedEventHandler != null)
				m_taskTimedEventHandler.shutdown();
			if (m_taskReindexHandler != null)
				m_taskReindexHandler.shutdown();
			if (m_taskVotingStrategyHandler != null)
				m_taskVotingStrategyHandler.shutdown();
			if (m_refreshTaskHandler != null) {
				m_refreshTaskHandler.shutdown();
			}
			BpmProcessManager.shutdown();
			TaskHelper.shutdown();
		} catch (Exception e) {
			// ignore
		}
		m_systemLocale = null;
		m_taskChangeHandler = null;
		m_customTaskChangeHandler = null;
		m_taskScheduleHandler = null;
		m_taskReindexHandler = null;
		m_taskVotingStrategyHandler = null;
		m_processHandler = null;
		m_taskCompletionHandler = null;

		administratorRole = null;
		sysadminRole = null;
	}

	/**
	 * The user argument is ignored, so every caller gets the same indexed view of the item.
	 */
	public IView view(IURI itemId, IThingID userId) throws PortalException {
		return view(itemId);
	}

	public IView view(IURI itemId) throws PortalException {
		return new TaskIndexedView(itemId);
	}
	
	/**
	 * Returns true if user has specific functional privilege for the task type URI.
	 * If privilege URI cannot be found, defaultValue is returned. 
	 * 
	 * @throws PortalException
	 */
	protected boolean hasPrivilege(IURI principalURI, IURI taskDefURI, String privilegeName, boolean defaultValue) throws PortalException {
		// Checks the task type's admin privilege first: right 0 on it grants any privilege.
		// Otherwise it checks <taskTypeID>.privilege.<name>; for example, type T1 with name assign
		// resolves T1.privilege.assign. If that URI is not registered, defaultValue becomes the
		// answer. The privilegeName parameter is overwritten with the full name for the debug log.
		boolean result = false;
		ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(taskDefURI);
		String taskTypeID = taskDef.getTaskTypeID();
		
		String adminPrivilegeName = taskTypeID + ".privilege.admin";
		IURI privilegeURI = PortalSystem.getPortalSystem().acquireURI(adminPrivilegeName);
		if (privilegeURI != null) {
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IAccessMechanics accessMechanics = (IAccessMechanics)mm.getMechanics("access");
			// Right 0 on a privilege thing is the grant test used for every functional privilege
			// in this class.
			result = accessMechanics.getAccessEx((IThingID)privilegeURI, TaskHelper.getThingID(principalURI)).hasRight(0); 
		}
		if (!result) {
			privilegeName = taskTypeID + ".privilege." + privilegeName;
			privilegeURI = PortalSystem.getPortalSystem().acquireURI(privilegeName);
			if (privilegeURI == null) {
				if (logger.isDebugEnabled())
					logger.debug(MessageFormat.format(
						"Cannot obtain functional privilege {0} for task application: {1}",
						privilegeName, TaskHelper.getDisplayName(taskDefURI)));
				result = defaultValue;
			} else {
				IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
				IAccessMechanics accessMechanics = (IAccessMechanics)mm.getMechanics("access");
				result = accessMechanics.getAccessEx((IThingID)privilegeURI, TaskHelper.getThingID(principalURI)).hasRight(0); 
			}
		}
		return result;
	}
	
	/**
	 * Returns true if user has specific functional privilege for the task type URI.
	 * 
	 * @throws PortalException
	 */
	protected boolean hasPrivilege(IURI principalURI, IURI taskDefURI, String privilegeName) throws PortalException {
		// A privilege URI that is not registered counts as granted.
		return hasPrivilege(principalURI, taskDefURI, privilegeName, true);
	}
	
	/**
	 * Returns true if the current user can create a new task.
	 *
	 * @param principalURI principal URI
	 * @param taskDefinitionURI task definition URI
	 *
	 * @return true if the current user can create a new task.
	 *
	 * @exception PortalException on error.
	 */
	public boolean canCreateTask(IURI principalURI, IURI taskDefinitionURI) throws PortalException {
		return hasPrivilege(principalURI, taskDefinitionURI, "queuetask");
	}

	/**
	 * Returns true if the current user can create a new collaboration.
	 *
	 * @param principalURI principal URI
	 * @param taskDefinitionURI task definition URI
	 *
	 * @return true if the current user can create a new collaboration.
	 *
	 * @exception PortalException on error.
	 */
	public boolean canCreateCollaboration(IURI principalURI, IURI taskDefinitionURI) throws PortalException {
		return hasPrivilege(principalURI, taskDefinitionURI, "createcollaboration");
	}

	/**
	 * Checks whether the principal can update the task with the given properties.
	 *
	 * @param principalURI principal URI
	 * @param taskURI task URI
	 * @param properties Map of task properties
	 *
	 * @return String err code if the current user cannot update the task, otherwise null.
	 *
	 * @exception PortalException on error.
	 */
	@Override
	public String canUpdateTask(IURI principalURI, IURI taskURI, Map<String, ?> properties) throws PortalException {
		// Returns an error key, or null when the update may proceed. Schedule-date violations are
		// thrown as PortalException instead of being returned. A task that no longer exists
		// passes, so the caller's update can be skipped later.
		ITask task = TaskHelper.getTaskService().getTask(taskURI);
		//if task deleted, skip update
		if(task==null){
			return null;
		}
		
		//if updateComplete task is enabled, ignore check
		if(!UPDATE_COMPLETED_TASK){
			//if complete, cancel, or expire task, should not update data
			int taskStatus=task.getStatus();
			// Statuses 5, 3 and 6 refuse any update unless update.completed.task is true.
			if(taskStatus==5 || taskStatus==3 || taskStatus==6){
				return "POP.017.0033";
			}
			
			//if failed task, should only retry
			if(taskStatus==4){
				// In status 4, the only status change allowed is to 3; an update without a status
				// also passes.
				Integer newStatus=(Integer)properties.get("status");
				if(newStatus!=null && 3!=newStatus.intValue()){
					return "POP.017.0033";
				}
			}
			
			//if task suspended and completed, ignore
			if(taskStatus==2){
				// In status 2, an update without a status, or one moving to 3 or 6, is refused.
				// For example, {status: 1} passes this step.
				Integer newStatus=(Integer)properties.get("status");
				if(newStatus==null||newStatus.intValue()==3||newStatus.intValue()==6){
					return "POP.017.0045";
				}			
			}
		}

		// The checks from here on run even when update.completed.task is true.
		int taskStatus=task.getStatus();
		// Without createdDate in the same update, a status 7 task cannot move to 0, 1, 2, 3, 4 or
		// 6. A target of 5 is not in the list and passes this step.
		if(taskStatus==7 && !properties.containsKey("createdDate")) {
			// without a created date a task in status 7 cannot be moved to these statuses
			Integer newStatus=(Integer)properties.get("status");
			if (newStatus != null && (newStatus.intValue() == 3
			        || newStatus.intValue() == 6 || newStatus.intValue() == 0 
			        || newStatus.intValue() == 1 || newStatus.intValue() == 2 
			        ||newStatus.intValue() == 4)) {
				return "POP.017.0091";
			}
		}
		
		//a task in status 7 cannot be accepted
		if (taskStatus == 7
				&& (properties.containsKey("acceptedByList") || properties.containsKey("acceptedByURI")) ){
			return "POP.017.0096";
		}
		
		// Only statuses 1 and 2 are blocked from moving to 7 at this step.
		if (taskStatus == 1 || taskStatus == 2) {
			Integer newStatus = (Integer) properties.get("status");
			if (newStatus != null && newStatus.intValue() == 7) {
				return "POP.017.0095";
			}
		}
		
		//only a task in status 7 can get a schedule date
		if(taskStatus!=7 && properties.containsKey("taskScheduleDate")) {
			// A schedule date is accepted only while the stored task is in status 7.
			return "POP.017.0092";
		}
		
		//if task is being scheduled to start in past return error code.
		if(properties.containsKey("taskScheduleDate")){
			// The schedule date must lie in the future at the moment of the check.
			Date taskScheduleDate = (Date)properties.get("taskScheduleDate");
			if(taskScheduleDate.before(new Date())){
				throw new PortalException(TaskUi.class,"POP.017.0093");
			}
		}
		
		//if task is being scheduled beyond expire date return error code.
		if(properties.containsKey("taskScheduleDate") && properties.containsKey("expireDate")){
			// Both dates come from the update map. A stored expire date is not consulted when the
			// update omits expireDate.
			Date taskScheduleDate = (Date)properties.get("taskScheduleDate");
			Date expireDate = (Date)properties.get("expireDate");
			if(taskScheduleDate.after(expireDate)) {
				throw new PortalException(TaskUi.class,"POP.017.0094");
			}
		}
		
       //if task is being scheduled outside the task schedule/expire date range of parent task return error code.
		if(properties.containsKey("taskScheduleDate") && properties.containsKey("parentTaskID")){
			// The parent ID is cast to String. The child's schedule date must fall inside the
			// parent's schedule and expire dates, and each bound is checked only when the parent
			// has it.
			IURI tempTaskURI = TaskHelper.getURI((String)properties.get("parentTaskID"));
			if (tempTaskURI != null) {
				ITask tempTask = TaskHelper.getTaskService().getTask(tempTaskURI);
				Date parentTaskScheduleDate = tempTask.getTaskScheduleDate();
				Date parentExpireDate = tempTask.getExpireDate();
				Date taskScheduleDate = (Date)properties.get("taskScheduleDate");
				if(parentExpireDate != null && taskScheduleDate.after(parentExpireDate)) {
					throw new PortalException(TaskUi.class, "POP.017.0098"); 
				}
				if(parentTaskScheduleDate != null && taskScheduleDate.before(parentTaskScheduleDate)) {
					throw new PortalException(TaskUi.class, "POP.017.0097"); 
				}
			}
		}

		// Privilege checks run per group of properties in this order, and the first failing group
		// returns its own error key.
		IURI taskDefURI = task.getTaskDefinitionURI();
		if (properties.containsKey("taskData") && !hasPrivilege(principalURI, taskDefURI, "modifydata")) {
			return "POP.017.0014";
		}
		if ((properties.containsKey("assignedToList") || properties.containsKey("assignedToURI"))
			&& !hasPrivilege(principalURI, taskDefURI, "assign")) {
				return "POP.017.0012";
		}
		if ((properties.containsKey("delegatedToList") || properties.containsKey("delegatedFromList"))
			&& !hasPrivilege(principalURI, taskDefURI, "delegate")) {
				return "POP.017.0022";
		}
		if (properties.containsKey("acceptedByURI") && !hasPrivilege(principalURI, taskDefURI, "accept")) {
			return "POP.017.0010";
		}
		if (properties.containsKey("acceptedByList") && !hasPrivilege(principalURI, taskDefURI, "accept")) {
			return "POP.017.0011";
		}
		// Target statuses 1, 2, 3 and 5 need the resume, suspend, complete and cancel privileges
		// respectively. Other targets need none here. For 3, an open mandatory child task blocks
		// the change with POP.017.0109 before the privilege is checked.
		if (properties.containsKey("status")) {
			String privilegeName = null;
			String errorCode = null;
			switch (((Integer)properties.get("status")).intValue()) {
				case 1: privilegeName = "resume"; errorCode = "POP.017.0027"; break;
				case 2: privilegeName = "suspend"; errorCode = "POP.017.0026"; break;
				case 3:
					privilegeName = "complete";
					if (!checkMandatoryChildTaskStatus(principalURI, taskURI)) {
						errorCode = "POP.017.0109";
						return errorCode;
					}
					errorCode = "POP.017.0024"; 
					break;
				case 5: privilegeName = "cancel"; errorCode = "POP.017.0025"; break;
			}
			if (privilegeName != null && !hasPrivilege(principalURI, taskDefURI, privilegeName)) {
				return errorCode;
			}
		}
		// Changing any of these descriptive or process fields needs modifyinfo.
		if (properties.containsKey("name")
			|| properties.containsKey("description")
			|| properties.containsKey("priority")
			|| properties.containsKey("processInstanceID")
			|| properties.containsKey("processModelID")
			|| properties.containsKey("processModelVersion")
			|| properties.containsKey("processIteration")
			|| properties.containsKey("stepID")
			|| properties.containsKey("stepIteration")
			|| properties.containsKey("auditContext")
			|| properties.containsKey("customTaskID")
			|| properties.containsKey("expireDate")
			) {
				if (!hasPrivilege(principalURI, taskDefURI, "modifyinfo")) {
					return "POP.017.0015";
				}
		}
		return null;
	}

    /** Returns false if a mandatory child task of this task is still open. */
    public boolean checkMandatoryChildTaskStatus(IURI principalURI, IURI taskURI) throws PortalException{
        // Finds children through a parentTaskID term equal to this task's database ID, requesting
        // the whole range in one page from the task business policy. Any child with isMandatory 1
        // in status 0, 1 or 2 makes the result false. No children, or a null result, gives true.
        String taskThingID = ((IThingID)taskURI).getDbID().toString();
        IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
        IContext context = cp.acquireContext(true);

        TaskSearchQueryTerm processInstanceIDTerm = new TaskSearchQueryTerm("parentTaskID", "=", taskThingID);
        TaskSearchQueryV2 searchQuery = new TaskSearchQueryV2();
        List<ITaskSearchRecord> tasks = null;
        int fromIndex = 0;
        int toIndex = Integer.MAX_VALUE;
        searchQuery.setMaxResults(Integer.MAX_VALUE);
        searchQuery.setFromIndex(fromIndex);
        searchQuery.setToIndex(toIndex);
        searchQuery.setTerms(new TaskSearchQueryTerm[] { processInstanceIDTerm });
    
        IBizPolicyManager bizPM = PortalSystem.getComponentProvider(IBizPolicyManager.class);
        ITaskBizPolicy bizPolicy = (ITaskBizPolicy)bizPM.getBizPolicy("task");
        tasks = bizPolicy.searchAllTasksPaged(context, searchQuery, false);

        if(tasks != null && !tasks.isEmpty()){
            for(ITaskSearchRecord task : tasks){
               if(task.getTask().getIsMandatory().intValue()==1 && (task.getTask().getStatus()==0 
                        || task.getTask().getStatus()==1 
                        || task.getTask().getStatus()==2)) {
                    return false;
                }
            }
        }
        return true;
    }
	
	/**
	 * Returns true if the current user can delete the task.
	 *
	 * @param itemId item's id.
	 * @param userId user ID.
	 *
	 * @return true if the current user can delete the task.
	 *
	 * @exception PortalException on error.
	 */
	public boolean canDelete(IThingID itemId, IThingID userId) throws PortalException {
		// A missing task is deletable. Admin privilege grants deletion, and it defaults to false
		// when unregistered. Otherwise the delete privilege is needed, and the user must have
		// created this task or one of its ancestors. Ancestors are walked through parentTaskID
		// until TaskHelper.getURI returns null.
		ITask task = TaskHelper.getTaskService().getTask(itemId);
		if(task==null)
			return true;
		// "admin" is also passed as the specific privilege, so both lookups in hasPrivilege hit
		// the same URI, and an unregistered URI yields the false default.
		boolean hasAdminPrivilege = hasPrivilege(userId, task.getTaskDefinitionURI(), "admin", false);
		if(hasAdminPrivilege)
			return true;
		boolean hasDeletePrivilege = hasPrivilege(userId, task.getTaskDefinitionURI(), "delete");
		if(hasDeletePrivilege){
			ITask tempTask=task;
			IURI tempTaskURI = itemId;
			while (tempTaskURI != null) {
				if(tempTask.getCreatedBy().equals(userId))
					return true;
				tempTaskURI = TaskHelper.getURI(tempTask.getParentTaskID());
				if (tempTaskURI!=null){
					tempTask = TaskHelper.getTaskService().getTask(tempTaskURI);
				}	
			}
		}
		return false;
	}
    
	@Override
	public void checkCreateTask(IURI principalURI, IURI taskDefinitionURI) throws PortalException, PortalAccessException {
		if (!canCreateTask(principalURI, taskDefinitionURI)) {
			throw new PortalAccessException(TaskUi.class, "POP.017.0004",
				TaskHelper.getThingID(principalURI), (IThingID)taskDefinitionURI);
		}
	}

	/**
	 * Checks to see if the current user can create a new collaboration.
	 */
	@Override
	public void checkCreateCollaboration(IURI principalURI, IURI taskDefinitionURI) throws PortalException, PortalAccessException {
		if (!canCreateCollaboration(principalURI, taskDefinitionURI)) {
			throw new PortalAccessException(TaskUi.class, "POP.017.0042",
				TaskHelper.getThingID(principalURI), (IThingID)taskDefinitionURI);
		}
	}
    
	/**
	 * Checks to see if the current user can update the task.
	 */
	@Override
	public void checkUpdateTask(IURI principalURI, IURI taskURI, Map<String, ?> properties) throws PortalException, PortalAccessException {
		String error = canUpdateTask(principalURI, taskURI, properties);
		if (error != null) {
			throw new PortalAccessException(TaskUi.class, error,
				TaskHelper.getThingID(principalURI), (IThingID)taskURI);
		}
	}

	public String canRollback(IURI principalURI, IURI taskURI)
	throws PortalException {
		// Only a task in status 1 can be rolled back. Any other status returns POP.017.0034 before
		// the rollback privilege is checked.
		ITask task = TaskHelper.getTaskService().getTask(taskURI);
		if (task.getStatus() != 1) {
			return "POP.017.0034";
		}
		if (task != null && !hasPrivilege(principalURI, task.getTaskDefinitionURI(), "rollback")) {
			return "POP.017.0013";
		}
		return null;
	}
	
	public boolean canViewTaskAudit(IURI principalURI, IURI taskURI) throws PortalException {
		ITask task = TaskHelper.getTaskService().getTask(taskURI);
		// A task that no longer exists is reported as viewable.
		return task!=null? hasPrivilege(principalURI, task.getTaskDefinitionURI(), "viewaudit") : true;
	}
	
	public boolean canViewTaskSubscription(IURI principalURI, IURI taskURI, INotificationSourceEvent event) throws PortalException {
		// Makes the same decision as canViewTask, except that assignee and delegate lists come
		// from the SubscriptionDeliveryEvent when it carries them and fall back to the stored
		// task's lists otherwise. A role principal is also expanded through nested role
		// memberships.
		ITask task = TaskHelper.getTaskService().getTask(taskURI);
		if(task==null)
			return true;
		boolean hasAdminPrivilege = hasPrivilege(principalURI, task.getTaskDefinitionURI(), "admin", false);
		if(hasAdminPrivilege)
			return true;
		boolean hasViewPrivilege = hasPrivilege(principalURI, task.getTaskDefinitionURI(), "viewdata");
		if(!TASK_BASED_PERMISSIONS) {
			return hasViewPrivilege;
		}
		if(hasViewPrivilege) {
			IThingID userThingID = TaskHelper.getThingID(principalURI);
			// Check if Task's Assignee List or
			// Check if Task's Created By exists or
			// Check Task's Delegation list
			//We start with the main task and search up the task hierarchy
			ITask tempTask=task;
			IURI tempTaskURI = taskURI;
			while (tempTaskURI != null) {
				//return if user created the task
				if(tempTask.getCreatedBy().equals(userThingID))
					return true;
				//return if user is assigned to the task
				List<IURI> assignedToList = ((SubscriptionDeliveryEvent)event).getAssignedToList();
				// The event is cast without a check. canDeliverToPrincipal calls this method only
				// after an instanceof test.
				if(assignedToList==null) {
					assignedToList = tempTask.getAssignedToList();
					if(assignedToList!=null){
						logger.debug("assigned to list from task query not from event" + assignedToList);
					}
				}
				if(assignedToList!=null) {
					logger.debug("Final assigned to list for users/roles for notification" + assignedToList);
				}
				
				if(assignedToList!=null && assignedToList.contains(userThingID)){
					logger.debug("Matching assigned List with "+userThingID);
					return true;
				}
				//return if user is a delegate
				List<IURI> delegateToList = ((SubscriptionDeliveryEvent)event).getDelegatedToList();
				if(delegateToList==null) {
					delegateToList = tempTask.getDelegatedToList();
					if(delegateToList!=null){
						logger.debug("delegated to list from task query not from event" + delegateToList);
					}
				}
				if(delegateToList!=null) {
					logger.debug("Final delegated to list for users/roles for notification" + delegateToList);
				}
				if(delegateToList!=null && delegateToList.contains(userThingID)){
					logger.debug("Matching delegation List with "+userThingID);
					return true;
				}
				// Moves up to the parent task. The walk ends once TaskHelper.getURI yields null
				// for the parent ID.
				tempTaskURI = TaskHelper.getURI(tempTask.getParentTaskID());
				if (tempTaskURI!=null){
					tempTask = TaskHelper.getTaskService().getTask(tempTaskURI);
				}	
			}
			//look up the principal; return false if it no longer exists
			IDirSystem ds = PortalSystem.getComponentProvider(IDirSystem.class);
			IDirPrincipal p = (IDirPrincipal)ds.lookup(principalURI);
			if (p == null) {
				return false;
			}
			//check for memberships
			List<IURI> assignedList = ((SubscriptionDeliveryEvent)event).getAssignedToList();
			// The membership checks below use the original task's lists, not those of its
			// ancestors.
			if(assignedList==null) {
				assignedList = task.getAssignedToList();
				if(assignedList!=null){
					logger.debug("assigned list from task query not from event" + assignedList);
				}
			}
			if(assignedList!=null) {
				logger.debug("Final assigned list for roles for notification" + assignedList);
			}
			List<IURI> delegateToList = ((SubscriptionDeliveryEvent)event).getDelegatedToList();
			if(delegateToList==null) {
				delegateToList = task.getDelegatedToList();
				if(delegateToList!=null){
					logger.debug("delegated list from task query not from event" + delegateToList);
				}
			}
			if(delegateToList!=null) {
				logger.debug("Final delegated list for roles for notification" + delegateToList);
			}
			// For a role principal, the assigned roles and their nested member roles are collected
			// depth first into a new assigned list of role principal IDs. For example, assigned
			// role A containing role B gives [A, B]. Non-role assignees drop out of that list.
			if (p instanceof IDirRole) {
				Stack<IDirRole> stack = new Stack<IDirRole>();
				for(int i=0;i<assignedList.size();++i) {
					IDirPrincipal assignee = (IDirPrincipal)ds.lookup(assignedList.get(i));
					if (assignee instanceof IDirRole) {
						stack.push((IDirRole)assignee);
					}
				}
				assignedList = new ArrayList<IURI>();
				IRoleSystem roleSystem = ds.getRoleSystem();
				while(!stack.isEmpty()) {
					IDirRole role  = stack.pop();
					assignedList.add(role.getDirectoryPrincipalID());
					IRoleProvider roleProvider = roleSystem.getRoleProviderFromThing(role.getRoleProviderID());
					if (roleProvider != null) {
						IDirPrincipalList roleMembers= roleProvider.getRoleMembership(role);
						for	(Iterator<IDirPrincipal> iterator = roleMembers.iterator();iterator.hasNext();) {
							IDirPrincipal roleMember = iterator.next();
							if (roleMember instanceof IDirRole) {
								stack.push((IDirRole)roleMember);
							}
						}
					}
				}
				// Only the principal role itself is then matched against the expanded list, the
				// delegate list and the two admin roles.
				return isAdminOrSysadminRole((IDirRole)p, assignedList, delegateToList);
			}
			// A user or group principal is matched through its role memberships first, then
			// through its group memberships against the assigned list only.
			IDirService service = ds.getDirectoryServiceFromThingID(p.getDirectoryServiceThingID());
			IDirPrincipalList roles = service.getDirPrincipalProvider().getRoleMembership(principalURI);
			int size = roles.size();
			for (int i = 0; i < size; i++) {
				if (isAdminOrSysadminRole((IDirRole)roles.get(i), assignedList, delegateToList)) {
					return true;
				}
			}
			
			IDirPrincipalList groups= service.getDirPrincipalProvider().getGroupMembership(p.getDirectoryURI());
			for (int i=0;i<groups.size();i++) {
				IDirPrincipal group = groups.get(i);
				if (assignedList.contains(group.getDirectoryPrincipalID())) {
					return true;
				}
			}
			return false;
		}	
		return false;
	}
	
	/**
	 * True when the role equals the fabric admin or directory admin role, compared by directory
	 * URI. It is also true when the role's principal ID appears in the assigned or delegated list,
	 * so this is a general membership test, not only an admin test.
	 */
	protected boolean isAdminOrSysadminRole(IDirRole role, List<IURI> assignedList, List<IURI> delegateToList) throws PortalException {
		IURI roleDirUri = role.getDirectoryURI();
		if ((administratorRole != null) && administratorRole.getDirectoryURI().equals(roleDirUri)) {
			return true;
		}
		if ((sysadminRole != null) && sysadminRole.getDirectoryURI().equals(roleDirUri)) {
			return true;
		}
		if (assignedList.contains(role.getDirectoryPrincipalID())) {
			logger.debug("Matching assigned to List with :"+role.getDirectoryPrincipalID());
			return true;
		}
		if (delegateToList.contains(role.getDirectoryPrincipalID())) {
			logger.debug("Matching delegation to List with :"+role.getDirectoryPrincipalID());
			return true;
		}
		return false;
	}

	/**
	 * A missing task is viewable, and admin privilege grants access. Without
	 * task.based.permission, the viewdata privilege alone decides. With it, viewdata is needed and
	 * the principal must also be creator, assignee or delegate of the task or an ancestor, or
	 * match the task's own lists through admin roles, role memberships or groups.
	 */
	public boolean canViewTask(IURI principalURI, IURI taskURI) throws PortalException {
		ITask task = TaskHelper.getTaskService().getTask(taskURI);
		if(task==null)
			return true;
		boolean hasAdminPrivilege = hasPrivilege(principalURI, task.getTaskDefinitionURI(), "admin", false);
		if(hasAdminPrivilege)
			return true;
		boolean hasViewPrivilege = hasPrivilege(principalURI, task.getTaskDefinitionURI(), "viewdata");
		if(!TASK_BASED_PERMISSIONS) {
			return hasViewPrivilege;
		}
		if(hasViewPrivilege) {
			IThingID userThingID = TaskHelper.getThingID(principalURI);
			// Check if Task's Assignee List or
			// Check if Task's Created By exists or
			// Check Task's Delegation list
			//We start with the main task and search up the task hierarchy
			ITask tempTask=task;
			IURI tempTaskURI = taskURI;
			while (tempTaskURI != null) {
				//return if user created the task
				if(tempTask.getCreatedBy().equals(userThingID))
					return true;
				//return if user is assigned to the task
				List<IURI> assignedToList=tempTask.getAssignedToList();
				if(assignedToList!=null && assignedToList.contains(userThingID))
					return true;
				//return if user is a delegate
				List<IURI> delegateToList=tempTask.getDelegatedToList();
				if(delegateToList!=null && delegateToList.contains(userThingID))
					return true;
				tempTaskURI = TaskHelper.getURI(tempTask.getParentTaskID());
				if (tempTaskURI!=null){
					tempTask = TaskHelper.getTaskService().getTask(tempTaskURI);
				}	
			}
			//look up the principal; return false if it no longer exists
			IDirSystem ds = PortalSystem.getComponentProvider(IDirSystem.class);
			IDirPrincipal p = (IDirPrincipal)ds.lookup(principalURI);
			if (p == null) {
				return false;
			}
			//check for memberships
			List<IURI> assignedList=task.getAssignedToList();
			List<IURI> delegateToList=task.getDelegatedToList();
			// A role principal is checked as itself, without the nested-role expansion done in
			// canViewTaskSubscription.
			if (p instanceof IDirRole) {
				IDirRole role=(IDirRole)p;
				if (isAdminOrSysadminRole(role, assignedList, delegateToList)) {
					return true;
				}
			}
			else {
				IDirService service = ds.getDirectoryServiceFromThingID(p.getDirectoryServiceThingID());
				IDirPrincipalList roles = service.getDirPrincipalProvider().getRoleMembership(principalURI);
				int size = roles.size();
				for (int i = 0; i < size; i++) {
					if (isAdminOrSysadminRole((IDirRole)roles.get(i), assignedList, delegateToList)) {
						return true;
					}
				}
				IDirPrincipalList groups = service.getDirPrincipalProvider().getGroupMembership(p.getDirectoryURI());
				for (int i=0;i<groups.size();i++) {
					IDirPrincipal group = groups.get(i);
					if (assignedList.contains(group.getDirectoryPrincipalID())) {
						return true;
					}
				}
			}
			return false;
		}	
		return false;
	}
	
	public boolean canViewTaskInfo(IURI principalURI, IURI taskURI) throws PortalException {
		ITask task = TaskHelper.getTaskService().getTask(taskURI);
		// Uses the viewinfo privilege; a missing task is viewable.
		return  task!=null?hasPrivilege(principalURI, task.getTaskDefinitionURI(), "viewinfo") : true;
	}
	
	/**
	 * Checks to see if the current user can rollback the task.
	 */
	@Override
	public void checkRollbackTask(IURI principalURI, IURI taskURI)
	throws PortalException, PortalAccessException {
		String error = canRollback(principalURI, taskURI);
		if (error != null) {
			throw new PortalAccessException(TaskUi.class, error,
				TaskHelper.getThingID(principalURI), (IThingID)taskURI);
		}
	}
    
	@Override
	public void checkViewTaskAudit(IURI principalURI, IURI taskURI)
	throws PortalException, PortalAccessException {
		if (!canViewTaskAudit(principalURI, taskURI)) {
			throw new PortalAccessException(TaskUi.class, "POP.017.0009",
				TaskHelper.getThingID(principalURI), (IThingID)taskURI);
		}
	}

	@Override
	public void checkViewTask(IURI principalURI, IURI taskURI)
	throws PortalException, PortalAccessException {
		if (!canViewTask(principalURI, taskURI)) {
			throw new PortalAccessException(TaskUi.class, "POP.017.0007",
				TaskHelper.getThingID(principalURI), (IThingID)taskURI);
		}
	}

	/** 
	 * A principal can be linked with task only if it is assigned to user or has view privilege
     * In case of role assignement doing a lookup for all admin roles
	 */
	@Override
	public boolean canDeliverToPrincipal(IURI principalURI, IURI targetURI, IThingID criteriaID, INotificationSourceEvent event)
	throws PortalException {
		// Only things of type TASK are decided here; everything else goes to the container
		// mechanics. A principal the directory no longer knows never receives the notification.
		IThingID taskID = (IThingID) targetURI;
		if (taskID.getTypeID() == IThingType.TASK) {
			IDirSystem ds = PortalSystem.getComponentProvider(IDirSystem.class);
			IDirPrincipal p = (IDirPrincipal)ds.lookup(principalURI);

			if (p == null) {
				return false;   //archived/removed
			}
			boolean result =false;
			// Subscription deliveries use the lists carried by the event; other events use the
			// stored task.
			if((Object)event instanceof SubscriptionDeliveryEvent){
				result = canViewTaskSubscription(principalURI, targetURI,event);
			}else {
				result = canViewTask(principalURI, targetURI);
			}

			if (!result && logger.isDebugEnabled()) {
				logger.debug("Rejecting task notification for user: " + p.getName()
				+ " taskID: " + taskID
				+ " User is not assigned to the task or does not have privileges");
			}

			return result;
		}

		return super.canDeliverToPrincipal(principalURI, targetURI, criteriaID, event);
	}

	@Override
	public void fireCreateTaskEvent(IURI principalURI, IURI taskURI, int status)
	throws PortalException {
		// Fires an add-child event only for task definitions that have an index type, with the
		// definition as parent and the task as child.
		ITask task = TaskHelper.getTaskService().getTask(taskURI);
		if (task != null) {
		    ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(task.getTaskDefinitionURI());
			if (StringTools.notEmpty(taskDef.getIndexTypeDefinition())) {
				fireAddChildEvent((IThingID)task.getTaskDefinitionURI(),
				 TaskHelper.getThingID(principalURI), status, (IThingID)taskURI);
			}
		}
	}

	@Override
	public void fireUpdateTaskEvent(IURI principalURI, IURI taskURI, 
		int status, DifferenceMap diffMap)
		throws PortalException {
		// The incoming diffMap is discarded and replaced by one listing every property of the
		// index portlet named by the definition's index type, so the whole indexed record is
		// refreshed. An unknown portlet URI or missing portlet info ends the method quietly.
		ITask task = TaskHelper.getTaskService().getTask(taskURI);
		ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(task.getTaskDefinitionURI());
		if (StringTools.notEmpty(taskDef.getIndexTypeDefinition())) {
			// get portlet info to get list of all properties for index
			IURI uri = PortalSystem.getPortalSystem().acquireURI("/portlet/"+taskDef.getIndexTypeDefinition());
			if (uri == null) {
				logger.debug("Unable to find portlet type: "+taskDef.getIndexTypeDefinition());
				return;
			}			
			IPortletInfo portletInfo = getPortletInfo(uri);
			if (portletInfo == null) {
				return;
			}
			diffMap = new DifferenceMap();
			Iterator<String> propNames = portletInfo.getPropertyNames().iterator();
			while (propNames.hasNext()) {
				String propName = propNames.next();
				// Each property name is passed for all three arguments of put.
				diffMap.put(propName, propName, propName);
			}
			fireUpdatePropertiesEvent((IThingID)taskURI, TaskHelper.getThingID(principalURI),
									  status, diffMap);
		}
	}

	/**
	 * Unwraps a portlet proxy to its portlet mechanics. Mechanics that are neither a proxy nor a
	 * portlet yield null with a warning.
	 */
	protected IPortletInfo getPortletInfo(IURI uri) throws PortalException {
		IMechanicsManager mm =
				PortalSystem.getComponentProvider(IMechanicsManager.class);
		IMechanics mechanics = mm.getMechanics(uri);
		IPortletMechanics portletMech = null;
		if (mechanics instanceof IPortletProxyMechanics) {
			portletMech = ((IPortletProxyMechanics)mechanics).getPortletMechanics();
		} else if (mechanics instanceof IPortletMechanics) {
			portletMech = (IPortletMechanics)mechanics;
		}
		if (portletMech == null) {
			logger.warn("does not appear to be a portlet or DBO: "+uri);
			return null;
		}
		if (uri != null) {
			return portletMech.getPortletInfo(uri);
		}
		return null;
	}

	public void fireTaskTimedEvent(IURI taskURI, int operation, IURI taskRuleURI)
	throws PortalException {
		ITaskTimedEvent event = new TaskTimedEvent(taskURI, operation, taskRuleURI);
		fireTaskTimedEvent(event);
	}

	public void fireTaskTimedEvent(ITaskTimedEvent event)
	throws PortalException {
		if (logger.isDebugEnabled())	logger.debug("Firing task timed event for: " + event.getTaskURI());
		
		// In lightweight mode the event is queued on the timed-event handler, which exists only
		// where initHandlers ran. Otherwise the event raises itself.
		if (USE_LIGHT_WEIGHT_TIMED_EVENTS) {
			m_taskTimedEventHandler.queueTaskTimedEvent(event);
		} else {
			event.raise();
		}
	}

	public void fireTaskChangedEvent(IURI sourceURI, IURI taskURI,
	ITask oldTask, ITask newTask, Object oldTaskData, Object newTaskData)
	throws PortalException {
		// Uses operation 2 when the caller gives none.
		fireTaskChangedEvent(sourceURI, taskURI, oldTask, newTask, oldTaskData, newTaskData, 2);
	}

	public void fireTaskChangedEvent(IURI sourceURI, IURI taskURI,
	ITask oldTask, ITask newTask, Object oldTaskData, Object newTaskData,
	int operation)
	throws PortalException {
		// Defaults: not a retry, hidden, no attributes and no lock.
		fireTaskChangedEvent(sourceURI, taskURI, oldTask, newTask, oldTaskData, newTaskData,
			operation, false, true, Collections.<String, Object> emptyMap(), null);
	}

    public void fireTaskChangedEvent(IURI sourceURI, IURI taskURI,
    ITask oldTask, ITask newTask, Object oldTaskData, Object newTaskData,
    int operation, boolean retry, boolean hidden,
    Map<String, Object> attributes, IClusterLock lock) throws PortalException {
    	if (logger.isTraceEnabled()) {
    		if (newTask != null) {
	    		logger.trace("TaskMechanics.fireTaskChangedEvent "+taskURI + " description: "
	    				+ newTask.getDescription() +" name: "+newTask.getName()+
	    				" version: "+newTask.getVersionNumber()+
	    				" retry " + retry +" Thread: "+Thread.currentThread().getName());
    		} else {
	    		logger.trace("TaskMechanics.fireTaskChangedEvent "+taskURI + " operation: "
	    				+ operation + " retry " + retry +" Thread: "+Thread.currentThread().getName());
    		}
    	}
    	TaskChangedEvent event = null;
    	if (!retry) {
    		event = new TaskChangedEvent(taskURI, sourceURI,
    			operation, oldTask, newTask, oldTaskData, newTaskData, attributes);
    	} else {
    		event = new TaskChangedEventRetry(taskURI, sourceURI,
        			operation, oldTask, newTask, oldTaskData, newTaskData, attributes);
    	}
        // The lock is registered as pending for the task before queueing, and rollbackTask checks
        // that registration before releasing its own lock. Retries go only to the standard change
        // handler, so the custom handler receives each change once.
        TaskPendingUpdateManager.getInstance().addPendingLock(taskURI, lock);
		m_taskChangeHandler.queueTaskChangeEvent(event);
		if (!retry) {
			m_customTaskChangeHandler.queueTaskChangeEvent(event);
		}
	}

	public void fireTaskReindexStopEvent(ITaskDefinition taskDefinition, String indexEngineType)
	throws PortalException {
		new TaskReindexStopEvent(taskDefinition, indexEngineType).raise();
		
	}
	
	public void fireTaskVotingStrategyUpdateStopEvent(ITaskDefinition taskDefinition, String indexEngineType)
	throws PortalException {
		new TaskVotingStrategyUpdateStopEvent(taskDefinition, indexEngineType).raise();
		
	}
	/**
	 * Maps a privilege suffix to the rights getAccessEx grants when the user holds that privilege:
	 * viewdata gives right 0, modifydata gives rights 4, 1 and 2, and delete gives right 7.
	 */
	static Map<String, int[]> privilegePermissions = new HashMap<String, int[]>();
	static {
		privilegePermissions.put("viewdata", new int[]{ 0 });
		privilegePermissions.put("modifydata", new int[]{ 4, 1, 2 });
		privilegePermissions.put("delete", new int[]{ 7 });
	}

	@Deprecated
	public int getAccess(IThingID itemId, IThingID userId, Map<?, ?> capabilities) throws PortalException {
		
		IRightSet rightSet = getAccessEx(itemId, userId);
		// Keeps only the lowest nine bits, rights 0 to 8, of the computed set.
		return rightSet.toInt()  & 0x1ff;
	}


	public IRightSet getAccessEx(IThingID itemId, IThingID userId) throws PortalException {
		// A missing task gets no rights. For each mapped privilege, an unregistered privilege URI
		// grants its rights after a warning, and a registered one grants them when the user has
		// right 0 on it. Rights are added up, so HashMap iteration order does not matter. Example:
		// holding only viewdata while delete is unregistered gives rights 0 and 7.
		ITask task = getTask(itemId);
		if (task == null) {
			return IAccessRight.NO_RIGHTS;
		}
		
		ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(task.getTaskDefinitionURI());
		String taskTypeID = taskDef.getTaskTypeID();
		
		Iterator<Map.Entry<String, int[]>> it = privilegePermissions.entrySet().iterator();
		RightSet set = new RightSet();
		while(it.hasNext()) {
			Map.Entry<String, int[]> entry = it.next();
			String privilege = entry.getKey();
			int[] accessRight = entry.getValue();
			String privilegeName = taskTypeID + ".privilege." + privilege;
			IURI privilegeURI = PortalSystem.getPortalSystem().acquireURI(privilegeName);
			if (privilegeURI == null) {
				logger.warn(MessageFormat.format(
					"Cannot obtain functional privilege {0} for task application: {1}",
					privilegeName, TaskHelper.getDisplayName(taskDef.getURI())));
			}
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IAccessMechanics accessMechanics = (IAccessMechanics)mm.getMechanics("access");
			if (privilegeURI == null || accessMechanics.getAccessEx((IThingID)privilegeURI, userId).hasRight(0)) {
				for(int i = 0; i < accessRight.length; i++) {
					set.setRight(accessRight[i]);
				}
				
			}
		}
		return set;
	}

	/**
	 * Works in two transactions. The first creates the process if one is needed, creates the task
	 * row and validates the schedule date. The second writes the creation audit entry and takes
	 * the task lock; the properties are then applied through updateTask with version 0, lockTask
	 * true and events enabled. Both loops retry on deadlock, and any other failure goes to
	 * handleTaskCreateFailure, which rethrows.
	 */
	@Override
	public IURI createTask(IURI principalURI, IURI taskDefinitionURI,
	Map<String, ?> properties)
	throws PortalException {
		if (logger.isDebugEnabled()) logger.debug("Creating new task type: "+taskDefinitionURI+" using properties "+TaskHelper.toString(properties));

		ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService()
			.getTaskDefinition(taskDefinitionURI);
		// A disabled definition refuses creation before any transaction starts.
		if (!taskDef.isEnabled()) {
			throw new PortalException(TaskUi.class, "POP.017.0030");
		}

		IURI taskURI = null;
		IThingID principalThingID = null;
		try {
            m_dlh.initDeadlock();  
	    while (true) {
	        try {
				DataManager.beginTran();
				// create the process for the task if needed
				properties = m_processHandler.createProcessForTask(principalURI, taskDef, properties);
				principalThingID = TaskHelper.getThingID(principalURI);
				ITaskData taskData = (ITaskData)properties.get("taskData");
				taskURI = TaskHelper.getTaskService().createTask(principalThingID, taskDefinitionURI, taskData);
				// A key that is present with a null value is dropped, so the later checks and the
				// status default treat the schedule date as absent.
				if (properties.containsKey("taskScheduleDate") && properties.get("taskScheduleDate")==null) {
					properties.remove("taskScheduleDate");
				}
				// Validated after the task row is created in the same transaction, so a past date
				// makes the failure handler roll the row back.
				if(properties.containsKey("taskScheduleDate")){
					Date taskScheduleDate = (Date)properties.get("taskScheduleDate");
					if(taskScheduleDate.before(new Date())){
						throw new PortalException(TaskUi.class,"POP.017.0093");
					}
				}
				if(properties.containsKey("taskScheduleDate") && properties.containsKey("parentTaskID")){
					// Unlike canUpdateTask, the parent ID may be of any type here, because
					// toString is used.
					IURI tempTaskURI = TaskHelper.getURI(properties.get("parentTaskID").toString());
					if (tempTaskURI != null) {
						ITask tempTask = TaskHelper.getTaskService().getTask(tempTaskURI);
						Date parentTaskScheduleDate = tempTask.getTaskScheduleDate();
						Date parentExpireDate = tempTask.getExpireDate();
						Date taskScheduleDate = (Date)properties.get("taskScheduleDate");
						if(parentExpireDate != null && taskScheduleDate.after(parentExpireDate)) {
							throw new PortalException(TaskUi.class, "POP.017.0098"); 
						}
						if(parentTaskScheduleDate != null && taskScheduleDate.before(parentTaskScheduleDate)) {
							throw new PortalException(TaskUi.class, "POP.017.0097"); 
						}
					}
				}
						
				DataManager.commitTran();
				break;
				
	        } catch (DeadlockException e) {
                // Rolls back before handleDeadlock; the loop then repeats the whole transaction,
                // including process and task creation.
                DataManager.rollbackTran();
                m_dlh.handleDeadlock(e);
	        }
			
		}
	} catch (Throwable e) {
		// On failure, taskURI may still be null, and handleTaskCreateFailure then skips the cache
		// flush.
		handleTaskCreateFailure(e, taskURI);
	}

	try {
		IClusterLock lock = null;
		
        m_dlh.initDeadlock();
	    while (true) {
	    	try {

	    		DataManager.beginTran();
	        	TaskHelper.getTaskAuditService().createNewAuditEntry(
		    		taskURI, principalThingID, 0, null);
	        	
				// lock the new task while its properties are applied
				lock = TaskHelper.getLockingService().acquireLock(taskURI, DEFAULT_LOCK_VALID_TIME, DEFAULT_LOCK_WAIT_TIME, true);
				// A null lock means the lock was not obtained within DEFAULT_LOCK_WAIT_TIME. The
				// exception reaches handleTaskCreateFailure, which rolls back the audit entry.
				if (lock == null) {
                    throw new PortalException(TaskUi.class, 
                        "POP.017.0013", new Object[] {taskURI});				    
				}
				DataManager.commitTran();
				
	    	} catch (DeadlockException e) {
	            DataManager.rollbackTran();
	            m_dlh.handleDeadlock(e);
	            // Retries from the audit entry. The entry written before the deadlock was rolled
	            // back, so it is not written twice.
	            continue;
	    	}
			try {
				// Status defaults: a schedule date forces status 7, otherwise a missing status
				// becomes 1. The map is written through a raw cast because its value type is a
				// wildcard.
				if (properties != null) {
					// update task info and data.
					if(properties.containsKey("taskScheduleDate")) {
						((Map) properties).put("status", 7);
					} else if (!properties.containsKey("status")) {
						((Map) properties).put("status", 1);
					}
					// Version 0 skips the optimistic version check. syncUpdate and hiddenUpdate
					// are false, and fireEvent is true, so a change event is queued. The lock
					// taken above is released in the finally below.
					updateTask(principalURI, taskURI, properties,
									  0, true, false, false, true);
				}
			} finally {
				TaskHelper.getLockingService().releaseLock(lock);
			}
			
			// Leaves the retry loop after the properties have been applied once.
			break;

	    }
	    
	} catch (Throwable e) {
		handleTaskCreateFailure(e, taskURI);
	}
    
	return taskURI;
}

/**
 * Rolls back the open transaction, ignoring an SQLException from the rollback. It drops the cached
 * task when its URI is known, then rethrows as a PortalException, so it never returns normally.
 */
private static void handleTaskCreateFailure(Throwable e, IURI taskURI) throws PortalException {
	try {
		DataManager.rollbackTran();
	}
	catch (SQLException e1) {}

	if (taskURI != null)
		TaskHelper.getTaskService().flushTaskCache(taskURI);
	throw PortalException.reuseOrWrapException(e);
}

@Override
public void rollbackTask(IURI principalURI, IURI taskURI, int auditEntryID) throws PortalException {
	// A negative audit entry ID makes the call a no-op.
	if (auditEntryID < 0) {
		return;
	}

	ITask task = TaskHelper.getTaskService().getTask(taskURI);
	
	// Rollback is refused for any status other than 1.
	if (task.getStatus() != 1) {
		throw new PortalException(TaskUi.class, "POP.017.0029");
	}

	ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(task.getTaskDefinitionURI());
	// Both bits of 40 (8 and 32) must be set in the definition's audit options. For example, 42
	// and 40 pass, and 8 fails.
	int auditRequired=40;
	if((taskDef.getAuditOptions()&auditRequired)!=auditRequired){
		throw new PortalException(TaskUi.class, "POP.017.0003");
	}

	// Held across the reset, the replay and the inbox rebuild; the finally decides whether it is
	// released.
	IClusterLock lock = TaskHelper.acquireTaskLock(taskURI);
	try {
		// Before replay, the task is reset to status 0 with empty principal lists, cleared process
		// fields, no data, name or description, and priority 0.
		Map<String, Object> properties = new HashMap<String, Object>();
		
		//first set to default state
		properties.put("status", Integer.valueOf(0));
		properties.put("processInstanceID", null);
		properties.put("processModelID", null);
		properties.put("processModelVersion", null);
		properties.put("stepID", null);
		properties.put("processIteration", 0);
		properties.put("stepIteration", 0);
		properties.put("auditContext", null);
		properties.put("customTaskID", null);
		properties.put("taskData", null);
		properties.put("name", null);
		properties.put("description", null);
		properties.put("priority", 0);
		properties.put("acceptedByList", Collections.<String> emptyList());
		properties.put("assignedToList", Collections.<String> emptyList());
		properties.put("processedRulesList", Collections.<IURI> emptyList());
		
		ITaskUpdateContext updateContext = TaskHelper.getTaskService()
			.createUpdateContext(principalURI, taskURI);

		TaskHelper.getTaskService().updateTask(updateContext, properties, true);
		// Inbox entries are dropped here and rebuilt at the end from the replayed principal lists.
		TaskHelper.getTaskDistributionService().removeTaskFromAll(taskURI, 0);
		
		ClassLoader classLoader = TaskHelper.getClassLoader(task);
		List<ITaskAuditEntry> audit = TaskHelper.getTaskAuditService().getTaskAudit(taskURI, classLoader);
		// Finds the last rollback-capable entry whose ID is not above auditEntryID. For example,
		// with entries 1, 3, 5 and 7 where 5 cannot roll back and auditEntryID is 6, this gives 3.
		// If none qualifies it stays 0.
		int lastEntryID = 0;
		// find the last rollback entry.
		for (int i = 0; i < audit.size(); i++) {
			ITaskAuditEntry auditEntry = audit.get(i);
			if (auditEntry.getID() > auditEntryID)
				break;
			if (auditEntry.canRollback()) {
				lastEntryID = auditEntry.getID();
			}
		}

		// replay the audit entries up to the last rollback entry.
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("isRollback", true);
		// Replays every rollback-capable entry up to lastEntryID in audit order, applying each
		// recorded property map in turn.
		for (int i = 0; i < audit.size(); i++) {
			ITaskAuditEntry auditEntry = audit.get(i);
			if (auditEntry.getID() > lastEntryID)
				break;
			boolean lastEntry = (auditEntry.getID() == lastEntryID);
			if (auditEntry.canRollback()) {
				ITask oldTask = TaskHelper.getTaskService().getTask(taskURI);
				Object oldTaskData = TaskHelper.getTaskService().getTaskData(taskURI, false,TaskHelper.getClassLoader(oldTask));
				Map<String, Object> auditProperties = (Map<String, Object>)auditEntry.getProperties()
						.get("properties");
				// convert map to task data for serialized task data
				if (auditProperties.get("taskData") instanceof Map) {
					// Audit entries can hold task data as a map. It is rebuilt into ITaskData
					// under the definition's class loader before it is replayed.
					ITaskData auditTaskData = convertTaskDataFromMap((Map<String, Object>) auditProperties.get("taskData"), taskDef);
					auditProperties.put("taskData", auditTaskData);
				}
				TaskHelper.getTaskService().updateTask(updateContext, auditProperties, false);
				ITask newTask = TaskHelper.getTaskService().getTask(taskURI);
				Object newTaskData = TaskHelper.getTaskService()
						.getTaskData(taskURI, false,TaskHelper.getClassLoader(oldTask));
				// Only the final replayed entry fires a change event. It is visible, flagged
				// isRollback, and carries the lock.
				if (lastEntry) {
					fireTaskChangedEvent(updateContext.getSourceURI(),
							taskURI, oldTask, newTask, oldTaskData,
							newTaskData, 2, false, false, attributes, lock);
				}
			}
		}
		
		task = TaskHelper.getTaskService().getTask(taskURI);
		
		// Assignees get inbox type 2 and acceptors type 6. Each delegate gets type 4 with the
		// delegator at the same index, and pairs beyond the shorter list are skipped.
		List<IURI> assignedToList = task.getAssignedToList();
		for (int i = 0; i < assignedToList.size(); i++) {
			IURI assignedTo = assignedToList.get(i);
			TaskHelper.getTaskDistributionService().addTaskToInbox(
				assignedTo, taskURI, null,
				2);
		}
		List<IURI> acceptedToList = task.getAcceptedByList();
		for (int i = 0; i < acceptedToList.size(); i++) {
			IURI acceptedBy = acceptedToList.get(i);
			TaskHelper.getTaskDistributionService().addTaskToInbox(
				acceptedBy, taskURI, null,
				6);
		}
		List<IURI> delegatedToList = task.getDelegatedToList();
		List<IURI> delegatedFromList = task.getDelegatedFromList();
		int size = Math.min(delegatedFromList.size(), delegatedToList.size());
		for (int i = 0; i < size; i++) {
			IURI delegatedFrom = delegatedFromList.get(i);
			IURI delegatedTo = delegatedToList.get(i);
			TaskHelper.getTaskDistributionService().addTaskToInbox(
				delegatedTo, taskURI, delegatedFrom,
				4);
		}
		
		// Audit operation 14 records which audit entry was the rollback target.
		TaskHelper.getTaskAuditService().createNewAuditEntry(
				taskURI, principalURI, 14,
				Collections.singletonMap("auditEntryID",
						Integer.valueOf(auditEntryID)));
	} finally {
		// When the change event registered this lock as pending, it is left held here; otherwise
		// it is released.
		if (!TaskPendingUpdateManager.getInstance().isTaskPending(taskURI))
			TaskHelper.getLockingService().releaseLock(lock);
	}
}

/**
 * Switches the thread's context class loader to the definition's loader so deserialization can
 * resolve the definition's data classes, then restores the previous loader even on failure.
 */
private ITaskData convertTaskDataFromMap(Map<String, Object> taskData, ITaskDefinition taskDef)
	throws PortalException {
	ClassLoader childTaskCL = TaskHelper.getClassLoader(taskDef);
	ClassLoader currentCL = Thread.currentThread().getContextClassLoader();
	try {
		Thread.currentThread().setContextClassLoader(childTaskCL);
		return TaskDataHelper.deserializeTaskData(taskDef.getURI(), taskData, false);
	} finally {
		Thread.currentThread().setContextClassLoader(currentCL);
	}
}

public IURI getTaskURIByCustomID(String externalID)
throws PortalException {
	return TaskHelper.getTaskService().getTaskURIByExternalID(externalID);
}

@Override
public ITask getTask(IURI taskURI) throws PortalException {
    PerfUtil.actionStart(perfTokenGet);
    try {
        return TaskHelper.getTaskService().getTask(taskURI);
    } finally {
        PerfUtil.actionEnd(perfTokenGet);
    }
}

@Override
public Object getTaskData(IURI taskURI)
	throws PortalException {
    PerfUtil.actionStart(perfTokenGetData);
    try {
        return TaskHelper.getTaskService().getTaskData(taskURI, true, TaskHelper.getClassLoader(taskURI));
    } finally {
        PerfUtil.actionEnd(perfTokenGetData);
    }
}

@Override
public List<ITaskAuditEntry> getTaskAudit(IURI taskURI)
	throws PortalException {
	ClassLoader classLoader = TaskHelper.getClassLoader(taskURI);
	return TaskHelper.getTaskAuditService().getTaskAudit(taskURI, classLoader);
}

@Override
public List<ITaskAuditEntry> getTaskAudit(IURI taskURI, int fromIndex, int toIndex)
	throws PortalException {
	ClassLoader classLoader = TaskHelper.getClassLoader(taskURI);
	return TaskHelper.getTaskAuditService().getTaskAudit(taskURI, fromIndex, toIndex, classLoader);
}

public int updateTask(IURI principalURI, IURI taskURI, Map<String, ?> properties,
	int taskVersionNumber, boolean lockTask) throws PortalException {
	// The remote sync flag comes from task.update.sync, and the update is not hidden.
	return updateTask(principalURI, taskURI, properties, taskVersionNumber, lockTask, REMOTE_SYNC_UPDATE, false);
}

/**
 * Result code 0 means applied. Code 2 means the caller's version was stale or the case handler
 * reported out-of-date case data. The task and data snapshots are filled only on the final success
 * path.
 */
private static class UpdateTaskResult {
	int result;
	ITask oldTask;
	ITask newTask;
	Object oldTaskData;
	Object newTaskData;

	public UpdateTaskResult(int result) {
		this.result = result;
	}
}

@Override
public int updateTask(IURI principalURI, IURI taskURI, Map<String, ?> properties,
	int taskVersionNumber, boolean lockTask, boolean syncUpdate, boolean hiddenUpdate) throws PortalException {

	// Events are enabled; only the result code is returned.
	UpdateTaskResult result = updateTask(principalURI, taskURI, properties, taskVersionNumber, lockTask,
		syncUpdate, hiddenUpdate, true);

	return result.result;
}

/**
 * Applies properties and returns old and new snapshots. It first takes a lock, checks the caller's
 * version and enters the update semaphore. Inside a retried transaction it reloads stale cache,
 * normalizes principal lists, lets the case handler adjust the map, writes the task, rebuilds
 * inbox entries, derives the audit operation, notifies the process handler and writes the audit
 * entry. After commit it may reply to a completion callback, then notifies the cluster or the
 * refresh handler, and, unless hidden, fires a change event carrying the lock.
 */
public UpdateTaskResult updateTask(IURI principalURI, IURI taskURI, Map<String, ?> properties,
	int taskVersionNumber, boolean lockTask, boolean syncUpdate,
	boolean hiddenUpdate, boolean fireEvent) throws PortalException {

	long time = System.currentTimeMillis();
    PerfUtil.actionStart(perfTokenUpdate);
    boolean aaCaseOK = true;
    
    // serialize the task data for logging only when debug logging is on
    try {
	// With debug on, logs a copy of the map whose task data is cloned into a map. A failure while
	// cloning is ignored, and nothing is logged for that update.
	if (logger.isDebugEnabled())  {
		Object taskData = properties.get("taskData");
		if (taskData != null) {
			// clone the serialized profile data
			Map<String, Object> m = new HashMap<String, Object>(properties);
			try {
				m.put("taskData", TaskDataHelper.cloneObjectToMap(taskData, null));
				
				logger.debug("Update task: " + taskURI + " by "+principalURI +" (version "+taskVersionNumber+") using properties "+TaskHelper.toString(m));
			}
			catch (Exception e) {}
		}
	}
	else {
		logger.debug("Updating task: " + taskURI);
	}
	
	IThingID principalThingID = TaskHelper.getThingID(principalURI);
	IClusterLock lock = null;
	// lockTask uses TaskHelper.acquireTaskLock. Otherwise, unless this thread is running a rule
	// for this task, a lock is tried for 2000, and the update goes ahead without one if that
	// fails.
	if (lockTask) {
		lock = TaskHelper.acquireTaskLock(taskURI);
	} else if (!TaskHelper.isCurrentTaskRuleThread(taskURI)) {
		try {
			lock = TaskHelper.getLockingService().acquireLock(taskURI, DEFAULT_LOCK_VALID_TIME, 2000L);
		} catch (PortalException e) {
			logger.warn("Updating task: " + taskURI + " ,without obtaining  database lock, attempted to obtain for 2 seconds", e);
		}
	}
	
	ITask oldTask = null;
	ITask newTask = null;
	Object oldTaskData = null;
	Object newTaskData = null;
	DifferenceMap diffMap = null;
	
	// Reads the stored status before the transaction. createdDate is kept only for status 7 tasks,
	// and it is removed from the caller's map itself.
	int taskStatus = TaskHelper.getTaskService().getTask(taskURI).getStatus();
	if(taskStatus!=7 && properties.containsKey("createdDate")) {
		//the created date can only be set while the task is in status 7
		properties.remove("createdDate");
	}
	
	// From here on, properties is whatever TaskHelper.writableMap returns, and the put calls below
	// write to it.
	properties = TaskHelper.writableMap(properties);
	
	try {
		// Taken after locking, and released in the outer finally.
		m_taskUpdateSemaphore.acquire();
	}
	catch (InterruptedException e) {
		// An interrupted wait is rethrown, except on this task's rule thread, which carries on.
		if (!TaskHelper.isCurrentTaskRuleThread(taskURI)) {
			throw new PortalException(e);
		}
	}

	// An update is hidden when asked, or when events are off. A hidden update releases its lock in
	// the finally; a visible one hands the lock to fireTaskChangedEvent.
	boolean isHidden = hiddenUpdate || !fireEvent;

	try {
		
		// A version of 0 or less skips this check. Example: caller version 5 against a stored 6
		// flushes the cache and returns 2 without writing.
		if (taskVersionNumber > 0 &&
			!TaskHelper.getTaskService().isTaskUptoDate(taskURI, taskVersionNumber) )
		{
			logger.warn("Task is out of date Version # " + taskVersionNumber + " Of "+taskURI);
			TaskHelper.getTaskService().flushTaskCache(taskURI);
			// Visible updates release the lock here, and hidden ones in the finally, so outside
			// rule threads a stale update keeps no lock.
			if (lock != null && !isHidden && !TaskHelper.isCurrentTaskRuleThread(taskURI)) {
				TaskHelper.getLockingService().releaseLock(lock);
			}
			return new UpdateTaskResult(2);
		}

    boolean replyCompletion = false;
    m_dlh.initDeadlock();
	    while (true) {
	    	try {
			DataManager.beginTran();
			
			oldTask = TaskHelper.getTaskService().getTask(taskURI);
			logger.debug("UpdateTask: current version for [" + taskURI + "] is " + oldTask.getVersionNumber());
			// Status 0 tasks skip this check. A stale cached copy is reloaded and permissions are
			// rechecked against it; a refusal throws and aborts the update through the failure
			// path.
			if (oldTask.getStatus() != 0 &&
			    !TaskHelper.getTaskService().isTaskUptoDate(taskURI, oldTask.getVersionNumber()))
			{
				int oldVersion = oldTask.getVersionNumber();
				// reload the outdated task and check the update again
				TaskHelper.getTaskService().flushTaskCache(taskURI);
                oldTask = TaskHelper.getTaskService().getTask(taskURI);
                logger.debug("UpdateTask: reloading outdated task info for [" + taskURI + "], oldVersion=" + oldVersion + ", newVersion=" + oldTask.getVersionNumber());
				checkUpdateTask(principalURI, taskURI, properties);
			}
            
			int oldTaskStatus = oldTask.getStatus();
			
			ClassLoader cl = TaskHelper.getClassLoader(oldTask);
			// Old data is loaded with the task's class loader; it feeds the difference map and the
			// change event.
			oldTaskData = TaskHelper.getTaskService().getTaskData(taskURI, true, cl);
			
			// String and String[] principal values become URI lists written back into the map.
			// Assigned and accepted lists are also sorted before they are stored.
			List<IURI> assignedToList = this.preparePrincipalsList(properties, "assignedToList");
			if (assignedToList != null) {
				assignedToList = TaskHelper.sortPrincipalList(assignedToList);
				((Map<String, Object>)properties).put("assignedToList", assignedToList);
			}
			List<IURI> delegatedToList = this.preparePrincipalsList(properties, "delegatedToList");
			List<IURI> delegatedFromList = this.preparePrincipalsList(properties, "delegatedFromList");
			// Delegated-to and delegated-from lists must both be absent or have equal sizes. For
			// example, [A, B] with [X] fails with POP.017.0061.
			if(!isDelegatedListMatchSize(delegatedToList, delegatedFromList)){
				throw new BizException(TaskUi.class, "POP.017.0061");
			}
			List<IURI> acceptedByList = this.preparePrincipalsList(properties, "acceptedByList");
			if (acceptedByList != null) {
				acceptedByList = TaskHelper.sortPrincipalList(acceptedByList);
				((Map<String, Object>)properties).put("acceptedByList", acceptedByList);
			}
			// For the contributor calculation, a single acceptedByURI takes the place of the
			// accepted list.
			List<IURI> possibleAcceptedBy = acceptedByList;
			IURI acceptByURI = (IURI) properties.get("acceptedByURI");
			if (acceptByURI != null) {
				possibleAcceptedBy =  Collections.singletonList((IURI)properties.get("acceptedByURI"));
			}
			List<Integer> contributedByList = TaskSocialBPMHelper.createContributorsList(
						assignedToList, delegatedToList, possibleAcceptedBy, oldTask.getContributedByList());
			if (contributedByList != null) {
			    ((Map<String, Object>)properties).put("contributedByList", contributedByList);
			}
			
			if (logger.isTraceEnabled()) {
				logger.trace("TaskMechanics.updateTask "+taskURI + " description: "
        				+ properties.get("description") +" name: "+properties.get("name")+
        				" Thread: "+Thread.currentThread().getName());
			}
			
			// May change properties; the write below uses the map as the handler left it.
			aaCaseOK = m_caseHandler.handleTaskUpdated(oldTask, oldTaskData, properties);
			if(!aaCaseOK){
				logger.info("Task Case data out-of-date, updating with new case data");
			}
			
			// Passes isHidden and the inverse of syncUpdate to the task service, with an update
			// context for the updating principal.
			TaskHelper.getTaskService().updateTask(
			TaskHelper.getTaskService().createUpdateContext(principalThingID, taskURI),
			properties, isHidden, !syncUpdate);
        
			// New data is set only when the update carries taskData; otherwise it stays null for
			// the difference map.
			newTask = TaskHelper.getTaskService().getTask(taskURI);
			newTaskData = null;
			if(properties.containsKey("taskData")){
				newTaskData=properties.get("taskData");
			}
       
			// A new assignee list replaces inbox entries of types 2 and 1, then adds a type 2
			// entry per assignee with the updater as source.
			if (assignedToList != null) {
				TaskHelper.getTaskDistributionService().removeTaskFromAll(taskURI, 2);
                TaskHelper.getTaskDistributionService().removeTaskFromAll(taskURI, 1);
				for (int i = 0; i < assignedToList.size(); i++) {
					IURI assignedToURI = assignedToList.get(i);
					TaskHelper.getTaskDistributionService().addTaskToInbox(assignedToURI, taskURI,
						principalThingID, 2);
				}
			}
      
            // A full accepted list replaces type 6 entries. A single acceptedByURI only adds its
            // own entry, and unacceptedByURI removes that principal's type 6 entry.
            if (acceptedByList != null) {
                TaskHelper.getTaskDistributionService().removeTaskFromAll(taskURI, 6);
                for (int i = 0; i < acceptedByList.size(); i++) {
                    IURI acceptedByURI = acceptedByList.get(i);
                    TaskHelper.getTaskDistributionService().addTaskToInbox(acceptedByURI, taskURI,
                        principalThingID, 6);
                }
            }
           
            IURI acceptedByURI = (IURI)properties.get("acceptedByURI");
            if (acceptedByURI != null) {
                TaskHelper.getTaskDistributionService().addTaskToInbox(acceptedByURI, taskURI,
                    principalURI, 6);
            }
      
            IURI unacceptFromURI = (IURI) properties.get("unacceptedByURI");
            if (unacceptFromURI != null) {
                TaskHelper.getTaskDistributionService().removeTaskFromInbox(unacceptFromURI, taskURI, null, 6);
            }
             
            // A delegated list replaces entries of types 4 and 3. Each delegate is paired with the
            // delegator at the same index, or with the updater when no from-list is given, up to
            // the shorter list.
            if (delegatedToList != null) {
                TaskHelper.getTaskDistributionService().removeTaskFromAll(taskURI, 4);
                TaskHelper.getTaskDistributionService().removeTaskFromAll(taskURI, 3);
                int size = (delegatedFromList != null) ? Math.min(delegatedToList.size(), delegatedFromList.size())
                                                       : delegatedToList.size();
                for (int i = 0; i < size; i++) {
                    IURI delegatedToURI = delegatedToList.get(i);
                    IURI delegatedFromURI = (delegatedFromList != null) ? delegatedFromList.get(i) : principalThingID;
                    TaskHelper.getTaskDistributionService().addTaskToInbox(delegatedToURI, taskURI,
                        delegatedFromURI, 4);
                }
            }
            // The audit operation defaults to 3 and changes only when the status really changes. A
            // move to 1 from 2 gives 1, to 2 from anything but 0 gives 2, to 3 gives 6, to 4 gives
            // 5, to 5 gives 7, and to 6 gives 8. Example: 0 to 2 stays 3.
            int auditOp = 3;
            Integer status = (Integer)properties.get("status");
			if (status != null && oldTaskStatus != status.intValue()) {
			        switch (status) {
			                case 1 :
			                        if (oldTaskStatus == 2) {
			                                auditOp = 1;
			                        }
			                        break;
			                case 2 :
			                        if (oldTaskStatus != 0)       {
			                                auditOp = 2;
			                        }
			                        break;
			                case 3 :
			                        auditOp = 6; break;
			                case 4 :
			                        auditOp = 5; break;
			                case 5 :
			                        auditOp = 7; break;
			                case 6 :
			                	logger.debug("UpdateTask: creating expired audit entry for [" + taskURI + "], oldStatus=" + oldTaskStatus + ", newStatus=" + status);
			                	auditOp = 8; break;
			        }
			}
			// When the map holds exactly one entry at this point, an accept or unaccept by the
			// updater turns the operation into 16 or 17.
			if(properties.size()==1){
				IThingID acceptedID=TaskHelper.getThingID((IURI)properties.get("acceptedByURI"));
				if(principalThingID.equals(acceptedID)){
					auditOp = 16;
				}
				IThingID unacceptedID=TaskHelper.getThingID((IURI)properties.get("unacceptedByURI"));
				if(principalThingID.equals(unacceptedID)){
					auditOp = 17;
				}
			}
			// The process handler sees the old and new task and the chosen operation inside the
			// same transaction.
			m_processHandler.handleTaskChange(principalURI, oldTask, newTask, auditOp);
       
			Map<String, Object> auditProperties = new HashMap<String, Object>(2);
			auditProperties.put("properties", properties);
			
			// The difference is stored only when it is non-empty. delegatedby records who
			// delegated the task to the updater, when anyone did.
			diffMap = TaskDataHelper.getDifference(oldTask, newTask, oldTaskData, newTaskData);
			if (diffMap.size() > 0)
				auditProperties.put("difference", diffMap);
			IURI delegatedBy = isTaskDelegatedToPrincipal(principalURI, newTask);
			if (delegatedBy != null) {
			    auditProperties.put("delegatedby", delegatedBy.toString());
			}
      
            // A voting flag found in thread-local storage is copied into the audit and removed, so
            // it cannot attach to a later update on the same thread.
            Optional<Boolean> isVotingDone = Optional.ofNullable((Boolean) ThreadLocalUtil.getTLS("isVotingFinished"));
            if(isVotingDone.isPresent())
            {
            	auditProperties.put("isVotingFinished", isVotingDone.get());
            	ThreadLocalUtil.removeTLS("isVotingFinished");
            }
			
			TaskHelper.getTaskAuditService().createNewAuditEntry(newTask, principalThingID, auditOp, auditProperties);
			
			// reply to the completion callback when the task leaves an open status
			int oldStatus = oldTask.getStatus(), newStatus = newTask.getStatus();
			// A reply is due when the status leaves 0, 1, 4 or 2 for 5, 3, 6 or 4 and actually
			// changes. For example, 1 to 3 qualifies and 4 to 4 does not. The four prt.step error
			// codes suppress the reply.
			if (
					(
							oldStatus == 0
							|| oldStatus == 1
							|| oldStatus == 4
							|| oldStatus == 2
					)
					&&
					(
							newStatus == 5
							|| newStatus == 3
							|| newStatus == 6
							|| newStatus == 4
					)
					&&
					oldStatus != newStatus
			) {
				String errorCode = newTask.getErrorCode();

				if (
					!"prt.step.cancel".equals(errorCode) && !"prt.step.fail".equals(errorCode)
					&& !"prt.step.complete".equals(errorCode) && !"prt.step.expire".equals(errorCode)
				) {
					replyCompletion = true;
				}
			}
			
			DataManager.commitTran();
			break;
	    	} catch (DeadlockException e) {
	    		DataManager.rollbackTran();
	    		m_dlh.handleDeadlock(e);
	    	}
	    }
	    // Sent after commit and outside the retry loop, so a deadlock retry cannot send the reply
	    // twice.
	    if (replyCompletion) {
	    	replyTaskCompletion(taskURI, principalThingID);
	    }
	    
	    // syncUpdate notifies every other cluster node and waits for them; otherwise the refresh
	    // handler is asked to refresh the task.
	    if (syncUpdate)
	    	updateClusterNodes(principalURI, taskURI);
	    else
		m_refreshTaskHandler.refreshTask(taskURI, principalURI);
	    }
    catch (Throwable e) {
			// Failure path: roll back, release the lock, flush the cached task, then write an
			// audit entry with operation 5 holding the exception message and stack trace.
			try {
				DataManager.rollbackTran();
			} catch (SQLException e2) {}
			if (lock != null)
				TaskHelper.getLockingService().releaseLock(lock);
			// flush the cache when the transaction is rolled back
			TaskHelper.getTaskService().flushTaskCache(taskURI);

			Map<String, Object> auditProps = new HashMap<String, Object>();
			auditProps.put("exceptionMessage", e.getMessage());
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			auditProps.put("exceptionStackTrace", sw.toString());
			TaskHelper.getTaskAuditService().createNewAuditEntry(taskURI,
					principalURI, 5, auditProps);
			
			// A task.update.nochange exception is only logged. Execution then continues after the
			// try as on success, including the change event unless hidden.
			if (e instanceof PortalException) {
				if (!"task.update.nochange".equals(((PortalException) e).getMessageKey()))
					throw PortalException.reuseOrWrapException(e);
				
				logger.warn(e.getMessage(), e);
				
			}
			else {
				throw PortalException.reuseOrWrapException(e);
			}
		}
		finally {
			m_taskUpdateSemaphore.release();
			
			// The lock is always removed from thread-local tracking. Only hidden updates outside
			// rule threads release it here.
			if (lock != null) {
				TaskHelper.getLockingService().removeFromTLS(lock);
				
				if (isHidden && !TaskHelper.isCurrentTaskRuleThread(taskURI)) {
					TaskHelper.getLockingService().releaseLock(lock);
				}
			}
		}
		
		if (!isHidden) {
			fireTaskChangedEvent(principalThingID, taskURI, oldTask, newTask, oldTaskData, newTaskData,
				2, false, false, Collections.<String, Object> emptyMap(), lock);
		}
		
		// Out-of-date case data is reported as 2 even though the update committed and the event
		// was queued.
		if (!aaCaseOK) {
			return new UpdateTaskResult(2);
		}
		
		UpdateTaskResult result = new UpdateTaskResult(0);
		result.oldTask = oldTask;
		result.newTask = newTask;
		result.oldTaskData = oldTaskData;
		result.newTaskData = newTaskData;
		return result;
	}
    finally {
        PerfUtil.actionEnd(perfTokenUpdate);
        logger.debug("Updating task: " + taskURI + " completed in " + (System.currentTimeMillis()-time));
    }
}
	
	/**
	 * Both lists absent counts as matching, and exactly one absent does not. Otherwise the sizes
	 * must agree; for example, 2 and 2 match.
	 */
	private boolean isDelegatedListMatchSize(List<?> delegatedToList, List<?> delegatedFromList) {
		if(null == delegatedToList){
			if(null == delegatedFromList){
				return true;
			}
			return false;
		}
		
		if(null ==  delegatedFromList){
			return false;
		}
		
		return delegatedToList.size() ==  delegatedFromList.size();
	}

	/**
     * Replicate the task update to all cluster nodes
     * 
     * @param principalUri the executing principal's uri
     * @param taskUri the updated task's uri
     * @throws PortalException
     */
    protected void updateClusterNodes(IURI principalUri, IURI taskUri) throws PortalException {
        // Sends updateTaskNotify to every other server in parallel and blocks until each has been
        // handled. The latch counts one per other server. With three servers where one other is
        // inactive, the latch starts at 2: the inactive server counts down at once, and the worker
        // for the third counts down when it finishes.
        IContext context = ContextFactory.acquireContext(true);
        ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
        ICommand command = cm.getCommand(context, "updateTaskNotify");
        UpdateTaskNotify.UpdateTaskNotifyCommandBean cb = new UpdateTaskNotify.UpdateTaskNotifyCommandBean();
        cb.setPrincipalURI(principalUri);
        cb.setTaskURI(taskUri);

        IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
        IServer currentServer = cp.getServer();
        List<IServer> servers = cp.getServers();
        PerfUtil.actionStart(perfTokenUpdateCluster);
        
        CountDownLatch latch = new CountDownLatch(servers.size() - 1);
        
        // One thread per server. The pool is shut down in the finally after the wait.
        ExecutorService service = Executors.newFixedThreadPool(servers.size());
        try{
	        for (IServer server : servers) {
	            if (currentServer.getServerName().equals(server.getServerName())) {
	                continue;
	            }
	            	
	            if (!server.getActive()) {
	                logger.debug("Refreshing task: " + taskUri + " skipped on non-active server: " + server.getServerName());
	                latch.countDown();
	                continue;
	            }
	            
	            logger.debug("Refreshing task: " + taskUri + " on cluster node: " + server.getServerName());
	            
	            try {
	            	
	            	service.execute(new UpdateTask(latch, cm, context, command, cb, server, taskUri));
	            } catch  (Exception e) {
	                // A submission that throws marks that server inactive.
	                server.setActive(false);
	                logger.warn("Failed to notify " + server.getServerName() + " about task updates: " + e.getMessage());
	            } 
	        }
	        
	        // An interrupted wait is only logged, and the method then returns.
	        try {
	        	// wait until every node has been notified
	        	latch.await();
	 			logger.debug("DebugPatch [TaskMechanics]: Finished waiting for all the threads");
	 		} catch (InterruptedException e) {
	 			logger.debug(e.getMessage(),e);
	 		}
        }
        finally{
        	service.shutdown();
        	PerfUtil.actionEnd(perfTokenUpdateCluster);
        }
    }
    
    /**
	 * Task update thread : For threaded remote task update
	 */
	class UpdateTask implements Runnable {

		private Logger logger = LoggerFactory.getLogger(this.getClass());

		/**
		 * Every worker shares the same latch, context, command and command bean from
		 * updateClusterNodes; only the server differs.
		 */
		CountDownLatch latch;
       IRemoteCommandTransport cm;
       IContext context;
       ICommand command;
       UpdateTaskNotify.UpdateTaskNotifyCommandBean cb;
       IServer server;
       IURI taskUri;

		public UpdateTask(final CountDownLatch latch, IRemoteCommandTransport cm, IContext context,
				ICommand command, UpdateTaskNotify.UpdateTaskNotifyCommandBean cb, IServer server, IURI taskUri) {
			this.latch = latch;
           this.cm = cm;
           this.cb = cb;
           this.context = context;
           this.server = server;
           this.command = command;
           this.taskUri = taskUri;
           
		}

		@Override
		public void run() {
			// On failure the server is marked inactive. The shared context's request attributes
			// are cleared in either case, then the latch is counted down so updateClusterNodes can
			// return.
			try {
				logger.debug("DebugPatch [TaskMechanics]: " + Thread.currentThread() + "Refreshing task: " + taskUri + " on cluster node: " + server.getServerName());
               long singleNodeTime = System.currentTimeMillis();
               this.cm.invokeRemoteCommand(context, command, cb, server);
               logger.debug("DebugPatch [TaskMechanics]: " + Thread.currentThread()+ " Updating cluster node: " + server.getServerName() + " completed in "
            		   + (System.currentTimeMillis()-singleNodeTime));
			} catch  (Exception e) {
               server.setActive(false);
               logger.debug("DebugPatch [TaskMechanics]:" + Thread.currentThread() + " Failed to notify " + server.getServerName() + " about task updates: " + e.getMessage());
               logger.warn("DebugPatch [TaskMechanics]:" + Thread.currentThread() + " Failed to notify " + server.getServerName() + " about task updates: " + e.getMessage());
           } finally {
				context.clearAttributes(IContext.SCOPE_REQUEST);
			}
			latch.countDown();
		}
	} 

	@Override
	public boolean isTaskAssignedToPrincipal(IURI principalURI, IURI taskURI, boolean includeRoles, boolean activeTasksOnly)
	 throws PortalException {
		// Looks up the task by its database ID with permission checks off. Active-only uses the
		// inbox listing with active status terms; otherwise all of the principal's inbox tasks are
		// listed.
		TaskSearchQuery searchQuery = new TaskSearchQuery();
		searchQuery.addQueryTerm(new String[]{"taskID"}, "=", ((IThingID) taskURI).getDbID());
		searchQuery.setCheckPermissions(false);
		try {
		ITaskList taskList;
		if (activeTasksOnly)
			taskList = listUserTasks(principalURI, searchQuery, includeRoles);
		else
			taskList = listTasks(principalURI, searchQuery, true, includeRoles);
		return taskList.size() > 0;
		}
		catch (RuleException e) {
		throw new PortalException(e);
		}
	}

	/**
	 * Finds the principal in the delegated-to list and takes the delegator at the same index. For
	 * example, with delegatedTo [A, B] and delegatedFrom [X, R], principal B yields R. Users,
	 * roles and groups are looked up directly.
	 */
	protected IURI isTaskDelegatedToPrincipal(IURI principalURI, ITask task)
	throws PortalException {
		IThingID principalID = TaskHelper.getThingID(principalURI);
		int foundIndex = task.getDelegatedToList().indexOf(principalID);

		if (foundIndex >= 0 && foundIndex < task.getDelegatedFromList().size()) {
			IThingID delegatedFromID = (IThingID) task.getDelegatedFromList().get(foundIndex);

			int typeID = delegatedFromID.getTypeID();
			if (typeID == IThingType.USER ||
			typeID == IThingType.ROLE ||
			typeID == IThingType.GROUP)
			{
				return TaskHelper.lookupPrincipal(delegatedFromID);
			}
			
			// Any other delegator ID is read as a delegation rule, and its delegationSource
			// attribute names the principal to return.
			IRule delegationRule = TaskHelper.getRule(delegatedFromID);
			if (delegationRule != null) {
				String delegationSource = (String) delegationRule.getAttributes().get("delegationSource");
				return TaskHelper.lookupPrincipal(delegationSource);
			}

		}
    
		return null;
	}

	/**
	 * Execute check on task to see if the given principal is delegated
	 * @param principalURI principal URI
	 * @param taskURI task URI
	 * @return delegating principal URI
	 * @throws PortalException
	 */
	@Override
	public IURI isTaskDelegatedToPrincipal(IURI principalURI, IURI taskURI)
		throws PortalException {

		// A missing task gives null with a warning.
		ITask task = getTask(taskURI);
		if (task == null) {
			logger.warn("Task is null for: "+ taskURI);
			return null;
		}
		return isTaskDelegatedToPrincipal(principalURI, getTask(taskURI));
	}

	/**
	 * Lists all tasks matching the query, not only the inbox tasks of the principal.
	 */
	@Override
	public ITaskList listAllTasks(IURI principalURI, TaskSearchQuery taskQuery)
	throws PortalException {
		// Works on a copy, so the caller's query terms are not rewritten. It searches all tasks
		// with roles included.
		TaskSearchQuery newQuery = new TaskSearchQuery(taskQuery);
		return listTasks(principalURI, newQuery, false, true);
	}

	public ITaskList listAllTasks(IURI principalURI) throws PortalException {
		return listAllTasks(principalURI, new TaskSearchQuery());
	}

	/**
	 * Lists the inbox tasks of the principal; only active tasks unless the query
	 * asks for non-active ones.
	 */
	@Override
	public ITaskList listUserTasks(IURI principalURI, TaskSearchQuery taskQuery,
		boolean includeRoles)
	throws PortalException, RuleException {
		// Works on a copy. Unless non-active tasks are requested, status 1 terms are added for
		// both the task and the inbox scope.
		TaskSearchQuery newQuery = new TaskSearchQuery(taskQuery);
        if(!newQuery.isShowNonActiveTasks()){
		    // by default show only active tasks in the inbox search
		    addActiveStatusQueryTerm(newQuery);
        }
        
		return listTasks(principalURI, newQuery, true, includeRoles);
	}

	/**
	 * Core and maximum size are equal and the queue is unbounded, so at most
	 * MAX_INBOX_SEARCH_THREADS searches run at once and the rest wait in the queue.
	 */
	final ThreadPoolExecutor searchExecutor = new ThreadPoolExecutor(MAX_INBOX_SEARCH_THREADS,
	        										 MAX_INBOX_SEARCH_THREADS,
	        										 60, TimeUnit.SECONDS,
	        										 new LinkedBlockingQueue<Runnable>(),
	        										 new NamedThreadFactory("TE Inbox Searches"));

	/**
	 * Rewrites the query in place, then runs listTasksImpl on the search pool and blocks for its
	 * result.
	 */
	protected ITaskList listTasks(IURI principalURI, TaskSearchQuery taskQuery, boolean userTasks, boolean includeRoles)
	throws PortalException {
		addPrincipalToQuery(principalURI,taskQuery);
		// handle current user accepted
		TaskSearchQueryTerm[] terms = taskQuery.getTerms();
		// A currentUserAccepted term is turned into an acceptedByList term on the principal's URI
		// string.
		for(TaskSearchQueryTerm term:terms) {
			String[] termFields = term.getFields();
			if (termFields!=null && termFields.length>0 && "currentUserAccepted".equals(termFields[0])) {
				Object termValue = term.getValue();
				// The value is cleared first. Only a Boolean, or a non-empty String parsed as one,
				// produces a rewrite: true gives "in [principal]" and anything else gives "not
				// in". An empty string leaves the term with no value.
				term.setValue(null);
				if(termValue instanceof String) {
					String termValueString = (String)termValue;
					if(termValueString.length() > 0) {
						termValue = Boolean.valueOf((String)termValue);
					}
				}
				if(termValue instanceof Boolean) {
					if((Boolean)termValue) {
						term.setFields(new String[]{"acceptedByList"});
						term.setOperator("in");
						term.setValue(new String[] { principalURI.toString() });
					} else {
						term.setFields(new String[]{"acceptedByList"});
						term.setOperator("not in");
						term.setValue(new String[] { principalURI.toString() });
					}
				}
			}
		}
		
		// perform the query in a different thread to preserve faces context
		final IURI fPrincipalURI = principalURI;
		final TaskSearchQuery fTaskQuery = taskQuery;
		final boolean fUserTasks = userTasks;
		final boolean fIncludeRoles = includeRoles;

		// Saving the current thread context for access in customized
		// tasksearches
		final IContext currentContext = ContextFactory.acquireContext(true);
		// The caller's NDC top is pushed on the worker so log lines keep the caller's diagnostic
		// context.
		final String log4jNDC = ThreadContext.peek();
		
		// Callable is assumed to be thread-safe.  If data is shared between
		// the task which started it and the Callable,
		// than any data used that can be modified by both threads must be
		// handled properly per Java thread-safe programming
		Future<Object> f = searchExecutor.submit(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// On the pool thread, the faces context is cleared and the caller's context and
				// NDC are installed before listTasksImpl runs. Afterwards the class loader, faces
				// context and NDC are restored, and the thread-local context is removed so the
				// pooled thread keeps nothing from this call.
				ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
				ContextUtils.FacesContextDetails oldFC = null;
				oldFC = ContextUtils.clearFacesContextDetails();
				try {
					// Setting the context in Thread local
					final IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
					cp.setCurrentContext(currentContext);
					ThreadContext.push(log4jNDC);
					return listTasksImpl(fPrincipalURI, fTaskQuery, fUserTasks, fIncludeRoles);
				} finally {
					currentContext.clearAttributes(IContext.SCOPE_REQUEST);
					if (oldFC != null) {
						ContextUtils.restoreFacesContextDetails(oldFC);
					}
					Thread.currentThread().setContextClassLoader(oldClassLoader);
					// make sure Log4jNDC stack is properly synchronized
					ThreadContext.pop();
					// remove the context
					ThreadUtil.removeTLS("portal.contextFactory.currentContext");
				}
			}
		});

		PerfUtil.actionStart(perfTokenSearch);
		try {
			// Blocks until the worker finishes. Exceptions arrive wrapped by the Future and are
			// rewrapped as PortalException.
			return (ITaskList) f.get();
		} 
		catch (Exception e) {
			throw PortalException.reuseOrWrapException(e);
		} finally {
			PerfUtil.actionEnd(perfTokenSearch);
		}
	}

	/**
	 * Adds status = 1 twice, once scoped to T_TASK and once to T_TASK_INBOX.
	 */
	private static void addActiveStatusQueryTerm(TaskSearchQuery taskQuery) {
		taskQuery.addQueryTerm(new String[] {"status"}, "=", new Integer(1),"T_TASK");
		taskQuery.addQueryTerm(new String[] {"status"}, "=", new Integer(1),"T_TASK_INBOX");
	}
	
	/**
	 * Copies the first status "=" term that has a value onto T_TASK_INBOX and stops; a query
	 * without such a term is unchanged. Each term must have at least one field.
	 */
	protected static void maybeAddStatusQueryTerm(TaskSearchQuery taskQuery) {
		// inbox query may be slowed down when status is not explicitely set.
		// add status check for better performance.
		final TaskSearchQueryTerm[] terms = taskQuery.getTerms();
		for (int i = 0; i < terms.length; i++) {
			TaskSearchQueryTerm term = taskQuery.getTerms()[i];
			if (term.getFields()[0].equals("status") &&
					term.getValue() != null &&
					"=".equals(term.getOperator())) {
				taskQuery.addQueryTerm(new String[]{"status"}, "=", term.getValue(), "T_TASK_INBOX");
				return;
			}
		}
	}

	/**
	 * Rewrites a paged query in place: it adds status terms, collects resolved assignees into the
	 * caller's list, rewrites accepted-by terms, clears empty date ranges, and excludes task types
	 * the principal may not view.
	 */
	protected void preparePagedQuery(IURI principalURI, TaskSearchQueryV2 taskQuery, boolean userTasks, boolean includeRoles, List<IURI> assignedToList)
	throws PortalException {
		if(userTasks && !taskQuery.isShowNonActiveTasks()){
			boolean  ifScheduleCalendar = false;
			TaskSearchQueryTerm[] terms = taskQuery.getTerms();
			// A schedule-calendar query is recognised when its first three terms are status,
			// taskScheduleDate and taskScheduleDate. It gets status in {1, 7} instead of status 1.
			if (terms.length>=3) {
				if("status".equals(terms[0].getFields()[0])&&"taskScheduleDate".equals(terms[1].getFields()[0])&&"taskScheduleDate".equals(terms[2].getFields()[0])){
					ifScheduleCalendar = true;
				}
			}
			if(ifScheduleCalendar){
				Integer[] taskStatus = {new Integer(1),new Integer(7)};
				taskQuery.addQueryTerm(new String[]{"status"}, "in", taskStatus, "T_TASK");
				taskQuery.addQueryTerm(new String[]{"status"}, "in", taskStatus, "T_TASK_INBOX");
			} else {
				addActiveStatusQueryTerm(taskQuery);
			}
		}
		// Resolved assignees are appended to the caller's assignedToList, which listTasksPaged
		// uses to pick its search.
		IURI[] assignedToUri = getAssignedToTermValue(taskQuery);
		if (assignedToUri != null && assignedToUri.length != 0) {
			assignedToList.addAll(Arrays.asList(assignedToUri));
		}
	
		// handle current user accepted
		IThingID principalThingID = TaskHelper.getThingID(principalURI);
		TaskSearchQueryTerm[] terms = taskQuery.getTerms();
		for(TaskSearchQueryTerm term:terms){
			String[] termFields = term.getFields();
			Object termValue = term.getValue();
			if (termFields!=null && termFields.length>0){
				if("currentUserAccepted".equals(termFields[0])){
					if(termValue!=null){
						// A Boolean true, or a String parsing as true, gives "in [principal]". Any
						// other non-null value gives "not in", and a null value stays null.
						if(((termValue instanceof Boolean) && (Boolean)termValue) || ((termValue instanceof String) &&(Boolean.valueOf((String)termValue)))){
							term.setFields(new String[]{"acceptedByList"});
							term.setOperator("in");
							term.setValue(new String[] { principalURI.toString() });
						} else {
							term.setFields(new String[]{"acceptedByList"});
							term.setOperator("not in");
							term.setValue(new String[] { principalURI.toString() });
						}
					} else {
						term.setValue(null);
					}
				}
                // An empty DateRange is cleared so it does not filter the results.
                if (termValue instanceof DateRange) {
                    DateRange range = (DateRange)termValue;
                    if (range.isEmpty()) {
                    	term.setValue(null);
                    }
                }
			}
		}

		List<String> deniedTaskDefs = new ArrayList<String>();

		// Check task definition privileges. This check is done to eliminate
		// access to some folders if the user does not have privilege to view them.
		IThingID taskDefsFolderID = (IThingID) PortalSystem.getPortalSystem().acquireURI(
			"task.definition.storage");
		// Every definition stored under task.definition.storage is checked: the admin privilege
		// grants, then the viewdata privilege grants, and an unregistered viewdata URI also
		// grants. Denied task type IDs are gathered into one "taskTypeID not in" term.
		IThingIDList taskDefsList = listChildren(taskDefsFolderID);
		for (int i = 0; i < taskDefsList.size(); i++) {
			IThingID taskDefID = taskDefsList.getThingID(i);
			ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(taskDefID);

			boolean granted = false;
			String privilegeName = taskDef.getTaskTypeID() + ".privilege.admin";
			IThingID privilegeID = (IThingID) PortalSystem.getPortalSystem().acquireURI(privilegeName);
			if (privilegeID != null) {
				IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
				IAccessMechanics accessMechanics = (IAccessMechanics)mm.getMechanics("access");
				granted = accessMechanics.getAccessEx(privilegeID, principalThingID).hasRight(0);
			}

			if (!granted) {
				privilegeName = taskDef.getTaskTypeID() + ".privilege.viewdata";
				privilegeID = (IThingID) PortalSystem.getPortalSystem().acquireURI(privilegeName);

				if (privilegeID == null) {
					logger.debug(MessageFormat.format(
								"Cannot obtain functional privilege {0}", privilegeName));
					granted = true;
				} else {
					IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
					IAccessMechanics accessMechanics = (IAccessMechanics)mm.getMechanics("access");
					granted = accessMechanics.getAccessEx(privilegeID, principalThingID).hasRight(0);
				}
			}
			
			if (!granted) {
				deniedTaskDefs.add(taskDef.getTaskTypeID());
			}
		}

		if (deniedTaskDefs.size() > 0) {
			String[] deniedTaskDefUris = deniedTaskDefs.toArray(new String[0]);
			taskQuery.addQueryTerm(new String[]{ "taskTypeID" }, "not in", deniedTaskDefUris);
		}
	}
	
	/**
	 * Logs an error for each term whose matched flag is false after the search.
	 * getAssignedToTermValue marks the assignedToList term matched itself.
	 */
	protected void verifyQueryResult(TaskSearchQueryV2 taskQuery) throws PortalException {
		TaskSearchQueryTerm[] terms = taskQuery.getTerms();
		for (TaskSearchQueryTerm term :terms) {
			boolean isTermMissed = !term.getMatchedValue();
			if (isTermMissed) {
				logger.error("Query Task Paged fails to search for: " + ((term.getFields() != null && term.getFields().length > 0) ? term.getFields()[0] : "unknown field. Please make sure you are using Field Index Name and NOT a binding expression for search field"));
			} 
		}
	}
	
	@Override
	public int listAllTasksCount(IURI principalURI, TaskSearchQueryV2 taskQuery, final boolean includeRoles, final boolean businessData) 
	throws PortalException {
		// These four wrappers pass fixed values instead of their includeRoles argument: false and
		// false for the all-task variants, true and true for the user variants.
		return listTasksCount(principalURI, taskQuery, false, false, businessData);
	}
	@Override
	public int listUserTasksCount(IURI principalURI, TaskSearchQueryV2 taskQuery, final boolean includeRoles, final boolean businessData) 
	throws PortalException {
		return listTasksCount(principalURI, taskQuery, true, true, businessData);
	}
	
	@Override
	public List<ITaskSearchRecord> listAllTasksPaged(IURI principalURI, TaskSearchQueryV2 taskQuery, final boolean includeRoles, final boolean businessData) 
	throws PortalException {
		return listTasksPaged(principalURI, taskQuery, false, false, businessData);
	}
	
	@Override
	public List<ITaskSearchRecord> listUserTasksPaged(IURI principalURI, TaskSearchQueryV2 taskQuery, final boolean includeRoles, final boolean businessData) 
	throws PortalException {
		return listTasksPaged(principalURI, taskQuery, true, true, businessData);
	}
	
	/**
	 * Sets the query's principal ID to the principal's name only when it is empty. A lookup
	 * failure is logged and the query is left as it was.
	 */
	protected void addPrincipalToQuery(IURI principalURI, TaskSearchQuery taskQuery) {
		// add principal ID to query gets used to determine if hide if accepeted
		// by others widget in portlets should be applied
		if (StringTools.isEmpty(taskQuery.getPrincipalID())) {
			try {
				final IDirSystem dirSystem = PortalSystem
						.getComponentProvider(IDirSystem.class);
				final IDirPrincipal principal = (IDirPrincipal) dirSystem
						.lookup(principalURI);
				if (principal != null) {
					taskQuery.setPrincipalID(principal.getName());
				}
			} catch (PortalException e) {
				logger.warn("cannot find user with URI:" + principalURI
						+ " needed for DoNotShowAcceptedByOthers attribute");
			}
		}
	}
	
	/**
	 * Counts on a copy of the query. Unlike listTasksPaged it takes no inbox semaphore.
	 */
	protected int listTasksCount(IURI principalURI, TaskSearchQueryV2 taskQuery, boolean userTasks, final boolean includeRoles, final boolean businessData)
			throws PortalException {
		taskQuery = new TaskSearchQueryV2(taskQuery);
		List<IURI> assignedToList = new ArrayList<IURI>();
		
		long startTime = System.currentTimeMillis();
		
		addPrincipalToQuery(principalURI,taskQuery);
		PerfUtil.actionStart(perfTokenCountIndex);
		try {
			// Evaluated on the copy before preparePagedQuery adds its terms.
			boolean isEmptyAssignedTo = isEmptyAssignedTo(taskQuery);

			String inboxType = getSearchInboxType(taskQuery);

			preparePagedQuery(principalURI, taskQuery, userTasks, includeRoles, assignedToList);
			boolean isTagSearch = isTagSearch(taskQuery);
			
			int result;
			// An assignee term whose names all fail to resolve gives a count of 0 rather than
			// falling back to the principal's own tasks.
			if (!isEmptyAssignedTo) {
				IURI[] assignedToArray = getAssignedToTermValue(taskQuery);
				if (assignedToArray != null && assignedToArray.length != 0) {
					if ((!userTasks) && (!taskQuery.isShowNonActiveTasks())) {
						maybeAddStatusQueryTerm(taskQuery);
					}
					if (isTagSearch) {
						result = TaskHelper.getTaskDistributionService().searchUserTasksByTagTotalCount(assignedToArray, taskQuery, includeRoles, businessData);
					}
					else {
						result = TaskHelper.getTaskDistributionService().searchUserTasksTotalCount(assignedToArray, taskQuery, includeRoles, businessData, inboxType);
					}
				} 
				else {
					// No assignee resolved, so the count is 0 without querying.
					logger.info("assignedToList contains invalid user");
					// assignedToList contains invalid user or no users, no sense to search inbox or index 
					result = 0;
				}
			} 
			else {
				// Without an assignee filter, user counts search the principal's own inbox and
				// all-task counts search everything.
				IURI principalDirectoryURI = TaskHelper.lookupPrincipal(principalURI);
				if (userTasks) {
					if (isTagSearch) {
						result = TaskHelper.getTaskDistributionService().searchUserTasksByTagTotalCount(new IURI[] { principalDirectoryURI }, taskQuery, includeRoles, businessData);
					}
					else {
						result = TaskHelper.getTaskDistributionService().searchUserTasksTotalCount(new IURI[] { principalDirectoryURI }, taskQuery, includeRoles, businessData, inboxType, true);
					}
				} 
				else {
					if (isTagSearch) {
						result = TaskHelper.getTaskDistributionService().searchAllTasksByTagTotalCount(taskQuery, businessData);
					}
					else {
						result = TaskHelper.getTaskDistributionService().searchAllTasksTotalCount(taskQuery, businessData);
					}
				}
			} 
			verifyQueryResult(taskQuery);
			
			if (logger.isDebugEnabled())
				logger.debug("Query Tasks Total Count Paged " + taskQuery.toString() + " completed in " + (System.currentTimeMillis()-startTime) + "ms");
			
			return result;
		} 
		finally {
			PerfUtil.actionEnd(perfTokenCountIndex);
		}
	}

	/**
	 * Searches on a copy of the query while holding an inbox semaphore permit, and picks a user,
	 * tag or all-task search.
	 */
	protected List<ITaskSearchRecord> listTasksPaged(IURI principalURI, TaskSearchQueryV2 taskQuery, boolean userTasks, final boolean includeRoles, final boolean businessData)
			throws PortalException {
		taskQuery = new TaskSearchQueryV2(taskQuery);
		
		long startTime = System.currentTimeMillis();

		addPrincipalToQuery(principalURI,taskQuery);
        PerfUtil.actionStart(perfTokenSearchIndex);
		try {
			// Held until the finally, which releases it after the search.
			m_inboxSemaphore.acquire();
			
			String inboxType = getSearchInboxType(taskQuery);

			List<IURI> assignedToList = new ArrayList<IURI>();
			preparePagedQuery(principalURI, taskQuery, userTasks, includeRoles, assignedToList);

			List<ITaskSearchRecord> result;
			boolean isTagSearch = isTagSearch(taskQuery);
			// The choice rests on the assignees resolved by preparePagedQuery. If none resolve,
			// the search falls through to the principal's own or all tasks.
			if (assignedToList.size() > 0) {
				IURI[] assignedToArray = assignedToList.toArray(new IURI[0]);
				if ((!userTasks) && (!taskQuery.isShowNonActiveTasks())) {
					maybeAddStatusQueryTerm(taskQuery);
				}
				if (isTagSearch) {
					result = TaskHelper.getTaskDistributionService().searchUserTasksByTagPaged(assignedToArray, taskQuery, includeRoles, businessData);
				}
				else {
					result = TaskHelper.getTaskDistributionService().searchUserTasksPaged(assignedToArray, taskQuery, includeRoles, businessData, inboxType);
				}
			}
			else {
				IURI principalDirectoryURI = TaskHelper.lookupPrincipal(principalURI);
				if (userTasks) {
					if (isTagSearch) {
						result = TaskHelper.getTaskDistributionService().searchUserTasksByTagPaged(new IURI[] { principalDirectoryURI }, taskQuery, includeRoles, businessData);
					}
					else {
						result = TaskHelper.getTaskDistributionService().searchUserTasksPaged(new IURI[] { principalDirectoryURI }, taskQuery, includeRoles, businessData, inboxType, true);
					}
					// apply this filter after the query since inbox backend does not support it 
					if (taskQuery.isDoNotShowAcceptedByOthers()) {
						// Applied after paging because the inbox backend lacks this filter, so a
						// page can come back with fewer records than requested.
						IThingID principalThingID = TaskHelper.getThingID(principalURI);
						Iterator<ITaskSearchRecord> it = result.iterator();
						while (it.hasNext()) {
							ITaskSearchRecord tr = it.next();

							List<IURI> acceptedByList = tr.getTask().getAcceptedByList();
							if (acceptedByList.size() > 0 && !acceptedByList.contains(principalThingID)) {
								it.remove();
							}
						}
					}
				}
				else {
					if (isTagSearch) {
						result = TaskHelper.getTaskDistributionService().searchAllTasksByTagPaged(taskQuery, businessData);
					}
					else {
						result = TaskHelper.getTaskDistributionService().searchAllTasksPaged(taskQuery, businessData);
					}
				}
			}

			verifyQueryResult(taskQuery);
			
			return result;
		}
		catch (InterruptedException e) {
			throw new PortalException(e);
		}
		finally {
			m_inboxSemaphore.release();
			
			if (logger.isDebugEnabled())
				logger.debug("Query Tasks Paged " + taskQuery.toString() + " completed in " + (System.currentTimeMillis()-startTime) + "ms");
			PerfUtil.actionEnd(perfTokenSearchIndex);
		}
	}
	
	/**
	 * Reads the first assignedToList term and marks it matched. A non-empty String resolves to one
	 * principal, and a String[] resolves each element, skipping names that fail. The result is
	 * null when there is no term or the value is of another type, and can be an empty array when
	 * nothing resolves.
	 */
	protected IURI[] getAssignedToTermValue(TaskSearchQuery taskQuery) throws PortalException {
		TaskSearchQueryTerm[] terms = taskQuery.getTerms();
		IURI[] assignedToUri = null;
		for (TaskSearchQueryTerm term: terms) {
			String[] termFields = term.getFields();
			if ((termFields.length > 0) && "assignedToList".equals(termFields[0])) {
				term.setMatched(true); 
				Object assignedToListValue = term.getValue();
				
				if (assignedToListValue instanceof String && StringTools.notEmpty((String) assignedToListValue)) {
					IURI uri = TaskHelper.lookupPrincipal(assignedToListValue);
					if (uri != null) {
						assignedToUri = new IURI[] { uri };
					}
					else {
						logger.warn("Can not resolve user: " + assignedToListValue + " search ignored");
					}
				}
				
				if (assignedToListValue instanceof String[]) {
					String[] assignedToList = (String[]) assignedToListValue;
					List<IURI> tempList = new ArrayList<IURI>();
					for (String assignedTo : assignedToList) {
						IURI uri = TaskHelper.lookupPrincipal(assignedTo);
						if (uri != null) {
							tempList.add(uri);
						} else {
							logger.warn("Can not resolve user: " + assignedTo + " search ignored");
						}
					}
					assignedToUri = tempList.toArray(new IURI[0]);
				}
				break;
			}
		}
		
		return assignedToUri;
	}
	
	/**
	 * True when there is no assignedToList term, or when its value counts as empty under
	 * isEmptyStringArray.
	 */
	protected boolean isEmptyAssignedTo(TaskSearchQuery taskQuery) throws PortalException {
		TaskSearchQueryTerm[] terms = taskQuery.getTerms();
		
		boolean isEmpty = true;
		for (TaskSearchQueryTerm term: terms) {
			String[] termFields = term.getFields();
			if ((termFields.length > 0) && "assignedToList".equals(termFields[0])) {
				isEmpty = false;
				Object assignedToListValue = term.getValue();
				
				if (isEmptyStringArray(assignedToListValue)) {
					logger.info("assignedToListValue is empty,so return all task");
					isEmpty = true;
				}
				break;
			}
		}
		
		return isEmpty;
	}
	
	/**
	 * Null and objects other than String or String[] count as empty. For example, {"", "bob"} is
	 * not empty, while {"", ""} and "" are.
	 */
	private static boolean isEmptyStringArray(Object obj){
		boolean empty = true;
		if(obj!=null){
			if(obj instanceof String[]){
				String[] strArray = (String[])obj;
				for(int i=0;i<strArray.length;i++){
					String str = strArray[i];
					if(str.length() != 0){
						empty = false;
						break;
					}
				}
			} else if(obj instanceof String){
				String str = (String)obj;				
				empty = (str.length() == 0);
			}
		}
		return empty;
	}
	
	/**
	 * Builds the inbox types implied by non-null terms: assignee terms add 2 and 1, accepted terms
	 * add 6, and delegated terms add 4. For example, assignee and delegate terms give [2, 1, 4],
	 * joined with ",".
	 */
	protected String getSearchInboxType(TaskSearchQuery taskQuery) throws PortalException {
		List<Integer> inboxTypeList = new ArrayList<Integer>();
		TaskSearchQueryTerm[] terms = taskQuery.getTerms();
		for (TaskSearchQueryTerm term: terms) {
			if (term.getValue() != null) {
				String[] termFields = term.getFields();
				if (termFields.length > 0) {
					String termField0 = termFields[0];
					// Substring match, so any field whose name contains assignedToList counts.
					if (termField0.contains("assignedToList")) {
						inboxTypeList.add(2);
						inboxTypeList.add(1);
					} else if ("acceptedByList".equals(termField0)
						|| ("currentUserAccepted".equals(termField0))) {
	                  		inboxTypeList.add(6);
					} else if (termFields.length > 0 && "delegatedToList".equals(termField0)) {
						inboxTypeList.add(4);
					}
				}
			}
		}

		return StringTools.toString(inboxTypeList, ",");
	}
	
	/**
	 * Lists the tasks for the given user that match the query.
	 *
	 * @param principalURI The principal (user) URI.
	 * @param taskQuery The task search query object.
	 * @param userTasks True if the list should represent only the inbox tasks, otherwise, false.
	 * @param includeRoles True if the roles should be considered, otherwise, false.
	 *
	 * @return The list of tasks.
	 *
	 * @exception PortalException on error.
	 */
	protected ITaskList listTasksImpl(IURI principalURI, TaskSearchQuery taskQuery,
			boolean userTasks, boolean includeRoles)
			throws PortalException {

		// Resets the query's evaluation state so it can be matched afresh on this thread.
		taskQuery.reset();
		
		// A negative limit becomes MAX_TASK_RESULTS, and 0 means no limit in the loop below.
		if (taskQuery.getMaxResults() <= -1) {
			taskQuery.setMaxResults(MAX_TASK_RESULTS);
		}
		
		long time = System.currentTimeMillis();
		
		if (logger.isInfoEnabled()){ 
			if(userTasks)
				logger.debug("Query User Tasks " + taskQuery.toString());
			else
				logger.debug("Query All Tasks " + taskQuery.toString());
		}
		
		IThingID principalThingID = TaskHelper.getThingID(principalURI);
		IURI principalDirectoryURI = TaskHelper.lookupPrincipal(principalURI);
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		IDirPrincipal principal = (IDirPrincipal)dirSystem.lookup(principalDirectoryURI);
		int maxHits = taskQuery.getMaxResults();
		// An unknown principal gives an empty list, unless its ID is a folder.
		if (principal == null && principalThingID.getTypeID() != IThingType.FOLDER) {
			return new TaskList();
		}

		boolean doNotShowAcceptedByOthers = taskQuery.isDoNotShowAcceptedByOthers();
		boolean checkPermissions = taskQuery.isCheckPermissions();
		// Sets the initial capacity only; with the default 1000 hits it starts at 200.
		ITaskList result = new TaskList(Math.min(maxHits, 200));

		try {
			m_inboxSemaphore.acquire();
			try {
				boolean isEmptyAssignedTo = isEmptyAssignedTo(taskQuery);

				String inboxType = getSearchInboxType(taskQuery);

				ITaskListIterator it;
				if (!isEmptyAssignedTo) {
					IURI[] assignedToUri = getAssignedToTermValue(taskQuery);
					if (assignedToUri != null && assignedToUri.length != 0) {
						if ((!userTasks) && (!taskQuery.isShowNonActiveTasks())) {
							maybeAddStatusQueryTerm(taskQuery);
						}
						it = TaskHelper.getTaskDistributionService().searchUserTasks(
								assignedToUri, taskQuery, false, inboxType);
					} else {
						logger.info("assignedToList contains invalid user or a list of invalid users");
						it = new TaskListIterator(null, null);
					}
				} else {
				if (userTasks) {
					it = TaskHelper.getTaskDistributionService().searchUserTasks(
							principalURI, taskQuery, includeRoles, inboxType);
				} else {
					// An all-tasks search drops the accepted-by-others filter.
					doNotShowAcceptedByOthers = false;
					it = TaskHelper.getTaskDistributionService().searchAllTasks(taskQuery); 
					}
				}

				IURI currentTaskDefURI = null;
				List<IThingID> currentFilterFules = new ArrayList<IThingID>();
				TaskRuleContext taskRuleContext = null;

				ContextUtils.FacesContextDetails oldFC = null;
				FacesContext facesContext = null;
				try {
					oldFC = ContextUtils.clearFacesContextDetails();
					// matches(null) is used as a quick test: a query that matches without a
					// context needs no per-task evaluation.
					boolean needFilter = !taskQuery.matches(null);  // weak test 
					boolean needTaskData = needTaskData(taskQuery);
					
					// Stops when the iterator ends or maxHits tasks have been accepted; skipped
					// tasks do not count toward the limit.
					while(it.hasNext() && (maxHits <= 0 || result.size() < maxHits)) {
						IURI taskURI = it.next();
						ITask task = TaskHelper.getTaskService().getTask(taskURI);
						if (task == null) {
							continue;
						}
						IURI taskDefURI = task.getTaskDefinitionURI();
						ITaskData taskData = null;

						// see if user has view permission
						if (checkPermissions && principal instanceof IDirUser && !hasPrivilege(principalThingID, taskDefURI, "viewdata")) {
							// The viewdata privilege is checked only for user principals, and only
							// when the query asks for permission checks.
							continue;
						}
						// skip the task if it is accepted by someone but not the current user
						if (doNotShowAcceptedByOthers) {
							List<IURI> acceptedByList = task.getAcceptedByList();
							if (acceptedByList.size() > 0 && !acceptedByList.contains(principalThingID)) {
								continue;
							}
						}
						
						// Principal info goes into the faces context only when the definition
						// differs from the previous task's.
						boolean changedTaskType = !taskDefURI.equals(currentTaskDefURI);
						currentTaskDefURI = taskDefURI;
						ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService()
								.getTaskDefinition(taskDefURI);
						
						facesContext = TaskFacesHelper.initTaskFacesContext(taskDefURI); 
						if (changedTaskType) {
							// set taskFacesContext only in case when task type changed
							TaskFacesHelper.setTaskFacesContextPrincipalInfo(facesContext, principalDirectoryURI); 
						}
						
						// see if the task matches the given query
						if (needFilter) {
							// get task data for evaluation
							if (!needTaskData && !userTasks) { // no need for task data
								// Data is skipped only for all-task queries without a taskData
								// binding. User queries load it for the distribution rules.
								taskData = null;	
							}
							else {
								taskData = (ITaskData) TaskHelper.getTaskService().getTaskData(
									taskURI, false/*skipChecks*/, Thread.currentThread().getContextClassLoader());
							}
							TaskFacesHelper.setTaskFacesContextTaskInfo(facesContext, "currentTask", task, taskData);
							if (!taskQuery.matches(facesContext)) {
								continue;
							}
						}

						if (userTasks) {

							// Distribution filter rules are reloaded when the definition changes
							// and reused for the following tasks of the same definition. A rule
							// context is created only when there are rules.
							if (changedTaskType) {
								IURI filtersFolderURI = taskDef.getDistributionFiltersFolderURI();
								List<IThingID> rulesIDList = TaskHelper.getRulesList((IThingID)filtersFolderURI, false, false);
								currentFilterFules.clear();
								for (int i = 0; i < rulesIDList.size(); i++) {
								       IThingID ruleID = rulesIDList.get(i);	
									currentFilterFules.add(ruleID);
								}

								if (currentFilterFules.size() > 0) {
									taskRuleContext = TaskFacesHelper.initTaskRuleContext(taskDefURI);
								}
								else {
									taskRuleContext = null;
								}
							}
							
							Boolean matched = Boolean.TRUE;
							// Every rule must return true. A RuleException counts as no match, and
							// the task data is loaded into the rule context lazily.
							for (int i = 0; i < currentFilterFules.size() && matched; i++) {
								IURI ruleURI = (IURI)currentFilterFules.get(i);
								try {
									if (taskData == null) {
										taskData = (ITaskData) TaskHelper.getTaskService().getTaskData(
												taskURI, false/*skipChecks*/, Thread.currentThread().getContextClassLoader());
										TaskFacesHelper.setTaskFacesContextTaskInfo(taskRuleContext.getFacesContext(), 
											"currentTask", task, taskData);
									}
									matched = (Boolean)TaskRuleHelper.evaluateRule(taskRuleContext, ruleURI, taskURI, true);
								} catch (RuleException e) {
									logger.warn(e.getMessage(),e);
									matched = Boolean.FALSE;
								}
							}
							if (!matched) {
								continue;
							}
						}

						result.add(task);
						
					}

				} catch (Exception ex) {
					throw new PortalException(ex);
				} finally {
					// Closes the iterator, releases the faces context and restores the caller's
					// faces details whatever happened.
					it.close();
					if (facesContext != null) {
						TaskFacesHelper.releaseTaskFacesContext(facesContext);
					}
					ContextUtils.restoreFacesContextDetails(oldFC);
				}
			} 
			finally {
				m_inboxSemaphore.release();
			}
		}
		catch (InterruptedException e) {
			throw new PortalException(e);
		}
		
		if (logger.isDebugEnabled())
			logger.debug("Task Query returning: "+result.size()+" records  completed in: "+(System.currentTimeMillis()-time));
		
		return result;
	}

	/**
	 * Clears the value of the first term on the given field, leaving the term in place.
	 */
	protected void removeTerm( TaskSearchQuery taskQuery, String termField ) 
				throws PortalException {
		TaskSearchQueryTerm[] terms = taskQuery.getTerms();
		for(TaskSearchQueryTerm term:terms) {
			String[] termFields = term.getFields();
			if((termFields.length>0) && termField.equals(termFields[0])) {
				term.setValue(null);
				taskQuery.setTerms(terms);
				break;
			}
		}
	}
	
	/**
	 * Check to see if the query has a binding to the task property
	 */
	protected boolean needTaskData(TaskSearchQuery query) {
		// Without a current FacesContext, bindings cannot be inspected, so data is assumed to be
		// needed. Otherwise any field binding or field string starting with #{currentTask.taskData
		// asks for data.
		if (FacesContext.getCurrentInstance() == null) {
			return true; // no way to verify
		}
		TaskSearchQueryTerm[] terms = query.getTerms();
		for (int i = 0; i < terms.length; i++) {
		        ValueExpression[] fieldBindings = terms[i].getFieldExpressions();
		        if (fieldBindings != null) {
				for (int k = 0;  k < fieldBindings.length; k++) {
					String expressionString = fieldBindings[k].getExpressionString();
					if ((expressionString != null) && expressionString.startsWith("#{currentTask.taskData")) {
						return true;
					}
				}
			}
			else {
				String[] fields = terms[i].getFields();
				for (int k = 0;  k < fields.length; k++) {
					String expressionString = fields[k];
					if ((expressionString != null) && expressionString.startsWith("#{currentTask.taskData")) {
						return true;
					}
				}
			}
		}
		return false;
	}
	public ITaskList listUserTasks(IURI principalURI) throws PortalException, RuleException {
		return listUserTasks(principalURI, new TaskSearchQuery(), true);
	}

	/*
	 * Delete the containers referenced by the specified relationship.
	 */
	protected void deleteTaskContainers(IThingID taskID, String relation) throws PortalException {
	    // A container whose parent is the task itself only loses its attachments. A shared
	    // container is deleted with its attachments only when at most one thing relates to it.
	    IThingIDList children = super.listRelatedChildren(taskID, relation, 0, -1);
	    for (int i = 0; i < children.size(); i++) {
	    	IThingID childID = children.getThingID(i);
	    	IThingID parentID = childID.getThing().getParentID();
	    	if(parentID.equals(taskID)){
	    		deleteTaskAttachments(childID);
	    	} else {
	    		// check to see that the container does not belong to more that one task
		    	IThingIDList containers = listRelatedContainers(childID, relation, 0, -1);
		    	if (containers.size() <= 1) {
		    		IBasicMechanics bm = (IBasicMechanics)getManager().getMechanics(childID); 
					//remove the attachments
					deleteTaskAttachments(childID);
					//remove comments and attachments
					bm.delete(childID);		    		
		    	}
	    	}
	    } 
	}
	
	/**
	 * For each child of the container, content things among its children are destroyed. A child
	 * that is not a container, or has no child list, ends the whole scan.
	 */
	protected void deleteTaskAttachments(IThingID containerId) throws PortalException{
		IThingIDList childrens = listChildren(containerId);
		IMechanicsManager mechManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
		for(int i = 0; i < childrens.size(); i++) {
			IThingID comment = childrens.getThingID(i);
			IMechanics mech = mechManager.getMechanics(comment);
			if(!(mech instanceof IContainerMechanics)){
				return;
			}
			IContainerMechanics containerMechanics = (IContainerMechanics) mech;
			IThingIDList childrenList = containerMechanics.listChildren(comment);
			if(childrenList==null) 
					return;
			for(int j=0; j<childrenList.size(); j++) {
				IThingID child = childrenList.getThingID(j);
				if(child.getTypeID() == IThingType.CONTENT){
					IContentMechanics contentMechanics = (IContentMechanics) mechManager.getMechanics(child);
					contentMechanics.destroy(child);
				}
			}
		}		
	}

    /** Remove the process step, process definition and process of the task's collaboration process.
     */
    protected void deleteTaskProcess(IThingID taskID) throws PortalException {
        // A top-level task (parent ID 0 or less) without a process instance deletes the
        // collaboration process and its definition. Otherwise, when the parent ID is 0 or more,
        // only this task's step is removed. Failures are logged and do not stop deletion.
        ITask task = getTask(taskID);
        if (task != null && StringTools.notEmpty(task.getCollaborationProcessID())) {
        	try {
	        	IBpmProcessManager bpm = BpmProcessManagerFactory.getBpmProcessManager(null);
	        	IBpmProcess process = bpm.getProcess(task.getCollaborationProcessID());
	        	if (task.getParentTaskID() <= 0 && StringTools.isEmpty(task.getProcessInstanceID())) {
	        		bpm.deleteProcessDefinition(process.getProcessDefinition().getID());
	        		bpm.deleteProcess(process.getID());
	        	}	  
	        	else if (task.getParentTaskID() >= 0) {
	        		// remove the task's step
	        		String taskIDValue = String.valueOf(taskID.getDbID());
	        		List<IBpmProcessStep> steps = process.getSteps();
	        		for (IBpmProcessStep step : steps) {
	        			if (taskIDValue.equals(step.getTaskID())) {
	        				// process storage
	        				process.deleteStep(step.getStepID());
	        				// The step is removed from the process first and the process is
	        				// stored. Then its incoming transitions and the step are removed from
	        				// the definition, which is regenerated and stored.
	        				bpm.updateProcess(process);
	        				IBpmProcessDefinition processDef = process.getProcessDefinition();
	        				// delete all transitions to this step
	        				List<IBpmProcessTransitionDefinition> toTransitions = processDef.getStep(step.getStepID()).getToTransitions();
			        		for (IBpmProcessTransitionDefinition tran : toTransitions) {
			        			processDef.deleteTransition(tran.getFromStepID(), step.getStepID());
			        		}
	        				// process definition storage
	        				processDef.deleteStep(step.getStepID());
	        				// update the process file
	        				processDef.generateProcessFile();
        				
	        				bpm.updateProcessDefinition(processDef);
	        				break;
	        			}
	        		}
	        	}
        	}
        	catch (Exception e) {
        		logger.warn(e.getMessage(), e);
        	}
        }
    }
    
    /**
     * Decrements the child task count of the parent task. Called when a child
     * task is deleted.
     * @param parentTaskID 
    */
    protected void updateParentChildTaskCount(int parentTaskID) {
        // A parent ID of 0 means there is no parent to update.
        try {
            if (parentTaskID == 0)
                return;
            final IURI parent = TaskHelper.getURI(parentTaskID);
            if (parent == null) {
                return;
            }
            ITask parentTask = getTask(parent);
            if (parentTask != null) {
                IContext context = ContextFactory.acquireContext(true);
                Map<String, Object> properties = new HashMap<String, Object>();
                properties.put("childTaskCount", parentTask.getChildTaskCount() - 1);
                // Passes the parent's current version, so a version mismatch makes updateTask
                // return 2 and the count is left unchanged without an error.
                updateTask(context.getUserID(), parentTask.getURI(), properties, parentTask.getVersionNumber(), true);
            }
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
    }
    
	/**
	 * Deletes a task and, recursively, its children, then its containers, its collaboration step
	 * or process, and its social data, and updates the parent's child count.
	 */
	public void delete(IThingID itemId) throws PortalException {
        PerfUtil.actionStart(perfTokenDelete);
        try {
	        if (logger.isInfoEnabled() ) logger.info("Deleting Task "+itemId);
	
	        // delete the tasks child tasks
	        TaskSearchQuery query = new TaskSearchQuery();
	        query.addQueryTerm(new String[]{"parentTaskID"}, "=", itemId);

	        IThingID adminUserID = (itemId).getMetaContext()
	                .getUserService().getAdminUserID();
	        // Children are listed as the admin user and deleted depth first, before this task.
	        ITaskList childTasks = listTasks(adminUserID, query, false, false);
	        for (int i = 0; i < childTasks.size(); i++) {
	                ITask childTask = childTasks.get(i);
	                delete((IThingID) childTask.getURI());
	        }

	        ITask taskInfo = getTask(itemId);
			if (taskInfo == null) {
				return;
			}
	
	        // remove the attachements and comments containers
	        deleteTaskContainers(itemId, "commentsContainer");
	        deleteTaskContainers(itemId, "attachmentsContainer");
	
	        deleteTaskProcess(itemId);
	        
	        TaskSocialBPMFacade.execute(2, new Object[] { null, itemId, adminUserID });

	        //update parent tasks's child task count
	        updateParentChildTaskCount(taskInfo.getParentTaskID());
	        // Any value of task.delete.event.suppressed, even an empty one, suppresses the event
	        // path.
	        boolean noEvent = System.getProperty("task.delete.event.suppressed")!=null;
	        
	        if (!noEvent) {
		        // store task data before deleting the task
		        Object taskData = getTaskData(itemId);
	
		        // lock the task while it is destroyed and the deleted event is fired
		        IClusterLock lock = TaskHelper.acquireTaskLock(itemId);
				// Task data was read before destroy so the delete event, operation 3, can carry
				// the old task and data. On success the lock travels with the event; on failure it
				// is released here.
				try {
					IMetaContext metaContext = itemId.getMetaContext();
					IThingService ts = metaContext.getThingService();
			        ts.flushRemoteCaches(itemId);
			        ts.flushCache(itemId);
					
					// flush cached task		
			        TaskHelper.getTaskService().flushTaskCache(itemId);
					
					itemId.getThing().destroy();
			        // fire the task changed event
					IContext context = ContextFactory.acquireContext(true);
			        fireTaskChangedEvent(context.getUserID(), itemId, taskInfo, null, taskData, null,
			        	3, false, true, Collections.<String, Object> emptyMap(), lock);
				}
				catch (Exception e) {
					logger.warn(" error while deleting task thing", e);
					TaskHelper.releaseTaskLock(lock, itemId);
					throw PortalException.reuseOrWrapException(e);
				}
	        }
	        else {
				// Same cache flushes and destroy, without a lock or an event.
				IMetaContext metaContext = itemId.getMetaContext();
				IThingService ts = metaContext.getThingService();
				ts.flushRemoteCaches(itemId);
				ts.flushCache(itemId);
				// flush cached task		
		        TaskHelper.getTaskService().flushTaskCache(itemId);
				itemId.getThing().destroy();
	        }
        } 
        finally {
            PerfUtil.actionEnd(perfTokenDelete);
        }
	}

	/**
	 * Uses the base listing, so unlike listRelatedChildren in this class it never creates a
	 * container.
	 */
	public IURI getTaskCommentsContainer (IURI taskURI) throws PortalException{
		IThingIDList children = super.listRelatedChildren((IThingID)taskURI, "commentsContainer", 0, -1);
		return children.size()>0 ? children.getThingID(0) : null;
	} 
	
	/**
	 * The collaboration admin privilege grants. Otherwise the task must have a collaboration
	 * process, the user needs the task privilege, and the user's name must equal the process
	 * creator's, ignoring case.
	 */
	private boolean canDoProcessPrivilege(IURI userURI, IURI taskURI, String privilege) throws PortalException {
		try {
			IThingID userID = TaskHelper.getThingID(userURI);
			
			IThingID privilegeID = (IThingID) PortalSystem.getPortalSystem().acquireURI(
				"process.collaboration.privilege.admin");
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IAccessMechanics accessMechanics = (IAccessMechanics) mm.getMechanics("access");
			boolean hasAdminPrivilege = accessMechanics.getAccessEx(privilegeID,
				userID).hasRight(0);
			if (hasAdminPrivilege) {
				return true;
			}
			
			ITask task = getTask(taskURI);
			String collabProcessID = task.getCollaborationProcessID();
			
			if (StringTools.isEmpty(collabProcessID)) {
				return false;
			}
			
			boolean hasUpdatePrivilege = hasPrivilege(userURI, task.getTaskDefinitionURI(), privilege);
			if (!hasUpdatePrivilege) {
				return false;
			}
			
			IBpmProcessManager bpm = BpmProcessManagerFactory.getBpmProcessManager(null);
			IBpmProcess process = bpm.getProcess(collabProcessID);
			
			String processOwner = process.getCreatedBy(); 
			String principalName = TaskHelper.principalName(userURI);
			
			return processOwner.equalsIgnoreCase(principalName);
		}
		catch (Exception e) {
			throw new PortalException(e);
		}
	}
	
	/**
	 * Returns true if the user can perform the verb on the item.
	 */
	public boolean canVerb(IURI itemURI, IURI userURI, String verb, Object param)
		throws PortalException {
		// viewdata, delete and the two collaboration verbs have dedicated checks. A missing task
		// allows any other verb.
		if ("viewdata".equals(verb)) {
			return canViewTask(userURI, itemURI);
		} else if ("delete".equals(verb)) {
			return canDelete((IThingID) itemURI, TaskHelper.getThingID(userURI));
		} else if ("deletecollaboration".equals(verb)) {
				return canDoProcessPrivilege(userURI, itemURI, "deletecollaboration");
		} else if ("updatecollaboration".equals(verb)) {
				return canDoProcessPrivilege(userURI, itemURI, "updatecollaboration");
		}
		
		ITask task = TaskHelper.getTaskService().getTask(itemURI);
		if (task == null)
			return true;

		ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService()
			.getTaskDefinition(task.getTaskDefinitionURI());
		String taskTypeID = taskDef.getTaskTypeID();
		String privilegeName = taskTypeID + ".privilege." + verb;
		IURI privilegeURI = PortalSystem.getPortalSystem().acquireURI(privilegeName);
		// A registered verb privilege is checked first, with admin as the fallback. An
		// unregistered verb privilege grants without any check.
		if (privilegeURI != null) {
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IAccessMechanics accessMechanics = (IAccessMechanics) mm.getMechanics("access");
			boolean result = accessMechanics.getAccessEx((IThingID) privilegeURI,
				TaskHelper.getThingID(userURI)).hasRight(0);
			
			if(!result){
				privilegeName = taskTypeID + ".privilege.admin";
				privilegeURI = PortalSystem.getPortalSystem().acquireURI(privilegeName);

				if(privilegeURI != null){
					result = accessMechanics.getAccessEx((IThingID) privilegeURI, TaskHelper.getThingID(userURI)).hasRight(0);
				}
			}
			
			return result;
		}

		if (logger.isDebugEnabled()) logger.debug(MessageFormat.format(
			"Cannot obtain functional privilege {0} for task application: {1}",
			privilegeName, TaskHelper.getDisplayName(task.getTaskDefinitionURI())));
		return true;
	}

	/**
	 * Handles an e-mail reply: extracts the encoded parameters, verifies that the action was
	 * offered for the task, and evaluates the action in the task's faces context, auditing success
	 * or failure.
	 */
	public void processSinkRequest(String sourceID, List<String> contents, MimeMessage mimeMessage)
		throws PortalException {

		// the request parameters may be in any of the body parts
		String[] bodyParams = null;
		// The first body part that yields parameters wins.
		for (String content: contents) {
			bodyParams = parseBodyParams(content);
			if (bodyParams != null) {
				break;
			}
		}
		if (bodyParams == null) {
			logger.warn("Unable to parse email request from: "+sourceID);
			return;
		}
		// Parameters by position: message ID, action expression, task ID and task type ID.
		String messageID = bodyParams [0];
		String action = bodyParams [1];
		String taskID = bodyParams [2];
		String taskTypeID = bodyParams [3];
		IURI taskDefURI = PortalSystem.getPortalSystem().acquireURI(taskTypeID);
		if (taskDefURI == null) {
			return;
		}
		IURI taskURI = TaskHelper.getURI(taskID);
		if (taskURI == null) {
			return;
		}
		FacesContext facesContext = TaskFacesHelper.initTaskFacesContext(taskDefURI);
		
		try {
			IContext context = ContextFactory.acquireContext(true);
			Map<String, Object> auditProps = new HashMap<String, Object>();
			auditProps.put("source", sourceID);
			
			// the system property task.skip.messageid.validation holds a comma separated list of
			// task type IDs whose mail actions skip the message id validation
			Boolean ifSkip = false;
			// task.skip.messageid.validation holds task type IDs separated by commas.
			String skipMessageIDValidation = System.getProperty("task.skip.messageid.validation");
			if(skipMessageIDValidation != null){
				String[] skiptaskTypeIDArr = skipMessageIDValidation.split(",");
				if( skiptaskTypeIDArr.length > 0 ){
					for( int i=0; i<skiptaskTypeIDArr.length; i++ ){
						if(skiptaskTypeIDArr[i].equals(taskTypeID)){
							ifSkip = true;
							break;	
						}
					}
				}
			}
			// Listed task types only need the action to appear in the latest offer. Others must
			// also match the message ID, with no processed entry after that offer. A failure
			// records audit operation 28.
			if( ifSkip ? !isOfferedAction(taskURI, action) : !checkAction(taskURI, messageID, action) ){
				logger.warn("Email request from "+sourceID+" aborted because of incorrect messageID or action for task: "+taskID);
				// incorrect messageID or action
				List<String> messages = Collections.singletonList("unhandled.error.message-id.not.match");
				auditProps.put("messages", messages);
				TaskHelper.getTaskAuditService().createNewAuditEntry(taskURI,
							context.getUserID(), 28, auditProps);
				return;
			}
			ITask task = TaskHelper.getTaskService().getTask(taskURI);
			ITaskData taskData = (ITaskData) TaskHelper.getTaskService().getTaskData(
				taskURI, true, Thread.currentThread().getContextClassLoader());
			TaskFacesHelper.setTaskFacesContextTaskInfo(facesContext, "currentTask", task, taskData);
			// The MIME message goes into the request map so the invoked action can read it.
			Map<String, Object> requestMap = facesContext.getExternalContext().getRequestMap();
			requestMap.put("mimeMessage", mimeMessage); // message object will be used in the email processing actions
			ELContext elContext = facesContext.getELContext();
			ExpressionFactory expressionFactory = 
		           facesContext.getApplication().getExpressionFactory();
		    // The action string is evaluated as an EL method expression with no parameters.
		    MethodExpression me =
		                expressionFactory.createMethodExpression(elContext, action, null, new Class[0]);
			me.invoke(elContext, null);
			
			// write audit record
			TaskHelper.getTaskAuditService().createNewAuditEntry(taskURI,
					context.getUserID(), 23, auditProps);
		} 
		catch (Exception e) {
			// Any failure is recorded as audit operation 28 and swallowed.
			IContext context = ContextFactory.acquireContext(true);
			Map<String, Object> auditProps = new HashMap<String, Object>();
			auditProps.put("source", sourceID);
			List<String> messages = Collections.singletonList("unhandled.error.message-id.not.match");
			auditProps.put("messages", messages);
			TaskHelper.getTaskAuditService().createNewAuditEntry(taskURI,
						context.getUserID(), 28, auditProps);
			return;
		}
		finally {
			TaskFacesHelper.releaseTaskFacesContext(facesContext);
		}
	}

	/**
	 * Walks the audit newest first. An entry with operation 23 ends the search with false. The
	 * first operation 24 entry decides: its _messageID, turned into a String, must equal messageID
	 * (for example 42L matches "42"), and its _actions must contain the action.
	 */
	private boolean checkAction(IURI taskURI, String messageID,	String action) throws PortalException {
		List<ITaskAuditEntry> taskAudit = TaskHelper.getTaskAuditService().getTaskAudit(taskURI, Thread.currentThread().getContextClassLoader());
		// walk backward.  The audit is ordered in ascending order 
		for(int i = taskAudit.size() - 1; i >= 0; --i ) {
			ITaskAuditEntry auditEntry = taskAudit.get(i);
			int operation = auditEntry.getOperation();
			if (operation == 23) {
				break;
			}
			if (operation == 24) {
				Long testMessageID = (Long) auditEntry.getProperties().get("_messageID");
				@SuppressWarnings("unchecked")
				final List<String> actions = (List<String>) auditEntry.getProperties().get("_actions");
				return messageID != null && messageID.equals(String.valueOf(testMessageID)) && actions.contains(action);
			}
		}
		return false;
	}

	/**
	 * Only the newest operation 24 entry counts; operation 23 entries are ignored, and null
	 * actions give false.
	 */
	private boolean isOfferedAction(IURI taskURI, String action) throws PortalException {
		List<ITaskAuditEntry> taskAudit = TaskHelper.getTaskAuditService().getTaskAudit(taskURI, Thread.currentThread().getContextClassLoader());
		for (int i = taskAudit.size() - 1; i >= 0; --i) {
			ITaskAuditEntry auditEntry = taskAudit.get(i);
			if (auditEntry.getOperation() == 24) {
				@SuppressWarnings("unchecked")
				final List<String> actions = (List<String>) auditEntry.getProperties().get("_actions");
				return actions != null && actions.contains(action);
			}
		}
		return false;
	}

	public IThingID getAttachmentsContainerID(IThingID taskID) throws PortalException {
		return getCreateStorageContainer(taskID, "attachmentsContainer");
	}
	
	public IThingID getCommentsContainerID(IThingID taskID) throws PortalException {
		return getCreateStorageContainer(taskID, "commentsContainer");
	}

	/**
	 * For the comments and attachments relations, a missing container is created on demand unless
	 * task.create.storage.containers is false.
	 */
	@Override
    public IThingIDList listRelatedChildren(IThingID containerID, String relType, int start, int end) throws PortalException {
		IThingIDList related = super.listRelatedChildren(containerID, relType, start, end);
		// check if the comments container needs to be created
		if ((related.size() == 0) && ("commentsContainer".equals(relType) || "attachmentsContainer".equals(relType))) {
			boolean createContainers = Boolean.parseBoolean(System.getProperty("task.create.storage.containers", "true"));
			if (createContainers) {
				IThingID storageContainerID = getCreateStorageContainer(containerID, relType);
				if (storageContainerID != null) {
					related = new ThingIDList();
					related.add(storageContainerID);
				}
			}
		}
		return related;
    }
    
	/**
	 * Retrieves the related storage container of the task and creates the container if one is not
	 * available.
	 * 
	 * @param taskID ID of the task
	 * @param relationName name of the taskID -> container relationship
	 * @return IThingID of the container containing related children
	 * @throws PortalException - on errors
	 */
	protected IThingID getCreateStorageContainer(IThingID taskID, String relationName) throws PortalException {
		// Returns the existing related container. Otherwise it finds or creates one whose location
		// and name depend on the definition's storage type for this relation, and relates it to
		// the task.
		IThingIDList related = super.listRelatedChildren(taskID, relationName, 0, -1);
		if (related.size() != 0) {
			return related.getThingID(0);
		}
		ITask task = getTask(taskID);
		if (task == null) {
			return null;
		}
		ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService()
			.getTaskDefinition(task.getTaskDefinitionURI());
		String storageType = null;
		if ("commentsContainer".equals(relationName)) { 
			storageType = taskDef.getCommentsStorageType();
		}
		if ("attachmentsContainer".equals(relationName)) { 
			storageType = taskDef.getAttachmentsStorageType();
		}
		IThingID userID = taskID.getMetaContext()
			.getUserService().getAdminUserID();
		// find or create container for the task
		IThingID childContainerID = null;
		String childContainerName = null;
		// Storage type task, or none, keeps the container under the task itself, named after the
		// relation.
		if (StringTools.isEmpty(storageType) || "task".equals(storageType)) {
			// use task's storage
			childContainerName = relationName;
			childContainerID = taskID;
		}
		else {
			boolean parentContainerCreationRequired = true;
			// Process storage uses the root task's root process instance ID, or its process
			// instance ID. For example, ID abc gives _task_PID:abc-commentsContainer. Without
			// either ID it falls back to task storage.
			if ("process".equals(storageType)) {
				
				// we need the top task in order to obtain the parent process instance ID
				ITask parentTask = task;
				int parentTaskID = parentTask.getParentTaskID();
				while (parentTaskID > 0) {
					parentTask = getTask(TaskHelper.getURI(parentTaskID));
					parentTaskID = parentTask.getParentTaskID();
				}
				
				String rootProcessInstanceID = parentTask.getRootProcessInstanceID() != null ? parentTask.getRootProcessInstanceID() : parentTask.getProcessInstanceID();
				if (rootProcessInstanceID != null) {
					childContainerName = MessageFormat.format("_task_PID:{0}-{1}", rootProcessInstanceID, relationName);
				}
				else {
					parentContainerCreationRequired = false;
					childContainerName = relationName;
					childContainerID = taskID; 
				}
			}
			else if ("collaboration process".equals(storageType)) {
                // Collaboration storage is keyed by the database ID of the task owning the
                // collaboration process.
                IURI rootProcessTaskUri = m_processHandler.getCollabProcessTaskUri(task);
                childContainerName = MessageFormat.format(
                    "_task_TID:{0}-{1}", 
                    ((IThingID)rootProcessTaskUri).getDbID().toString(), 
                    relationName);
			}
			else if ("process rule set".equals(storageType))
			{
				// we need the top task in order to obtain the parent process instance ID
				ITask parentTask = task;
				int parentTaskID = parentTask.getParentTaskID();
				while (parentTaskID > 0) {
					parentTask = getTask(TaskHelper.getURI(parentTaskID));
					parentTaskID = parentTask.getParentTaskID();
				}
				
				String rootProcessInstanceID = parentTask.getRootProcessInstanceID() != null ? parentTask.getRootProcessInstanceID() : parentTask.getProcessInstanceID();
				// Rule-set storage adds the root task's rule set between the process ID and the
				// relation.
				childContainerName = MessageFormat.format("_task_PID:{0}-{1}-{2}", rootProcessInstanceID, TaskHelper.getTaskRuleSet(parentTask), relationName);
			}
			if (parentContainerCreationRequired) {
				// use hash folder to organise process related containers
				String hash = String.valueOf(Math.abs(childContainerName.hashCode()) % 100);
				IThingID rootContainerID = (IThingID)PortalSystem.getPortalSystem().acquireURI("task.process.storage.folder");
				IThingIDList hashChildIDList = listChildren(rootContainerID, hash);
				if (hashChildIDList.size() == 0) {
					childContainerID = createChild(rootContainerID,
			    			userID,	rootContainerID.getXTypeID(), Collections.singletonMap("name", hash),
			    			m_systemLocale);
					fireAddChildEvent(rootContainerID,
					 userID, 512, childContainerID);
				}
				else {
					childContainerID = hashChildIDList.getThingID(0);
				}
			}
		}
		// create container holding relation process related children
		IThingIDList childList = listChildren(childContainerID, childContainerName);
		// The container named childContainerName is found or created under childContainerID, with
		// the same comments-container xtype for both relations.
		if (childList.size() == 0) {
			IThingID parentId = childContainerID;
			int xtypeID = taskID.getMetaContext().getXTypeService().getXTypeID("wm_xt_comments_container");
			childContainerID = createChild(childContainerID,
			    userID,	xtypeID,
				Collections.singletonMap("name", childContainerName), m_systemLocale);
			
			fireAddChildEvent(parentId,
				userID, 512, childContainerID);
		}
		else {
			childContainerID = childList.getThingID(0);
		}
		// The relation is added on every call that reaches here, including when the container
		// already existed.
		addRelation(taskID, childContainerID, relationName);
        return childContainerID;
	}
	
	/**
	 * Takes the text between "[[[--" and "--]]]", trims it, HTML-decodes it and Base64-decodes it.
	 * Any failure is logged at debug level and gives null.
	 */
	private String[] parseBodyParams(String body) {
		Matcher m = PARSE_SINK_BODY_PATTERN.matcher(body);
		try {
			if (!m.find()) return null;
			
			String value = (m.group(1)).trim();
			value = HTMLEncoder.encoder().decode(value);
			
			// deserialize base64 values
			byte[] encoded = Base64.decode(value.getBytes());
			return readBodyParams(encoded);
		}
		catch (Exception e) {
			logger.debug(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Accepts only a String[] in the stream. Any other class, or any proxy, throws
	 * InvalidClassException, which parseBodyParams turns into null.
	 */
	private static String[] readBodyParams(byte[] encoded) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(encoded)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!String[].class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "unexpected class in body parameters");
				}
				return String[].class;
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("unexpected proxy class in body parameters");
			}
		}) {
			return (String[]) in.readObject();
		}
	}
	
	/**
	 * Greedy match, so with several markers in one body the group spans from the first opening
	 * marker to the last closing one.
	 */
	static Pattern PARSE_SINK_BODY_PATTERN = Pattern.compile("\\[\\[\\[--(\\p{ASCII}+)--\\]\\]\\]");
	
	/**
	 * Returns the TaskURI associated with the containerURI using the related container
	 * @param itemID item ID to get task URI for
	 * @param onlyActive boolean inidicating if only the active tasks should be returned
	 * @return a list of task IThingIDs if found, otherwise an empty list
	 * @throws PortalException on problems to determine the taskID
	 */
	public List<IURI> getTaskURIs(IThingID itemID, boolean onlyActive)
	throws PortalException {
		// The task is found as the item's parent or grandparent. Otherwise the parent's name, read
		// in the system locale's language, must match STORAGE_TYPE_PATTERN, whose groups 1, 2 and
		// 3 are read as storage type, ID and rule set.
		IThingID parentID = itemID.getThing().getParentID();
		if(parentID == null){
			return Collections.emptyList();
		}
		//try direct from parent
		if (parentID.getTypeID() == IThingType.TASK) {
			return Collections.singletonList((IURI)parentID);
		}
		
		IThing parentThing = parentID.getThing();
		//if indirect from parent's parent
		if (parentThing == null) {
			return Collections.emptyList();
		}
		IThingID parentOfParentID = parentThing.getParentID(); 
		if (parentOfParentID == null) {
			return Collections.emptyList();
		}
		else if (parentOfParentID.getTypeID() == IThingType.TASK) {
			return Collections.singletonList((IURI)parentOfParentID);
		}
		// extract the ID based on the container name
		final String name = parentThing.getName(m_systemLocale.getLanguage());
		if(StringTools.isEmpty(name)){
			return Collections.emptyList();
		}
		Matcher m = STORAGE_TYPE_PATTERN.matcher(name);
		List<IURI> result;
		if (m.matches()) {
			result = new ArrayList<IURI>();
			String type = m.group(1);
			String id = m.group(2);
    		String ruleSetID = m.group(3);
    		
    		String searchField = "processInstanceID";
    		// For TID names, the ID is a task ID. Its collaboration process ID is searched for
    		// instead, and a task without one is returned alone.
    		if (type.equals("TID")) {
    			searchField = "collaborationProcessID";
    			ITask task = getTask(TaskHelper.getURI(id));
    			if (task == null){
    				return Collections.emptyList();
    			}
    			else {
    				id = task.getCollaborationProcessID();
	    			if (StringTools.isEmpty(id))
	    			{
	    				return Collections.singletonList(task.getURI());
	    			}
    			}
    		}
    		
			TaskSearchQuery query = new TaskSearchQuery();
			query.setCheckPermissions(false);
			query.addQueryTerm(new String[]{searchField}, "=", id);
			// onlyActive adds a status term with the string value active.
			if(onlyActive) {
				query.addQueryTerm(new String[]{"status"}, "=", "active");
			}
			ITaskList listAllTasks = listAllTasks(itemID.getMetaContext().getUserService().getAdminUserID(), query);
			for (int i = 0; i < listAllTasks.size(); i++) {
				ITask task = listAllTasks.get(i);
	    		// When a rule set was named, tasks with a different rule set are skipped.
	    		if (StringTools.notEmpty(ruleSetID)) {
					String taskRuleSet = TaskHelper.getTaskRuleSet(task);
	    			if (!ruleSetID.equals(taskRuleSet))
	    			{
	    				continue;
	    			}
	    		}
				result.add(task.getURI());
			}
			return result;
		}
		return Collections.emptyList();
	}  
	
	/**
	 * Replies only when the task has a non-empty _callbackServiceName. Parameters are built in
	 * insertion order: completion info, serialized data, callback data, and process data when
	 * there is a process instance.
	 */
	public void replyTaskCompletion(final IURI taskURI, final IURI principalURI) throws PortalException {
		ITask task = TaskHelper.getTaskService().getTask(taskURI);
		Map<String, Object> attributes = task.getAttributes();
		//Callback endpoint is specified
		if (attributes!=null && attributes.containsKey("_callbackServiceName")) {
			String callbackService = (String)attributes.get("_callbackServiceName");
			if (StringTools.isEmpty(callbackService)) {
				return;
			}
			TaskThing tt = (TaskThing)((IThingID)taskURI).getThing();
			Map<?, ?> callbackData = (Map<?, ?>)tt.getCallbackData();
            ClassLoader cl = TaskHelper.getClassLoader(task);
			ITaskData taskData = (ITaskData)TaskHelper.getTaskService().getTaskData(taskURI, false, cl);
			
			try {
				Map<String, Object> params = new LinkedHashMap<String, Object>();
				
				TaskInfo taskInfo = new TaskInfo(task);
				
				Map<String, Object> taskCompletionInfoMap = new LinkedHashMap<String, Object>();
				taskCompletionInfoMap.put("taskID", taskInfo.getTaskID());
				taskCompletionInfoMap.put("lastAcceptedBy", taskInfo.getLastAcceptedBy());
				taskCompletionInfoMap.put("assignedToList", taskInfo.getAssignedToList());
				taskCompletionInfoMap.put("status", taskInfo.getStatus());
				taskCompletionInfoMap.put("errorCode", taskInfo.getErrorCode());
				taskCompletionInfoMap.put("errorMessage", taskInfo.getErrorMessage());
				params.put("TaskCompletionInfo", taskCompletionInfoMap);
				
				Map<String, Object> taskDataMap = TaskDataHelper.serializeTaskData(task.getTaskDefinitionURI(), taskData, true);
				TaskDataHelper.cleanObjectMap(taskDataMap);
				params.put("TaskData", taskDataMap);
				
				if (callbackData != null) {
					params.put("CallbackData", callbackData);
				}
				
				// add process information
				if (task.getProcessInstanceID() != null) {
					Map<String, Object> processDataMap = new LinkedHashMap<String, Object>();
					processDataMap.put("ProcessInstanceID", task.getProcessInstanceID());
					processDataMap.put("ProcessModelID", task.getProcessModelID());
					processDataMap.put("ProcessModelVersion", task.getProcessModelVersion());
					processDataMap.put("ProcessStepID", task.getStepID());
					processDataMap.put("ProcessIteration", String.valueOf(task.getProcessIteration()));
					processDataMap.put("StepIteration", String.valueOf(task.getStepIteration()));
					processDataMap.put("AuditContext", task.getAuditContext());
					processDataMap.put("RootProcessInstanceID", task.getRootProcessInstanceID());
					params.put("ProcessData", processDataMap);
				}

				// A failed direct delivery is queued for redelivery at now plus
				// TASK_COMPLETION_REDELIVER_INTERVAL.
				boolean delivered = m_taskCompletionHandler.replyTaskCompletion(callbackService, params, taskURI);
				if (!delivered) {
					TaskCompletionHandler.TaskCompletionEvent event =
						new TaskCompletionHandler.TaskCompletionEvent(callbackService, params, taskURI, principalURI);
					event.setDeliveryDate(new Date(System.currentTimeMillis() + TaskCompletionHandler.TASK_COMPLETION_REDELIVER_INTERVAL));
					m_taskCompletionHandler.publishTaskCompletionEvent(event);
				}
			} catch (Exception e) {
				throw PortalException.reuseOrWrapException(e);
			}
		}
	}
	
	/**
	 * Does nothing if the task is missing or already in status 4, so the first error is kept. The
	 * message defaults to the localized error code, and the stack trace is appended after a space.
	 * The hidden update fires no change event.
	 */
	protected void setTaskError(IURI principalURI, final IURI taskURI, String errorCode, String errorMessage, Throwable exception) throws PortalException {
		ITask task = TaskHelper.getTaskService().getTask(taskURI);
		if (task == null) {
			return;
		}
		if (task.getStatus() != 4) {
			if (StringTools.isEmpty(errorMessage)) {
				errorMessage = PortalSystem.localizeMessage(TaskUi.class, errorCode, null, false);
			}
			if (exception !=null) {
				StringWriter sw = new StringWriter();
				exception.printStackTrace(new PrintWriter(sw));
				errorMessage = errorMessage+" "+sw.toString();
			}
			Map<String, Object> errorProps = new HashMap<String, Object>();
			errorProps.put("errorCode", errorCode);
			errorProps.put("errorMessage", errorMessage);
			errorProps.put("status", new Integer(4));
			updateTask(principalURI, taskURI, errorProps, 0, true, false, true);
		}
	}
	
	/**
	 * String[] and String values become URI lists written back to the map, and a List is used as
	 * it is. Any other non-null value is removed from the map, and absence gives null.
	 */
	private List<IURI> preparePrincipalsList(Map<String, ?> properties, String propertyName) throws PortalException {
		List<IURI> principalsList = null;
		Object list = properties.get(propertyName);
		if (list instanceof String[]) {
			principalsList = TaskHelper.stringArrayToUriList((String[]) list);
			((Map<String, Object>)properties).put(propertyName, principalsList);
		}
		else if (list instanceof String) {
			principalsList = TaskHelper.stringToUriList((String) list);
			((Map<String, Object>)properties).put(propertyName, principalsList);
		}
		else if (list instanceof List<?>) {
			principalsList = (List<IURI>) list;
		}
		else if (list != null) {
			properties.remove(propertyName);
		}
		return principalsList;
	}

	/**
	 * Modifies TaskSearchQueryV2 to be used in a TagSearch if a input tag/labels are submitted in query
	 * @param taskQuery to check for tag/label info
	 * @return true for succesfully transformation to a tag search query, false otherwise
	 */
	protected boolean isTagSearch(TaskSearchQueryV2 taskQuery) {
		// Only the first tags term is considered. A String value becomes keyword IDs with operator
		// "in", and when none resolve the list holding 1 is used instead. A value that is not a
		// String gives false.
		TaskSearchQueryTerm[] terms = taskQuery.getTerms();
		for (TaskSearchQueryTerm term: terms) {
			String[] termFields = term.getFields();
			if ((termFields != null) && (termFields.length > 0) && ("tags".equals(termFields[0]))) {
					Object tags = term.getValue();
					if (tags instanceof String) {
						Object[] keyWordIdList = converToKeywordId((String)tags);
						if (keyWordIdList != null && keyWordIdList.length > 0) 
							term.setValue(keyWordIdList);
						else {
							logger.info("No valid tags provided to filter search");
							keyWordIdList = new Object[] {new Integer(1)};
							term.setValue(keyWordIdList);
						}
						term.setOperator("in");
						return true;
					}
				break;
			}
		}
		return false;
	}
	/**
	 * Get the keyword IDs from the input string if it exists for a tag/label
	 * @param tags input string
	 * @return array of keywordIDs
	 */
	protected Object[] converToKeywordId(String tags) {
		// Each CSV entry is looked up as a tag keyword, falling back to parsing it as a number;
		// unknown names are skipped. For example, "urgent,17,foo" with urgent known as 5 gives [5,
		// 17]. A PortalException returns the IDs found so far.
		String temp[] = StringTools.getArrayFromCsvString(tags);
		List<Integer> returnVal = new ArrayList<Integer>(temp.length);
		try {
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IKeywordMechanics mech = (IKeywordMechanics) mm.getMechanics("socialKeywords");
			for(String key : temp) {
				Keyword keyword = mech.getKeyword(key, "tag");
				if (keyword != null && keyword.getKeywordID() != null) {
					returnVal.add(keyword.getKeywordID());
				} else {
					Integer keywordId = null;
					try {
						keywordId = Integer.parseInt(key);
						returnVal.add(keywordId);
					} catch (NumberFormatException e) {
						logger.warn("keyword:" + key + " type tag not valid");
					}
				}
			}
		} catch (PortalException e) {
			logger.warn(e.getMessage());
		}
		return returnVal.toArray();
	}
}
