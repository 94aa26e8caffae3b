package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskInfo;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskInfoExtended;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.meta.DeleteCommand;
import com.talrero.portal.bizPolicy.command.task.CreateNewTask;
import com.talrero.portal.bizPolicy.command.task.ListTasks;
import com.talrero.portal.mech.task.impl.TaskDataHelper;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskList;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This command queues a new task of the specified task type.
 *
 * NOTE: This command is intended for use by the Portal web service framework,
 * and is not written as a general purpose command.
 */
public class QueueTaskWS extends CreateNewTask {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	public static final String COMMAND_NAME = "queueTask_ws"; //$NON-NLS-1$
	public static final String DELAY_TIME_KEY = COMMAND_NAME + ".delay.time";
	protected static final int DELAY_DEFAULT_VALUE = 20;

	private static Map<String, AtomicInteger> trackingMap = new HashMap<String, AtomicInteger>();
	private ThreadLocal<String> trackKey = new ThreadLocal<String>();

	/**
	 * Return the command bean class name.
	 *
	 * @return The fully qualified class name.
	 */
	protected String getCommandBeanClassName() {
		return QueueTaskCommandBean.class.getName();
	}

	public Class<?> getReturnType() {
		return String.class;
	}

	/**
	 * Queue a new task of the specified type for the specified principal.
	 */
	public Object handle(IContext context, ICommandBean commandBean)
			throws BizException {
		IURI taskURI = null;
		try {
			QueueTaskCommandBean bean = (QueueTaskCommandBean)commandBean;
			int timeout = bean.getTimeout();
			int delay;
			try {
				// A missing or non-numeric property falls back to the 20 ms default.
				delay = Integer.parseInt(System.getProperty(DELAY_TIME_KEY, String.valueOf(DELAY_DEFAULT_VALUE)));
			} catch (NumberFormatException e) {
				delay = DELAY_DEFAULT_VALUE;
			}
			// The deadline is shortened by the delay margin so the task can be removed before the
			// client gives up. For example, a 5000 ms timeout with the default 20 ms margin gives
			// a deadline 4980 ms from now; a timeout at or below the margin gives 0, which turns
			// the deadline checks off.
			long deadlineTime = ((timeout > delay) ? (System.currentTimeMillis() + timeout - delay) : 0);
			if (logger.isDebugEnabled()) {
				logger.debug("Read call timout: " + bean.getTimeout() + " [ms]");
				logger.debug("Queue task request: " + StringTools.toString(commandBean.getProperties()));
			}
			IURI principalURI = getPrincipal(context, bean.getUser());
			IURI taskDefURI = PortalSystem.getPortalSystem().acquireURI(bean.getTaskTypeID());
			if (taskDefURI == null)
				throw new BizException(TaskUi.class, "POP.017.0016", new Object[] {bean.getTaskTypeID()});

			// Get our task properties used for task creation.
			TaskInfo taskInfo = bean.getTaskInfo();
			Map<String, Object> properties = (taskInfo != null ? (new TaskInfoExtended(bean.getTaskInfo())).getChangedProperties() :
				new HashMap<String, Object>());
			// Requests for the same process step share one key, so retries of one request are
			// serialized against each other; a null key gives each call its own private counter.
			String key = getProcessKey(properties);
			trackKey.set(key);
			AtomicInteger lock = null;
			// The map is a plain HashMap shared by all threads, so lookup and insert are guarded
			// here. The guard is the map itself, so every access to it is serialized.
			synchronized (trackingMap) {
				lock = ((key != null) ? trackingMap.get(key) : null);
				if (lock == null) {
					lock = new AtomicInteger(1);
					if (key != null) {
						trackingMap.put(key, lock);
					}
				} else {
					// The count records how many calls for this key are in flight; checkDeadline
					// uses it to avoid deleting a task that a waiting retry may still return.
					lock.incrementAndGet();
				}
			}
			// Holding the per-key lock across the duplicate check and the create keeps two retries
			// from both finding no task and both creating one.
			synchronized (lock) {
				try {
					// If there is task information available, then we have to
					// look to see if the specified task has already been queued.
					if (taskInfo != null) {
						// A resubmitted request returns the ID of the task that already exists
						// instead of queuing a second copy.
						taskURI = checkDuplicateResubmit(context, properties);
						if (taskURI != null)
							return getID(taskURI);
					}
					// The deadline is checked between the costly steps so that work stops once the
					// client's timeout has passed.
					checkDeadline(deadlineTime);					
					Map<String, Object> taskDataMap = bean.getTaskData();
					if (taskDataMap == null)
						taskDataMap = new HashMap<String, Object>();
					Object taskData = TaskDataHelper.deserializeTaskData(taskDefURI, taskDataMap, true);
					properties.put("taskData", taskData); //$NON-NLS-1$
					checkDeadline(deadlineTime);					
					taskURI = createNewTask(context, principalURI, taskDefURI, properties);
					checkDeadline(deadlineTime);					
					return getID(taskURI);
				} catch (TimeoutException te) {
					// A task created before the deadline passed is deleted, so a client that has
					// already timed out does not leave an orphan task behind.
					cancelNewTask(context, taskURI);
					throw new BizException(te, false, COMMAND_NAME);
				}
			}
		} catch (PortalException e) {
			throw new BizException(e, false, COMMAND_NAME);
		} finally {
			// The counter is decremented on every exit, and the key is removed only when no other
			// call for that key still holds the counter.
			clearQueueTaskLock();
			trackKey.set(null);
		}
	}

	private void checkDeadline(long deadlineTime) throws TimeoutException {
		if ((deadlineTime > 0) && (System.currentTimeMillis() >= deadlineTime)) {
			int trackCount = getTrackCount();
			String key = trackKey.get();
			// When retries for the same key are waiting, the timeout is only logged, so a task
			// they may return is kept.
			if ((key != null) && (trackCount > 1)) {
				logger.debug("Read timeout of client has been exceeded, but delete is skipped (retry call(s) waiting)");
			} else {
				throw new TimeoutException("Read timeout of client has been exceeded");
			}
		}
	}

	private int getTrackCount() {
		int result = 0;
		String key = trackKey.get();
		if (key != null) {
			synchronized (trackingMap) {
				AtomicInteger counter = trackingMap.get(key);
				if (counter != null)
					result = counter.intValue();
			}
		}
		return result;
	}

	private void clearQueueTaskLock() {
		String key = trackKey.get();
		if (key != null) {
			synchronized (trackingMap) {
				AtomicInteger counter = trackingMap.get(key);
				if ((counter != null) && (counter.decrementAndGet() <= 0))
					trackingMap.remove(key);
			}
		}
	}

	/**
	 * The key has the form "processInstanceID:stepID:stepIteration:processIteration", for example
	 * "p1:s2:0:1". When there is no process instance, the trimmed step ID is used, and null is
	 * returned when neither value is present.
	 */
	private static String getProcessKey(Map<String,Object> properties) {
		String processInstanceID = (String)properties.get("processInstanceID");
		if (!StringTools.isEmpty(processInstanceID)) {
			StringBuffer sb = new StringBuffer();
			sb.append(processInstanceID).append(':');
			sb.append((String)properties.get("stepID")).append(':');
			sb.append((Integer)properties.get("stepIteration")).append(':');
			sb.append((Integer)properties.get("processIteration"));
			return sb.toString();
		}
		String dboID = (String)properties.get("stepID");
		if (!StringTools.isEmpty(dboID))
			return dboID.trim();
		return null;
	}

	private void cancelNewTask(IContext context, IURI taskURI) throws BizException {
		if (taskURI != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Cancelling task due to read timeout -> " + taskURI);
			}
			DeleteCommand dc = (DeleteCommand)getManager().getCommand(context, "delete");
			dc.delete(context, taskURI);
			logger.warn("QueueTask read timeout exceeded, task has been deleted : " + taskURI);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("QueueTask read timeout exceeded, but no task was created");
			}
		}
	}

	@XmlRootElement
	public static class QueueTaskCommandBean extends CommandBean {
		private static final long serialVersionUID = 7267122681602655723L;
		String user;
		String taskTypeID;
		TaskInfo taskInfo;
		Map<String, Object> taskData;
		int timeout = 0;
		public int getTimeout() {
			return timeout;
		}
		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}
		@XmlElement
		public String getUser() {
			return user;
		}
		public void setUser(String user) {
			this.user = user;
		}
		@XmlElement
		public Map<String, Object> getTaskData() {
			return taskData;
		}
		public void setTaskData(Map<String, Object> taskData) {
			this.taskData = taskData;
		}
		@XmlElement
		public TaskInfo getTaskInfo() {
			return taskInfo;
		}
		public void setTaskInfo(TaskInfo taskInfo) {
			this.taskInfo = taskInfo;
		}
		@XmlElement
		public String getTaskTypeID() {
			return taskTypeID;
		}
		public void setTaskTypeID(String taskTypeID) {
			this.taskTypeID = taskTypeID;
		}
	}

	// Check if the task properties include the tuple:
	//
	//   processInstanceID
	//   stepID
	//   stepIteration
	//   processIteration
	//
	// If it does then we can use this information to determine if the task
	// has already been queued. This would imply that there is already a
	// task with the same processInstanceID, stepID,
	// stepIteration, and processIteration.
	//
	// Otherwise, test to see if the task properties include the value:
	//
	//   stepID
	//
	// If it does then we can use this information to determine if the task
	// has already been queued. This would imply that there is already a
	// task with the same stepID and no processInstanceID.
	private IURI checkDuplicateResubmit(IContext context, Map<String, Object> properties) {
		// Any failure during the duplicate search is logged and treated as no duplicate, so the
		// request goes on to create a new task.
		try {
			if (hasPropertyValue("processInstanceID", properties))
				return isPRTResubmit(context, properties);
			if (hasPropertyValue("stepID", properties))
				return isDBOResubmit(context, properties);
			return null;
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
			return null;
		}
	}

	private boolean hasPropertyValue(String propKey, Map<String, Object> properties) {
		return !StringTools.isEmptyString(properties.get(propKey));
	}

	private IURI isPRTResubmit(IContext context, Map<String, Object> properties) throws PortalException {
		try {
			String processInstanceID = (String)properties.get("processInstanceID");
			String stepID = (String)properties.get("stepID");
			int stepIteration = ((Integer)properties.get("stepIteration")).intValue();
			int processIteration = ((Integer)properties.get("processIteration")).intValue();
			TaskSearchQuery searchQuery = new TaskSearchQuery();
			searchQuery.addQueryTerm(new String[] {"processInstanceID"}, "=", processInstanceID);
			searchQuery.addQueryTerm(new String[] {"stepID"}, "=", stepID);
			ListTasks listTasks = (ListTasks)getManager().getCommand(context, "listTasks");
			ITaskList taskList = listTasks.listTasks(context, context.getUserID(), searchQuery, false);
			for (int i = 0; i < taskList.size(); i++) {
				ITask task = taskList.get(i);
				// The query filters only on process instance and step, so the iteration numbers
				// are compared here to pick the exact submission.
				if ((task.getStepIteration() == stepIteration) && (task.getProcessIteration() == processIteration)) {
					return task.getURI();
				}
			}
			return null;
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
			return null;
		}
	}

	private IURI isDBOResubmit(IContext context, Map<String, Object> properties) {
		try {
			String stepID = (String)properties.get("stepID");
			TaskSearchQuery searchQuery = new TaskSearchQuery();
			// Only tasks with no process instance count here, so a step ID that belongs to a
			// process is never matched by this search.
			searchQuery.addQueryTerm(new String[] {"processInstanceID"}, "is null", null);
			searchQuery.addQueryTerm(new String[] {"stepID"}, "=", stepID);
			ListTasks listTasks = (ListTasks)getManager().getCommand(context, "listTasks");
			ITaskList taskList = listTasks.listTasks(context, context.getUserID(), searchQuery, false);
			if (taskList.isEmpty())
				return null;
			// When several tasks match, the first one in the list is returned.
			return taskList.get(0).getURI();
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
			return null;
		}
	}

	public String getWebServiceName() throws PortalException {
		return "queueTask"; //$NON-NLS-1$
	}

	private static class TimeoutException extends Exception {
		private static final long serialVersionUID = 1L;

		public TimeoutException(String message) {
			super(message);
		}
	}
}
